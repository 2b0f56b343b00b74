/*
 * Constants only: tests draw every reference picture at DEFAULT, 200 by 200 px.
 */
package ro.quarivel.gaugewidgets.widget;

/**
 * Sizes of the gauge widgets: DEFAULT is the side in px of every gauge picture, SIZE_33 the code
 * that the 3x3 widgets send with their update requests.
 */
public final class WidgetSize {
	public static final int DEFAULT = 200;
	public static final int SIZE_33 = 300;
}
