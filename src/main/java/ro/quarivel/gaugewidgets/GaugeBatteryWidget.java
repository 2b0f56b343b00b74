/*
 * Provider for the default-size battery gauge widget. It leaves all drawing to GaugeService,
 * starting it with an update request. It also opens an analytics session when the first instance
 * is added and ends the session when an instance is removed.
 */
package ro.quarivel.gaugewidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import ro.quarivel.gaugewidgets.widget.WidgetSize;

public class GaugeBatteryWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final String TAG = "GaugeBatteryWidget";
		Log.d(TAG, "provider.update");
		// The appWidgetIds are not passed on, because the service redraws every battery widget
		// instance at once.
		GaugeService.requestUpdate(context, WidgetSize.DEFAULT);
	}

	@Override
	public void onEnabled(Context context) {
		context.startService(new Intent(context, GaugeService.class));
		try {
			FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
			FlurryAgent.onEvent("GaugeBatteryWidgetADD");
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
