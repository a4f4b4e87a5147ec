/*
 * Builds three action-bar tabs whose tags hold their root fragment classes, and shows the chosen
 * tab's root in the tab_content container. Screens opened from a tab are pushed over that root
 * through the fragment back stack, and selecting another tab clears the stack first. The selected
 * tab index is saved. On recreation, restoredTab makes onTabSelected skip the one selection that
 * would add a second copy of the restored fragment. Back and Up are first offered to the current
 * fragment.
 */
package com.weldaza.fma.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.views.fragments.BackButtonSupportable;
import com.weldaza.fma.views.fragments.ProfileFragment;
import com.weldaza.fma.views.fragments.PromosFragment;
import com.weldaza.fma.views.fragments.ScheduleMain;

/**
 * The main screen: tabs Schedule, Promos and Profile; a tab's screens are stacked on it.
 */
public class MainTabActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	private static final String SELECTED_TAB = "selectedTab";
	/**
	 * Parallel to TAB_FRAGMENTS: index i gives tab i's title and its root fragment class.
	 */
	private static final int[] TAB_NAMES = { R.string.tab_schedule, R.string.tab_promos, R.string.tab_profile };
	private static final Class<?>[] TAB_FRAGMENTS = { ScheduleMain.class, PromosFragment.class, ProfileFragment.class };

	private int restoredTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((Application) getApplication()).setApplicationLanguage();
		setContentView(R.layout.activity_main_tab);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int i = 0; i < TAB_NAMES.length; i++) {
			// Added with false so no selection fires while tabs are still being added; the single
			// selection is made below.
			actionBar.addTab(actionBar.newTab().setText(TAB_NAMES[i]).setTag(TAB_FRAGMENTS[i]).setTabListener(this), false);
		}
		// Recreated: the fragment manager has restored the tab's fragments, so reselecting adds none.
		restoredTab = savedInstanceState != null ? savedInstanceState.getInt(SELECTED_TAB) : -1;
		// A fresh start has restoredTab -1, so tab 0 is selected, and since 0 differs from -1,
		// onTabSelected builds its fragment.
		actionBar.setSelectedNavigationItem(Math.max(restoredTab, 0));

		CredentialsManager credentialsManager = ((Application) getApplication()).getCredentialsManager();
		if (!credentialsManager.isAnonymousUser()) {
			GCMHelper.registerDevice(this, credentialsManager.getClientId(), false);
			sendBroadcast(new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER).setPackage(getPackageName()));
		}
	}

	/** Pushes the fragment over the current one; Back or Up comes back. */
	public void addFragmentToStack(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.tab_content, fragment).addToBackStack(null).commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_TAB, getSupportActionBar().getSelectedNavigationIndex());
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Only the first selection of the restored tab is skipped; resetting to -1 lets later
		// selections of it build a new root.
		if (tab.getPosition() == restoredTab) {
			restoredTab = -1;
			return;
		}
		// Pops every stacked screen of the tab being left, so the new root is not shown under
		// stale entries.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		ft.replace(R.id.tab_content, Fragment.instantiate(this, ((Class<?>) tab.getTag()).getName()));
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onBackPressed() {
		if (!currentFragmentHandledBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (!currentFragmentHandledBack()) {
				// On a root with an empty back stack this pop does nothing.
				getSupportFragmentManager().popBackStack();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean currentFragmentHandledBack() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.tab_content);
		// True only when the fragment implements BackButtonSupportable and reports the press as
		// consumed.
		return current instanceof BackButtonSupportable && ((BackButtonSupportable) current).backButtonPressed();
	}
}
