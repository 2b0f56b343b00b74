/*
 * Provider for the SIZE_33 temperature gauge widget, matching TemperatureWidget except for the
 * size code it sends and the lack of a static update helper. GaugeService updates its instances in
 * a separate pass keyed by this class.
 */
package ro.quarivel.gaugewidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import ro.quarivel.gaugewidgets.widget.WidgetSize;

public class TemperatureWidget33 extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final String TAG = "TemperatureWidget";
		Log.d(TAG, "provider.update");
		GaugeService.requestUpdate(context, WidgetSize.SIZE_33);
	}
	
	@Override
	public void onEnabled(Context context) {
		// Starting the service is what sets up screen and battery listening, and the wrapped
		// analytics calls cannot stop it.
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
