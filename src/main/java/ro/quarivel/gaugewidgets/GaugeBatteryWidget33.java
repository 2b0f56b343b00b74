/*
 * Provider for the SIZE_33 battery gauge widget. It mirrors GaugeBatteryWidget except for the size
 * code sent to GaugeService and how it handles an analytics failure on add.
 */
package ro.quarivel.gaugewidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import ro.quarivel.gaugewidgets.widget.WidgetSize;

public class GaugeBatteryWidget33 extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final String TAG = "GaugeBatteryWidget";
		Log.d(TAG, "provider.update");
		GaugeService.requestUpdate(context, WidgetSize.SIZE_33);
	}

	@Override
	public void onEnabled(Context context) {
		context.startService(new Intent(context, GaugeService.class));
		try {
			FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
			FlurryAgent.onEvent("GaugeBatteryWidgetADD");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		try {
			FlurryAgent.onEndSession(context);
		} catch (Throwable ignore) {}
		super.onDeleted(context, appWidgetIds);
	}
}
