/*
 * Provider for the default-size temperature gauge widget. Updates are left to GaugeService, which
 * redraws every instance using that instance's Celsius or Fahrenheit preference. The provider also
 * starts the service and an analytics session on first add.
 */
package ro.quarivel.gaugewidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import ro.quarivel.gaugewidgets.widget.WidgetSize;

public class TemperatureWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final String TAG = "TemperatureWidget";
		Log.d(TAG, "provider.update");
		GaugeService.requestUpdate(context, WidgetSize.DEFAULT);
	}

	/**
	 * Lets callers without a provider instance request the same full redraw that onUpdate
	 * triggers.
	 */
	static void requestWidgetUpdate(Context context) {
		final String TAG = "TemperatureWidget";
		Log.d(TAG, "provider.update");
		GaugeService.requestUpdate(context, WidgetSize.DEFAULT);
	}
	
	@Override
	public void onEnabled(Context context) {
		context.startService(new Intent(context, GaugeService.class));
		try {
			FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
			FlurryAgent.onEvent("TemperatureWidgetADD");
		} catch (Throwable ignore) {}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		try {
			FlurryAgent.onEndSession(context);
		} catch (Throwable ignore) {}
		super.onDeleted(context, appWidgetIds);
	}
}
