package com.weldaza.fma.views.fragments;

/**
 * Use the BackButtonSupportable interface in order to intercept Back button
 * actions. override the backButtonPressed method to intercept the event.
 */
public interface BackButtonSupportable {
	/**
	 * Returns true when the event has been handled.
	 */
	public boolean backButtonPressed();
}
