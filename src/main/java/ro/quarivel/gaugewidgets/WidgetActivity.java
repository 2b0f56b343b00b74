/*
 * An activity with no code of its own, so it behaves as a plain platform Activity.
 */
package ro.quarivel.gaugewidgets;

import android.app.Activity;

public class WidgetActivity extends Activity {}
