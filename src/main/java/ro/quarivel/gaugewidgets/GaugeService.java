/*
 * Long-running service that holds the latest battery and storage readings and renders them into
 * bitmaps for every battery, temperature and storage home-screen widget. Widget providers start it
 * through requestUpdate. Each start rebuilds the renderers and bitmaps, installs a ScreenReceiver
 * once, and redraws all widgets when asked. BatteryReceiver writes the package-private battery
 * fields and calls the three update methods. Each update method draws through a GaugeRenderer onto
 * a Canvas backed by a Bitmap, then hands that bitmap to AppWidgetManager inside RemoteViews.
 */
package ro.quarivel.gaugewidgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import ro.quarivel.gaugewidgets.widget.WidgetSize;

public class GaugeService extends Service {
	static final String TAG = GaugeService.class.getSimpleName();

	/**
	 * A shared formatter limited to two fraction digits, so 12.3456 GB free shows as 12.35 in the
	 * default locale's number style.
	 */
	private static final NumberFormat decimalFormat = DecimalFormat.getNumberInstance();
	static {
		decimalFormat.setMaximumFractionDigits(2);
	}

	int lastLevel = -1;
	/**
	 * Percent of full charge, written by BatteryReceiver. It stays 0 until the first battery
	 * broadcast carrying a valid level and scale.
	 */
	int batteryLevel = 0;
	/**
	 * Shown under the battery gauge until BatteryReceiver replaces it with a charging-state label.
	 */
	String batteryStatus = "waiting";
	/**
	 * Degrees Celsius, set by BatteryReceiver. Temperature widgets convert it to Fahrenheit when
	 * their per-widget preference asks for that.
	 */
	float batteryTemperature;
	/**
	 * Millivolts as reported by the battery broadcast, printed beneath the temperature gauge.
	 */
	int batteryVoltage;
	private float storageUsedPercent;
	/**
	 * Rebuilt on every start. The temperature path receives thermometerRenderer and
	 * temperatureRenderer as its Celsius and Fahrenheit renderers.
	 */
	GaugeRenderer batteryRenderer, temperatureRenderer, thermometerRenderer, diskRenderer;
    Canvas thermometerCanvas, batteryCanvas, diskCanvas;
    /**
     * Each bitmap is the drawing target of the canvas with the same prefix, so drawing on that
     * canvas changes what the update methods send.
     */
    Bitmap thermometerBitmap, batteryBitmap, diskBitmap;
	/**
	 * Non-null from the first start until onDestroy, which keeps screen broadcasts from being
	 * registered twice.
	 */
	private ScreenReceiver receiver;

	/**
	 * The updateWidgets flag makes onStart redraw all widgets at once instead of waiting for the
	 * next battery broadcast.
	 */
	public static void requestUpdate(Context context, int widgetSize) {
		Intent intent = new Intent(context, GaugeService.class);
		intent.putExtra("updateWidgets", true);
		intent.putExtra("widgetSize", widgetSize);
		context.startService(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Renderers, bitmaps and canvases are recreated on every start command, all at
		// WidgetSize.DEFAULT. They must exist before the redraw below or any BatteryReceiver
		// callback uses them.
		batteryRenderer = new GaugeRenderer(R.drawable.battery, getResources(), WidgetSize.DEFAULT);
		thermometerRenderer = new GaugeRenderer(R.drawable.thermometer, getResources(), WidgetSize.DEFAULT);
		diskRenderer = new GaugeRenderer(R.drawable.disk, getResources(), WidgetSize.DEFAULT);
		temperatureRenderer = new GaugeRenderer(getResources(), WidgetSize.DEFAULT);
		thermometerBitmap = Bitmap.createBitmap(WidgetSize.DEFAULT, WidgetSize.DEFAULT, Bitmap.Config.ARGB_8888);
		thermometerCanvas = new Canvas(thermometerBitmap);
		batteryBitmap = Bitmap.createBitmap(WidgetSize.DEFAULT, WidgetSize.DEFAULT, Bitmap.Config.ARGB_8888);
		batteryCanvas = new Canvas(batteryBitmap);
		diskBitmap = Bitmap.createBitmap(WidgetSize.DEFAULT, WidgetSize.DEFAULT, Bitmap.Config.ARGB_8888);
		diskCanvas = new Canvas(diskBitmap);

		// Screen listening is set up only on the first start. Battery listening begins at once
		// only if the screen is already on; otherwise the next screen-on broadcast starts it.
		if (receiver == null) {
			receiver = new ScreenReceiver(this);
			if (isScreenOn(this)) {
				receiver.setRunning(true, this);
			}
			receiver.setScreenListening(true, this);
			Log.d(TAG, "started");
		}

		// The intent can be null when the system restarts the service, and then only the setup
		// above runs.
		if (intent != null) {
			final Bundle extras = intent.getExtras();

			if (extras != null && extras.getBoolean("updateWidgets", false)) {
				// manually requested to update, force widgets update
				updateBatteryWidgets(this, batteryRenderer, batteryCanvas, batteryBitmap);
				updateTemperatureWidgets(this, thermometerRenderer, temperatureRenderer, thermometerCanvas, thermometerBitmap, TemperatureWidget.class);
				updateTemperatureWidgets(this, thermometerRenderer, temperatureRenderer, thermometerCanvas, thermometerBitmap, TemperatureWidget33.class);
				updateStorageWidgets(this, diskRenderer, diskCanvas, diskBitmap);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Going through setScreenListening also unregisters the battery receiver, so neither
		// receiver outlives the service.
		if (receiver != null) {
			receiver.setScreenListening(false, this);
			receiver = null;
		}
		Log.d(TAG, "stopped");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not supported.
		return null;
	}

	/**
	 * Chooses by platform level. From ECLAIR_MR1 on it calls PowerManager.isScreenOn via
	 * reflection. On older levels it reads the private mService field and treats a positive
	 * screen-on time as on. Any reflection failure is logged and returns true, so the caller
	 * starts battery listening rather than missing updates.
	 */
	private static boolean isScreenOn(Context context) {
		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Build.VERSION.SDK holds the platform level as a string, so it is parsed before
		// comparison.
		final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

		try {
			if (sdkVersion >= Build.VERSION_CODES.ECLAIR_MR1) {
				final Method method = PowerManager.class.getMethod("isScreenOn");
				return (Boolean) method.invoke(pm);

			} else {
				final Field mServiceField = PowerManager.class.getDeclaredField("mService");
				mServiceField.setAccessible(true);
				final Object mService = mServiceField.get(pm);
				final Method method = mService.getClass().getMethod("getScreenOnTime");
				return (Long) method.invoke(mService) > 0;
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot check whether screen is on", e);
			return true;
		}
	}

	/**
	 * Draws batteryLevel and the status label onto the given canvas, then pushes the backing
	 * bitmap to both battery providers in one RemoteViews. The caller must pass a canvas that
	 * draws into that bitmap. Any failure is printed, and the final log line still runs.
	 */
	public final void updateBatteryWidgets(Context context, GaugeRenderer renderer, Canvas canvas, Bitmap bitmap) {
		try {
		renderer.draw(
				canvas, 
				batteryLevel, 
				batteryStatus, 
				Color.GREEN, 
				Color.RED,
				30);

		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main);
		views.setImageViewBitmap(R.id.thermometer, bitmap);

			Intent batteryIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
			// NEW_TASK is needed because the power usage screen is launched from outside an
			// activity. The other flags keep it out of history and recents.
			batteryIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, batteryIntent, 0);
			views.setOnClickPendingIntent(R.id.thermometer, pendingIntent);
		
		// Both sizes get the same views, because updateAppWidget by ComponentName replaces the
		// views of every instance of that provider.
		final ComponentName batteryWidget = new ComponentName(context, GaugeBatteryWidget.class);
		final ComponentName batteryWidget33 = new ComponentName(context, GaugeBatteryWidget33.class);
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(batteryWidget, views);
		manager.updateAppWidget(batteryWidget33, views);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		Log.d(TAG, "Battery widget updated!");
	}

	/**
	 * Goes instance by instance because each widget id has its own unit preference. Celsius ids
	 * draw batteryTemperature with celsiusRenderer; others draw the converted value with
	 * fahrenheitRenderer, so 31.2 becomes 31.2*1.8+32 = 88.16. Each instance is pushed right after
	 * drawing, since all share one canvas and bitmap.
	 */
	public final void updateTemperatureWidgets(Context context, GaugeRenderer celsiusRenderer, GaugeRenderer fahrenheitRenderer, Canvas canvas, Bitmap bitmap, Class widgetToUpdate) {
		try {
		ComponentName provider = new ComponentName(context, widgetToUpdate);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int ids[] = manager.getAppWidgetIds(provider);
		// With no placed instances of this provider the loop does nothing.
		for (int i = 0; i < ids.length; ++i) {
			// The preference reads as Celsius for ids that were never configured.
			if (TemperatureWidgetConfigureActivity.loadCelsiusPref(context, ids[i])) {
				celsiusRenderer.draw(
						canvas, 
						batteryTemperature,
						batteryVoltage + " mV",
						Color.RED, 
						Color.GREEN,
						45);
			} else {
				fahrenheitRenderer.draw(
						canvas,
						batteryTemperature * 1.8f + 32.0f,
						batteryVoltage + " mV",
						Color.RED,
						Color.GREEN,
						113);
			}
			
			RemoteViews views = new RemoteViews(
					context.getPackageName(),
					R.layout.temp_layout);
			views.setImageViewBitmap(R.id.temp, bitmap);
			// The int overload updates only this one instance.
			manager.updateAppWidget(ids[i], views);
		}
		} catch (Throwable e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		Log.d(TAG, "Temperature widget updated!");
	}

	/**
	 * Measures external storage when it is mounted read-write or read-only. It draws the used
	 * percentage with a free-space label and pushes one bitmap to both storage providers.
	 * Otherwise the gauge shows 0 with the raw storage state string as its label.
	 */
	public final void updateStorageWidgets(Context context, GaugeRenderer renderer, Canvas canvas, Bitmap bitmap) {
		try {
			String message;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ||
					Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
				stat.restat(Environment.getExternalStorageDirectory().getAbsolutePath());
				
				// Casting to long before multiplying keeps the byte count from overflowing an int.
				// Dividing by 1024^3 gives GB, so 4096-byte blocks times 2,621,440 blocks is 10
				// GB.
				float total = (((long) stat.getBlockSize()) * ((long) stat.getBlockCount()))
					/((1024f * 1024f*1024f));
				float avail = (((long) stat.getBlockSize()) * ((long) stat.getAvailableBlocks()))
					/((1024f * 1024f*1024f));

				Log.d(TAG, "Bytes available:" + total);
				Log.d(TAG, "Bytes free:" + avail);

				// The used share of capacity: 10 GB total with 2.5 GB free gives 75.
				storageUsedPercent = (total - avail) / total * 100;

				message =  decimalFormat.format(avail) +" GB Free";
				
			} else {
				storageUsedPercent = 0;
				message = Environment.getExternalStorageState();
			}
		renderer.draw(
				canvas, 
				storageUsedPercent, 
				message,
				Color.RED,
				Color.GREEN,
				70);

		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.storage_layout);
		views.setImageViewBitmap(R.id.storage, bitmap);

		final ComponentName storageWidget = new ComponentName(context, GaugeStorageWidget.class);
		final ComponentName storageWidget33 = new ComponentName(context, GaugeStorageWidget33.class);
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(storageWidget, views);
		manager.updateAppWidget(storageWidget33, views);
		} catch (Throwable e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}

		Log.d(TAG, "Storage widget updated!");
	}
}
