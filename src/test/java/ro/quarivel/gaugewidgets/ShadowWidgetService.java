/*
 * A Robolectric shadow that the tests' @Config installs over two AppWidgetManager methods. An
 * update sent by provider fans out through the per-id method to every widget id of that provider.
 * The per-id method stores a clone, so a later change to the caller's RemoteViews object cannot
 * alter what an already updated widget shows.
 */
package ro.quarivel.gaugewidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stands in for the system's widget service, which Robolectric's AppWidgetManager only partly
 * plays: updates by provider reach each of its widget ids, and each id gets its own copy of the
 * views, as the system's binder hands them over.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetService extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Ids come from the shadow manager's own records. A provider with no widgets gets no
		// update.
		for (int id : getAppWidgetIds(provider)) {
			updateAppWidget(id, views);
		}
	}

	@Implementation
	@Override
	protected void updateAppWidget(int appWidgetId, RemoteViews views) {
		// Cloned before the base shadow keeps it.
		super.updateAppWidget(appWidgetId, views.clone());
	}
}
