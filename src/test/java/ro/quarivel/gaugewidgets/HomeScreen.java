/*
 * An entry point rather than a check: it builds a home screen with one widget of each of the six
 * providers, configures both temperature widgets through the real configure screen, starts the
 * service and fakes storage and one battery reading from system properties. It then writes every
 * widget's picture as a PNG under target/home and prints where each one went. The order matters:
 * saves before runStarts so the first draw uses the chosen unit, and storage stats before the
 * battery broadcast, which redraws every widget.
 */
package ro.quarivel.gaugewidgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start: plays the home screen and the system around the app's real classes under
 * Robolectric. Run it with mvn -q test -Dtest=HomeScreen and the -D settings the README lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetService.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {
	@Test
	public void run() throws Exception {
		// Sends app log lines to standard output so they show in the run.
		ShadowLog.stream = System.out;
		WidgetHost host = new WidgetHost();
		// Follows the order of PROVIDERS: two battery, two temperature, two storage.
		int[] layouts = {R.layout.main, R.layout.main, R.layout.temp_layout, R.layout.temp_layout, R.layout.storage_layout, R.layout.storage_layout};
		int[] ids = new int[layouts.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = host.add(WidgetHost.PROVIDERS.get(i), layouts[i]);
		}

		// Indices 2 and 3 are the two temperature providers in PROVIDERS.
		for (int i : new int[] {2, 3}) {
			TemperatureWidgetConfigureActivity configure = Robolectric.buildActivity(TemperatureWidgetConfigureActivity.class,
					new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[i])).setup().get();
			// The "celsius" property defaults to true. Any text other than "true", ignoring case,
			// parses to false.
			configure.celsiusBox.setChecked(Boolean.parseBoolean(System.getProperty("celsius", "true")));
			configure.findViewById(R.id.save_button).performClick();
		}
		host.runStarts();

		// Takes an Environment state string such as "mounted" or "removed".
		String storage = System.getProperty("storage", Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageState(storage);
		if (Environment.MEDIA_MOUNTED.equals(storage)) {
			File folder = Environment.getExternalStorageDirectory();
			folder.mkdirs();
			// Mirrors the real disk holding this folder in 4096-byte blocks, so the storage gauge
			// shows that disk's actual use.
			ShadowStatFs.registerStats(folder, (int) (folder.getTotalSpace() / 4096), (int) (folder.getFreeSpace() / 4096), (int) (folder.getUsableSpace() / 4096));
		}

		// The defaults are level 76 of 100, 31.2 °C, 4100 mV and charging.
		host.sendBattery(WidgetHost.battery(Integer.getInteger("level", 76), Integer.getInteger("scale", 100),
				Integer.getInteger("temperature", 312), Integer.getInteger("voltage", 4100),
				Integer.getInteger("status", BatteryManager.BATTERY_STATUS_CHARGING)));

		// Relative to the working directory, which is the project folder under mvn.
		File home = new File("target/home");
		home.mkdirs();
		for (int i = 0; i < ids.length; i++) {
			File file = new File(home, WidgetHost.PROVIDERS.get(i).getSimpleName() + ".png");
			try (OutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality argument has no effect.
				host.picture(ids[i]).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(WidgetHost.PROVIDERS.get(i).getSimpleName() + " widget " + ids[i] + " shows " + file);
		}
	}
}
