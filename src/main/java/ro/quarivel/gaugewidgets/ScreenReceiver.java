/*
 * Ties battery listening to the screen state. While registered for screen on and off, it registers
 * a BatteryReceiver for battery-change broadcasts when the screen turns on and unregisters it when
 * the screen turns off. GaugeService creates one instance, enables screen listening on its first
 * start and disables it on destroy.
 */
package ro.quarivel.gaugewidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Listens for screen on/off and enables or disables the battery receiver to save battery power
 */
final class ScreenReceiver extends BroadcastReceiver {
	final GaugeService service;
	private BatteryReceiver batteryReceiver;

	ScreenReceiver(GaugeService service) {
		this.service = service;
	}

	/**
	 * The null check on batteryReceiver makes repeated enables or disables harmless. Registering
	 * for the battery-change broadcast also delivers the current battery state right away, so
	 * widgets refresh as soon as the screen turns on.
	 */
	public final void setRunning(boolean enable, Context context) {
		if (enable) {
			if (batteryReceiver == null) {
				this.batteryReceiver = new BatteryReceiver(service);
				final IntentFilter batteryChanged = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				context.registerReceiver(this.batteryReceiver, batteryChanged);
			}
		} else if (batteryReceiver != null) {
			context.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		Log.d(GaugeService.TAG, "gauge receiver is " + (enable ? "running" : "sleeping"));
	}

	/**
	 * Disabling stops battery listening first, so no BatteryReceiver stays registered after this
	 * receiver is removed. Each enable must be matched by exactly one disable.
	 */
	public final void setScreenListening(boolean enable, Context context) {
		if (enable) {
			final IntentFilter screenOnOff = new IntentFilter();
			screenOnOff.addAction(Intent.ACTION_SCREEN_ON);
			screenOnOff.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(this, screenOnOff);
		} else {
			setRunning(false, context);
			context.unregisterReceiver(this);
		}
	}

    @Override
    public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			Log.d(GaugeService.TAG, "screen is ON. waking up receiver");
			setRunning(true, context);
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			setRunning(false, context);
			Log.d(GaugeService.TAG, "screen is OFF. sleep receiver to save battery");
		}
	}
}
