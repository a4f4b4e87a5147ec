package com.weldaza.fma.util;

import android.graphics.Color;

public class ColorHelper {

	/** Returns the color with its alpha multiplied by factor. */
	public static int adjustAlpha(int color, float factor) {
		// The alpha is rounded after scaling, e.g. 200 × 0.5 gives 100.
		int alpha = Math.round(Color.alpha(color) * factor);
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}
}
