/*
 * Copies battery charge, temperature, voltage and charging state from each received broadcast into
 * the GaugeService fields, then redraws every gauge widget kind from those fields. ScreenReceiver
 * registers it for battery-change broadcasts only while the screen is on. While the screen is off
 * the service fields keep their last values.
 */
package ro.quarivel.gaugewidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

final class BatteryReceiver extends BroadcastReceiver {
	final GaugeService service;

	BatteryReceiver(GaugeService service) {
		this.service = service;
	}

    @Override
    public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			// Both extras default to -1, so a missing value fails the guard below and the previous
			// level is kept. For example, level 45 on scale 50 gives 90 percent.
			int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (rawLevel >= 0 && scale > 0) {
				service.batteryLevel = (rawLevel * 100) / scale;
			}
			// The temperature extra is in tenths of a degree Celsius, so 312 becomes 31.2. A
			// missing extra yields 0.
			service.batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
			service.batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				service.batteryStatus = "Charging";
			} else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
				service.batteryStatus =  "Discharging";
			} else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
				service.batteryStatus =   "Not charging";
			} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
				service.batteryStatus =   "Full";
			} else {
				service.batteryStatus =   "Unknown status";	
			}
		}
		Log.d("batteryR", action);

		// The redraw runs for any action, not only battery changes, and storage widgets are
		// refreshed here as well.
		service.updateBatteryWidgets(context, service.batteryRenderer, service.batteryCanvas, service.batteryBitmap);
	
		service.updateTemperatureWidgets(context, service.thermometerRenderer, service.temperatureRenderer, service.thermometerCanvas, service.thermometerBitmap, TemperatureWidget.class);
		service.updateTemperatureWidgets(context, service.thermometerRenderer, service.temperatureRenderer, service.thermometerCanvas, service.thermometerBitmap, TemperatureWidget33.class);
		
		service.updateStorageWidgets(context, service.diskRenderer, service.diskCanvas, service.diskBitmap);
	}
}
