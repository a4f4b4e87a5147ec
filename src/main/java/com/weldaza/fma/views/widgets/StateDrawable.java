/*
 * Tints all layers with one colour filter chosen from the current state. It uses the disabled
 * colour when state_enabled is absent, else the pressed colour when pressed, else the normal
 * colour. Each setter applies the filter again at once.
 */
package com.weldaza.fma.views.widgets;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layers tinted with one colour per state: pressed, disabled, else normal.
 */
public class StateDrawable extends LayerDrawable {

	private int normalColor;
	private int pressedColor;
	private int disabledColor;

	public StateDrawable(Drawable[] layers) {
		super(layers);
	}

	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
		onStateChange(getState());
	}

	public void setPressedColor(int pressedColor) {
		this.pressedColor = pressedColor;
		onStateChange(getState());
	}

	public void setDisabledColor(int disabledColor) {
		this.disabledColor = disabledColor;
		onStateChange(getState());
	}

	@Override
	protected boolean onStateChange(int[] states) {
		boolean pressed = false;
		// Starts false, so a state set without state_enabled counts as disabled; an empty set
		// gives disabledColor.
		boolean enabled = false;
		for (int state : states) {
			pressed |= state == android.R.attr.state_pressed;
			enabled |= state == android.R.attr.state_enabled;
		}
		setColorFilter(!enabled ? disabledColor : pressed ? pressedColor : normalColor, PorterDuff.Mode.SRC_ATOP);
		return true;
	}

	@Override
	public boolean isStateful() {
		// true makes the view pass its state changes to onStateChange.
		return true;
	}
}
