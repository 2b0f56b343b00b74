/*
 * Shared by the test classes. add registers a widget with the shadow manager, which triggers the
 * provider's update, and any service start the provider asks for is queued by Robolectric.
 * runStarts feeds those queued starts to one service controller. send and sendBattery broadcast
 * and then idle the main looper, so receivers finish before the caller's next line. Static helpers
 * build battery intents, draw reference pictures and sample dial pixels.
 */
package ro.quarivel.gaugewidgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.List;

import ro.quarivel.gaugewidgets.widget.WidgetSize;

/**
 * Does the home screen's and the system's part around the app: adds widgets, runs the service
 * starts the app asks for and sends battery broadcasts.
 */
class WidgetHost {
	/**
	 * The order matters: HomeScreen pairs this list by index with its layouts and treats indices 2
	 * and 3 as the temperature widgets.
	 */
	static final List<Class<? extends AppWidgetProvider>> PROVIDERS = Arrays.asList(GaugeBatteryWidget.class, GaugeBatteryWidget33.class,
			TemperatureWidget.class, TemperatureWidget33.class, GaugeStorageWidget.class, GaugeStorageWidget33.class);

	final Application app = RuntimeEnvironment.getApplication();
	final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * Null until the first runStarts, then reused, so later starts and checks see the same service
	 * fields and receivers.
	 */
	ServiceController<GaugeService> service;
	/**
	 * Gives each startCommand a distinct id: 1, 2, 3 and so on.
	 */
	private int starts;

	int add(Class<? extends AppWidgetProvider> provider, int initialLayout) {
		return widgets.createWidget(provider, initialLayout);
	}

	/**
	 * Runs every start the app asked for through one GaugeService, as Android does.
	 */
	GaugeService runStarts() {
		if (service == null) {
			// Runs onCreate only once, however many start batches follow.
			service = Robolectric.buildService(GaugeService.class).create();
		}
		Intent intent;
		// Drains the queue. Starts queued while another start runs are also run, since the loop
		// checks the queue again.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			service.withIntent(intent).startCommand(0, ++starts);
		}
		return service.get();
	}

	void send(Intent intent) {
		app.sendBroadcast(intent);
		// Runs the work posted to the main thread, so registered receivers have handled the
		// broadcast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a battery reading as the system does: sticky, so a receiver registered later gets it.
	 */
	void sendBattery(Intent battery) {
		app.sendStickyBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The temperature is in tenths of a degree Celsius and the voltage in mV, as the system sends
	 * them.
	 */
	static Intent battery(int level, int scale, int temperature, int voltage, int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
				.putExtra(BatteryManager.EXTRA_STATUS, status);
	}

	/**
	 * What the renderer draws for these inputs on a fresh picture.
	 */
	static Bitmap drawn(GaugeRenderer renderer, float value, String message, int highColor, int lowColor, int threshold) {
		// Always the DEFAULT side, the size the widgets' pictures are compared at.
		Bitmap bitmap = Bitmap.createBitmap(WidgetSize.DEFAULT, WidgetSize.DEFAULT, Bitmap.Config.ARGB_8888);
		renderer.draw(new Canvas(bitmap), value, message, highColor, lowColor, threshold);
		return bitmap;
	}

	/**
	 * The colour on the middle of the dial at this angle, in degrees clockwise from the right.
	 */
	static int dial(Bitmap picture, double degrees) {
		// The radius reaches the middle of the stroke band, because the renderer insets its dial
		// by size/12. For 200 px, the radius is 83.3, and 180 degrees lands on pixel (16, 100).
		// The y axis grows downward, so angles run clockwise on screen.
		double half = picture.getWidth() / 2.0, radius = half - picture.getWidth() / 12.0;
		return picture.getPixel((int) (half + radius * Math.cos(Math.toRadians(degrees))),
				(int) (half + radius * Math.sin(Math.toRadians(degrees))));
	}

	Bitmap picture(int widgetId) {
		// Expects the widget's root view to be an ImageView holding a BitmapDrawable.
		ImageView view = (ImageView) widgets.getViewFor(widgetId);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
