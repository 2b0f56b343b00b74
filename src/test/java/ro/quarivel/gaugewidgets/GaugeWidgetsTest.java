/*
 * Tests each job end to end. Widgets are added through WidgetHost, the service starts the app
 * queued are run, and broadcasts are sent as the system would. Then the pictures the home screen's
 * views hold are compared exactly with GaugeRenderer's output, and started activities, registered
 * receivers and log lines are checked too. Because pictures are compared pixel for pixel, any
 * change to the app's layout, colours, thresholds, units or message text fails here.
 */
package ro.quarivel.gaugewidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.quarivel.gaugewidgets.WidgetHost.battery;
import static ro.quarivel.gaugewidgets.WidgetHost.drawn;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import ro.quarivel.gaugewidgets.widget.WidgetSize;

/**
 * One test a job of the app, each through the widgets, the service and the broadcasts as a home
 * screen and the system join them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetService.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaugeWidgetsTest {
	final WidgetHost host = new WidgetHost();
	/**
	 * Resources of the same application the widgets use, so R.drawable ids decode to the same
	 * icons.
	 */
	final Resources res = host.app.getResources();

	@Test
	public void batteryWidgetsShowLevelAndStatusAndOpenPowerUsage() {
		// The layout is only the initial one the shadow manager inflates. The app's own update
		// replaces its picture.
		int small = host.add(GaugeBatteryWidget.class, R.layout.main);
		int large = host.add(GaugeBatteryWidget33.class, R.layout.main);
		host.runStarts();
		GaugeRenderer renderer = new GaugeRenderer(R.drawable.battery, res, WidgetSize.DEFAULT);
		// Before any battery broadcast the service still reports 0 and "waiting".
		assertTrue(host.picture(small).sameAs(drawn(renderer, 0, "waiting", Color.GREEN, Color.RED, 30)));

		// 45 of 50 is 90 percent, and the status becomes "Charging".
		host.sendBattery(battery(45, 50, 312, 4200, BatteryManager.BATTERY_STATUS_CHARGING));
		assertTrue(host.picture(small).sameAs(drawn(renderer, 90, "Charging", Color.GREEN, Color.RED, 30)));
		// The 3x3 widget gets the same 200 px picture, not a larger one.
		assertTrue(host.picture(large).sameAs(host.picture(small)));

		// Clicking the view fires the widget's pending intent, which starts the power usage
		// summary.
		host.widgets.getViewFor(large).performClick();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(host.app).getNextStartedActivity().getAction());
	}

	@Test
	public void temperatureWidgetsDrawEachInstanceInItsOwnUnit() {
		int celsius = host.add(TemperatureWidget.class, R.layout.temp_layout);
		// Only this id gets a stored pref below. The others have none and show Celsius, the
		// default the configure test also sees.
		int fahrenheit = host.add(TemperatureWidget.class, R.layout.temp_layout);
		int large = host.add(TemperatureWidget33.class, R.layout.temp_layout);
		TemperatureWidgetConfigureActivity.saveCelsiusPref(host.app, fahrenheit, false);
		host.runStarts();
		// The battery temperature extra is in tenths of a degree Celsius, so 460 is 46.0, and the
		// voltage is in mV.
		host.sendBattery(battery(45, 50, 460, 4200, BatteryManager.BATTERY_STATUS_CHARGING));

		// 46 is above the Celsius threshold 45, so the arc is RED, and the thermometer icon is
		// drawn.
		Bitmap hot = drawn(new GaugeRenderer(R.drawable.thermometer, res, WidgetSize.DEFAULT), 46f, "4200 mV", Color.RED, Color.GREEN, 45);
		assertTrue(host.picture(celsius).sameAs(hot));
		assertTrue(host.picture(large).sameAs(hot));
		// 46 × 1.8 + 32 = 114.8 °F against threshold 113, which is 45 °C. The arc is full because
		// of the clamp, and this picture has no icon.
		assertTrue(host.picture(fahrenheit).sameAs(drawn(new GaugeRenderer(res, WidgetSize.DEFAULT), 46f * 1.8f + 32f, "4200 mV", Color.RED, Color.GREEN, 113)));
	}

	@Test
	public void configureScreenStoresTheUnitAndReturnsTheWidgetId() {
		int id = host.add(TemperatureWidget.class, R.layout.temp_layout);
		// Runs the starts queued by adding the widget before the configure screen opens.
		host.runStarts();
		TemperatureWidgetConfigureActivity activity = Robolectric.buildActivity(TemperatureWidgetConfigureActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		CheckBox celsiusBox = activity.findViewById(R.id.celsius_button);
		// No pref is stored for this id yet, so the box starts checked, meaning Celsius.
		assertTrue(celsiusBox.isChecked());

		celsiusBox.setChecked(false);
		// The click goes through SaveClickListener, which saves the pref and queues an update.
		activity.findViewById(R.id.save_button).performClick();
		assertFalse(TemperatureWidgetConfigureActivity.loadCelsiusPref(host.app, id));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(activity.isFinishing());

		// Runs the start that the save queued, redrawing in the new unit.
		host.runStarts();
		// With no battery broadcast yet, the temperature is 0 °C, drawn as 32 °F, and the voltage
		// is "0 mV".
		assertTrue(host.picture(id).sameAs(drawn(new GaugeRenderer(res, WidgetSize.DEFAULT), 32f, "0 mV", Color.RED, Color.GREEN, 113)));
	}

	@Test
	public void storageWidgetsShowUsedPercentAndFreeSpace() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 4096-byte blocks: 1 GiB in all, a quarter of it free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 65536, 65536);
		int small = host.add(GaugeStorageWidget.class, R.layout.storage_layout);
		int large = host.add(GaugeStorageWidget33.class, R.layout.storage_layout);
		host.runStarts();

		// 1 GiB with 0.25 GiB free is 75 percent used. That is above 70, so the arc is RED, and
		// the free space is printed in GB.
		Bitmap expected = drawn(new GaugeRenderer(R.drawable.disk, res, WidgetSize.DEFAULT), 75, "0.25 GB Free", Color.RED, Color.GREEN, 70);
		assertTrue(host.picture(small).sameAs(expected));
		assertTrue(host.picture(large).sameAs(expected));
	}

	@Test
	public void everyBatteryBroadcastRedrawsEveryWidgetKind() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 65536, 65536);
		// One widget of each kind, so one broadcast must redraw all three.
		int[] ids = {
				host.add(GaugeBatteryWidget.class, R.layout.main),
				host.add(TemperatureWidget.class, R.layout.temp_layout),
				host.add(GaugeStorageWidget.class, R.layout.storage_layout)};
		GaugeService service = host.runStarts();
		host.sendBattery(battery(10, 100, 250, 3900, BatteryManager.BATTERY_STATUS_DISCHARGING));
		Bitmap[] before = new Bitmap[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Copied because the app may redraw into the same bitmap object, which would make the
			// before and after pictures identical.
			before[i] = host.picture(ids[i]).copy(Bitmap.Config.ARGB_8888, false);
		}

		// Free space doubles to half. The storage picture changes only if the battery broadcast
		// also redraws storage widgets.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
		host.sendBattery(battery(80, 100, 300, 4000, BatteryManager.BATTERY_STATUS_CHARGING));
		assertEquals(80, service.batteryLevel);
		// 300 tenths of a degree is 30.0.
		assertEquals(30f, service.batteryTemperature, 0f);
		assertEquals(4000, service.batteryVoltage);
		for (int i = 0; i < ids.length; i++) {
			assertFalse(host.picture(ids[i]).sameAs(before[i]));
		}
	}

	@Test
	public void screenOffStopsBatteryListeningAndScreenOnRedrawsAtOnce() {
		int id = host.add(GaugeBatteryWidget.class, R.layout.main);
		GaugeService service = host.runStarts();
		// Screen off makes the service stop listening to battery broadcasts, so the next reading
		// is missed and the status stays "waiting".
		host.send(new Intent(Intent.ACTION_SCREEN_OFF));
		host.sendBattery(battery(20, 100, 300, 4000, BatteryManager.BATTERY_STATUS_DISCHARGING));
		assertEquals("waiting", service.batteryStatus);

		// Screen on registers the battery receiver again. The last reading was sticky, so it
		// arrives at once and the widget is redrawn with it.
		host.send(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals(20, service.batteryLevel);
		GaugeRenderer renderer = new GaugeRenderer(R.drawable.battery, res, WidgetSize.DEFAULT);
		assertTrue(host.picture(id).sameAs(drawn(renderer, 20, "Discharging", Color.GREEN, Color.RED, 30)));
	}

	@Test
	public void stoppingTheServiceUnregistersBothReceivers() {
		host.add(GaugeBatteryWidget.class, R.layout.main);
		host.runStarts();
		// The running service holds exactly one ScreenReceiver and one BatteryReceiver.
		assertEquals(2, gaugeReceivers());
		// Runs onDestroy, which must unregister both.
		host.service.destroy();
		assertEquals(0, gaugeReceivers());
	}

	/**
	 * Counts only the app's two receiver types among everything registered in the application.
	 */
	private int gaugeReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(host.app).getRegisteredReceivers()) {
			BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
			if (receiver instanceof ScreenReceiver || receiver instanceof BatteryReceiver) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void removingAWidgetEndsTheAnalyticsSession() throws Exception {
		for (Class<? extends AppWidgetProvider> provider : WidgetHost.PROVIDERS) {
			ShadowLog.clear();
			// Calls the provider directly with the deleted action, which AppWidgetProvider passes
			// to onDeleted. Exactly one FlurryAgent log line must follow for every provider.
			provider.getDeclaredConstructor().newInstance().onReceive(host.app,
					new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
			assertEquals(provider.getName(), 1, ShadowLog.getLogsForTag("FlurryAgent").size());
		}
	}

	@Test
	public void ringerModeChangeIsLogged() {
		// No widget or service is needed, since the manifest-declared receiver gets the broadcast.
		// It logs the action under the tag "ringerR".
		host.send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		assertEquals(AudioManager.RINGER_MODE_CHANGED_ACTION, ShadowLog.getLogsForTag("ringerR").get(0).msg);
	}

	@Test
	public void launcherOpensWidgetActivity() {
		// Taken from the manifest's launcher entry, so this checks which activity the app icon
		// opens.
		Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		assertEquals(WidgetActivity.class.getName(), launch.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(WidgetActivity.class, launch).setup().get().isFinishing());
	}
}
