package com.weldaza.fma.views.fragments;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.weldaza.fma.Application;

/**
 * List form of ProfileAbstractFragment: shows Up and calls initialSetup on each resume once a
 * client is stored.
 */
public abstract class ProfileAbstractListFragment extends SherlockListFragment {

	/**
	 * Fills the list. It runs on every resume, so it must cope with being called again.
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
		// An anonymous user sees the bare list, so initialSetup can count on a stored client.
		if (!getFMAApplication().getCredentialsManager().isAnonymousUser()) {
			initialSetup();
		}
	}
}
