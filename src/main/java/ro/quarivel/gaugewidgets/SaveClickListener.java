/*
 * Handles the save click: it writes the checkbox state as this widget id's Celsius choice,
 * requests a widget update, returns RESULT_OK with the same id and closes the screen.
 */
package ro.quarivel.gaugewidgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

/**
 * Save button of TemperatureWidgetConfigureActivity: stores the unit for the widget id, asks for a
 * redraw and hands the widget id back to the home screen.
 */
public class SaveClickListener implements View.OnClickListener {
	final TemperatureWidgetConfigureActivity activity;

	SaveClickListener(TemperatureWidgetConfigureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The unit is saved before the update request, so the redraw reads the new unit.
		TemperatureWidgetConfigureActivity.saveCelsiusPref(activity, activity.widgetId, activity.celsiusBox.isChecked());
		TemperatureWidget.requestWidgetUpdate(activity);

		Intent result = new Intent();
		// The home screen matches the result to the widget by this id. Without RESULT_OK, Android
		// does not place the widget.
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}
