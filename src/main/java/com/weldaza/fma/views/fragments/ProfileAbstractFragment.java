package com.weldaza.fma.views.fragments;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;

/**
 * Base of the screens stacked over the profile tab: shows Up and calls initialSetup on each
 * resume once a client is stored.
 */
public abstract class ProfileAbstractFragment extends SherlockFragment {

	/**
	 * Fills the views. It runs on every resume, so it must cope with being called again.
	 */
	public abstract void initialSetup();

	public Application getFMAApplication() {
		return (Application) getActivity().getApplication();
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// An anonymous user sees the bare layout, so initialSetup can count on a stored client.
		if (!getFMAApplication().getCredentialsManager().isAnonymousUser()) {
			initialSetup();
		}
	}
}
