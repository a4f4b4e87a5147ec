package com.weldaza.fma.model.views;

import com.joanzapata.android.iconify.Iconify;

/**
 * One row of the profile's action list: its label, its drawable and an optional icon-font glyph.
 */
public class ProfileAction {

	/**
	 * An unset resource id reads 0, which is never a valid Android resource id.
	 */
	private int nameStringResource;
	private int iconResource;
	/**
	 * Null when the row has no icon-font glyph.
	 */
	private Iconify.IconValue iconAwesome;

	public int getNameStringResource() {
		return nameStringResource;
	}

	public void setNameStringResource(int nameStringResource) {
		this.nameStringResource = nameStringResource;
	}

	public int getIconResource() {
		return iconResource;
	}

	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}

	public Iconify.IconValue getIconAwesome() {
		return iconAwesome;
	}

	public void setIconAwesome(Iconify.IconValue iconAwesome) {
		this.iconAwesome = iconAwesome;
	}
}
