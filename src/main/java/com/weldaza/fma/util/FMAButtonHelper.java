package com.weldaza.fma.util;

import android.graphics.PorterDuff;
import android.widget.Button;

public class FMAButtonHelper {

	/** Tints the button's own background (mutated, so other buttons keep theirs) with the color. */
	public static void setButtonBackgroundColor(Button button, int color) {
		// SRC_ATOP keeps the drawable's shape and alpha and replaces only its color.
		button.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}
}
