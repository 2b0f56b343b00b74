/*
 * Draws one gauge picture per call, and every part is placed as a fraction of size, so any side
 * scales the same layout. The steps run in order: wipe the canvas, paint a translucent dark disc,
 * paint a grey 270-degree track, then paint a coloured arc whose sweep follows the value clamped
 * to 0..100. Next come the optional icon and two centred text lines, the unclamped value and the
 * message. One Paint object carries every step, and each step sets the attributes it needs first.
 * The caller owns the canvas and its bitmap.
 */
package ro.quarivel.gaugewidgets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import java.text.NumberFormat;

/**
 * Draws a round gauge on a dark disc into a square canvas of the given side: a dial arc filled to
 * the value on a 0 to 100 scale, the icon in the middle, the value and the message under it.
 */
public class GaugeRenderer {
	/**
	 * Uses the default locale, so the decimal sign follows the device, and there are no fixed
	 * trailing zeros: 114.8 stays "114.8" and 32.0 prints as "32".
	 */
	private static final NumberFormat valueFormat = NumberFormat.getNumberInstance();
	static {
		valueFormat.setMaximumFractionDigits(1);
	}

	/**
	 * Null when the no-icon constructor is used, which makes draw skip the icon step.
	 */
	private final Bitmap icon;
	private final int size;
	/**
	 * Shared by all draw steps, so each step resets style and colour before drawing rather than
	 * relying on what the previous step left behind.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * size is the side in px that all coordinates derive from. The canvas's own dimensions are
	 * never read.
	 */
	public GaugeRenderer(int drawableId, Resources resources, int size) {
		this.icon = BitmapFactory.decodeResource(resources, drawableId);
		this.size = size;
	}

	/**
	 * The same gauge with no icon.
	 */
	public GaugeRenderer(Resources resources, int size) {
		this.icon = null;
		this.size = size;
	}

	/**
	 * Clears the canvas first, since one canvas is redrawn for many widgets. The arc takes
	 * highColor when value is above threshold, else lowColor.
	 */
	public void draw(Canvas canvas, float value, String message, int highColor, int lowColor, int threshold) {
		// CLEAR mode zeroes every pixel, alpha included. The dark disc is only about 88% opaque
		// and the corners outside it are never painted, so without this step the previous picture
		// would show through.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// With size 200, half is 100 and stroke is about 16.7 px.
		final float half = size / 2f;
		final float stroke = size / 12f;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xE0202020);
		canvas.drawCircle(half, half, half, paint);

		// The dial opens at the bottom: 270 degrees from lower left, clockwise.
		final RectF dial = new RectF(stroke, stroke, size - stroke, size - stroke);
		// The dial rect is inset by one stroke. For size 200 the arc's centre line has radius
		// 83.3, and its band runs from 75 to 91.7, inside the disc of radius 100.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.DKGRAY);
		// The full grey track is drawn first so the coloured arc covers only the filled share of
		// it.
		canvas.drawArc(dial, 135, 270, false, paint);
		// The comparison is strict: value 30 with threshold 30 takes lowColor, and 31 takes
		// highColor.
		paint.setColor(value > threshold ? highColor : lowColor);
		// Sweep = 270 × clamped value / 100. A value of 90 sweeps 243 degrees, 114.8 is clamped to
		// the full 270, and a negative value sweeps 0. Only the text shows the unclamped value.
		canvas.drawArc(dial, 135, 270 * Math.max(0f, Math.min(100f, value)) / 100f, false, paint);

		if (icon != null) {
			final float side = size * 0.28f;
			// The icon side is 0.28 of size, 56 px at 200, placed from y 44 to 100 and centred
			// horizontally. A null source rect scales the whole bitmap into it.
			canvas.drawBitmap(icon, null, new RectF(half - side / 2, size * 0.22f, half + side / 2, size * 0.22f + side), null);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size / 7f);
		// The value uses size/7, about 28.6 px at 200, on a baseline at 0.68 of the height. The
		// message below uses size/12 at 0.84.
		canvas.drawText(valueFormat.format(value), half, size * 0.68f, paint);
		paint.setTextSize(size / 12f);
		canvas.drawText(message, half, size * 0.84f, paint);
	}
}
