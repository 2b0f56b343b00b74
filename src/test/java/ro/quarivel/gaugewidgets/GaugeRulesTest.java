/*
 * Checks single rules through Robolectric with native graphics, so bitmaps hold real pixels. Each
 * test adds widgets to a fresh WidgetHost, lets runStarts feed the queued starts to GaugeService,
 * then sends sticky battery broadcasts. It then reads the service's fields, or compares pictures
 * pixel for pixel with what GaugeRenderer draws directly. The configure-screen test builds the
 * activity directly with or without a widget id.
 */
package ro.quarivel.gaugewidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.quarivel.gaugewidgets.WidgetHost.battery;
import static ro.quarivel.gaugewidgets.WidgetHost.dial;
import static ro.quarivel.gaugewidgets.WidgetHost.drawn;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import ro.quarivel.gaugewidgets.widget.WidgetSize;

/**
 * The rules the jobs rest on: battery readings, the gauge's drawing, storage states and the
 * configure screen's edge cases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetService.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaugeRulesTest {
	/**
	 * JUnit makes a new instance per test, and Robolectric resets app state in between, so no
	 * widgets or prefs leak across tests.
	 */
	final WidgetHost host = new WidgetHost();

	@Test
	public void levelIsScaledToPercentAndKeptWithoutAUsableScale() {
		host.add(GaugeBatteryWidget.class, R.layout.main);
		GaugeService service = host.runStarts();
		// Level 45 of scale 50 gives 45 × 100 / 50 = 90 percent.
		host.sendBattery(battery(45, 50, 312, 4200, BatteryManager.BATTERY_STATUS_FULL));
		assertEquals(90, service.batteryLevel);

		// A scale of 0 cannot give a percent, so this reading leaves the level at 90.
		host.sendBattery(battery(10, 0, 312, 4200, BatteryManager.BATTERY_STATUS_FULL));
		assertEquals(90, service.batteryLevel);

		host.sendBattery(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10));
		assertEquals(90, service.batteryLevel);
		assertEquals(0f, service.batteryTemperature, 0f);
	}

	@Test
	public void statusCodesBecomeWords() {
		host.add(GaugeBatteryWidget.class, R.layout.main);
		GaugeService service = host.runStarts();
		int[] codes = {BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_DISCHARGING,
				BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_STATUS_UNKNOWN};
		// Compared exactly with the service's text, case included. The last code maps to "Unknown
		// status".
		String[] words = {"Charging", "Discharging", "Not charging", "Full", "Unknown status"};
		for (int i = 0; i < codes.length; i++) {
			// Only the status varies between readings; level, temperature and voltage stay fixed.
			host.sendBattery(battery(50, 100, 300, 4000, codes[i]));
			assertEquals(words[i], service.batteryStatus);
		}
	}

	@Test
	public void dialTakesTheHighColourOnlyAboveTheThreshold() {
		// Built without an icon so only the dial is sampled.
		GaugeRenderer renderer = new GaugeRenderer(host.app.getResources(), WidgetSize.DEFAULT);
		// Angle 180 is 45 degrees into the dial, which starts at 135. Value 30 sweeps 81 degrees,
		// so it is covered, and since 30 is not above 30 it shows lowColor, here RED.
		assertEquals(Color.RED, dial(drawn(renderer, 30, "", Color.GREEN, Color.RED, 30), 180));
		// Value 31 is above 30, so GREEN. The next check samples 360, the right side, which lies
		// 225 degrees into the dial and needs a value of about 83. Value 31 sweeps only 83.7
		// degrees, so that pixel stays grey.
		assertEquals(Color.GREEN, dial(drawn(renderer, 31, "", Color.GREEN, Color.RED, 30), 180));
		// Filled from the lower left only to the value's share of the dial.
		assertFalse(dial(drawn(renderer, 31, "", Color.GREEN, Color.RED, 30), 360) == Color.GREEN);
	}

	@Test
	public void secondDrawLeavesNothingOfTheFirst() {
		// Uses an icon so the icon area is also checked for leftovers.
		GaugeRenderer renderer = new GaugeRenderer(R.drawable.battery, host.app.getResources(), WidgetSize.DEFAULT);
		Bitmap bitmap = drawn(renderer, 95, "Full", Color.GREEN, Color.RED, 30);
		// Redraws over the first picture on the same bitmap. This passes only because draw clears
		// first, since the translucent disc would otherwise let the old arc and text show.
		renderer.draw(new Canvas(bitmap), 5, "Discharging", Color.GREEN, Color.RED, 30);
		assertTrue(bitmap.sameAs(drawn(renderer, 5, "Discharging", Color.GREEN, Color.RED, 30)));
	}

	@Test
	public void unmountedStorageShowsZeroAndItsState() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		int id = host.add(GaugeStorageWidget.class, R.layout.storage_layout);
		host.runStarts();
		GaugeRenderer renderer = new GaugeRenderer(R.drawable.disk, host.app.getResources(), WidgetSize.DEFAULT);
		// Environment.MEDIA_REMOVED is the string "removed". The storage gauge shows 0 with its
		// colours swapped against the battery's: RED above 70 percent.
		assertTrue(host.picture(id).sameAs(drawn(renderer, 0, "removed", Color.RED, Color.GREEN, 70)));
	}

	@Test
	public void configureScreenShowsTheStoredUnitAndClosesWithoutAWidgetId() {
		// Stored before the screen opens, for an id no widget uses.
		TemperatureWidgetConfigureActivity.saveCelsiusPref(host.app, 7, false);
		TemperatureWidgetConfigureActivity stored = Robolectric.buildActivity(TemperatureWidgetConfigureActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
		assertFalse(((CheckBox) stored.findViewById(R.id.celsius_button)).isChecked());

		// No widget id extra at all: the screen finishes during setup with RESULT_CANCELED.
		TemperatureWidgetConfigureActivity none = Robolectric.buildActivity(TemperatureWidgetConfigureActivity.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
	}
}
