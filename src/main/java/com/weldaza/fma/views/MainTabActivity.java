package com.weldaza.fma.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.BackButtonSupportable;
import com.weldaza.fma.views.fragments.ProfileFragment;
import com.weldaza.fma.views.fragments.PromosFragment;
import com.weldaza.fma.views.fragments.ScheduleMain;

/**
 * The main screen: tabs Schedule, Promos and Profile; a tab's screens are stacked on it.
 */
public class MainTabActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	private static final int MENU_TERMS = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((Application) getApplication()).setApplicationLanguage();
		setContentView(R.layout.activity_main_tab);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_schedule).setTag(ScheduleMain.class).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_promos).setTag(PromosFragment.class).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_profile).setTag(ProfileFragment.class).setTabListener(this));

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

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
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
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_TERMS, Menu.NONE, R.string.terms_and_conditions);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (!currentFragmentHandledBack()) {
				getSupportFragmentManager().popBackStack();
			}
			return true;
		} else if (item.getItemId() == MENU_TERMS) {
			NavigationActivityHelper.startTermsAndConditionsActivity(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean currentFragmentHandledBack() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.tab_content);
		return current instanceof BackButtonSupportable && ((BackButtonSupportable) current).backButtonPressed();
	}
}
