/*
 * Configuration screen for one temperature widget instance, with a checkbox showing whether that
 * instance displays Celsius. The static helpers store and read that choice per widget id in
 * private shared preferences. GaugeService reads it on every redraw.
 */
package ro.quarivel.gaugewidgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class TemperatureWidgetConfigureActivity extends Activity {
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	CheckBox celsiusBox;

	/**
	 * Save clicks are handled by SaveClickListener, which is given this activity.
	 */
	View.OnClickListener saveListener = new SaveClickListener(this);

	static void saveCelsiusPref(Context context, int appWidgetId, boolean isCelsius) {
		SharedPreferences.Editor editor =
			context.getSharedPreferences("ro.tipespdia.gaugewidgets.TemperatureWidget", Context.MODE_PRIVATE).edit();
		editor.putBoolean("prefix_" + appWidgetId, isCelsius);
		// commit writes synchronously, so a redraw requested right after saving sees the new
		// value.
		editor.commit();
	}

	/**
	 * Each widget id has its own key, so widget 42 uses prefix_42. A missing key reads as true,
	 * meaning Celsius.
	 */
	static boolean loadCelsiusPref(Context context, int appWidgetId) {
		SharedPreferences prefs = 
			context.getSharedPreferences("ro.tipespdia.gaugewidgets.TemperatureWidget", Context.MODE_PRIVATE);

		return prefs.getBoolean("prefix_" + appWidgetId, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cancelled result is set first, so backing out or the early finish below leaves the
		// widget unplaced.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.temp_widget_configure);
		
		celsiusBox = findViewById(R.id.celsius_button);
		
        findViewById(R.id.save_button).setOnClickListener(saveListener);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        // With no valid widget id there is nothing to configure, so the activity closes with the
        // cancelled result.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
		
        boolean celsius = loadCelsiusPref(this, widgetId);
        celsiusBox.setChecked(celsius);
        
	}
}
