/*
 * Runs the promotions tab of the main screen against StandInServer in one test: loading three
 * promos into the gallery, stepping through them with the arrow controls, opening a promo's link,
 * showing the empty state and reporting a failed load. The fragment's gallery and controls are
 * package-visible fields, read directly from this package. selectTab() switches tabs and commits
 * the fragment transaction at once, so the fragment it returns is the one just shown.
 */
package com.weldaza.fma.views.fragments;

import static com.weldaza.fma.views.CoreTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.stub.StandInServer;
import com.weldaza.fma.views.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The Promos tab of MainTabActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PromosFragmentTest {

	@Test
	public void promosTabShowsGalleryNavigatesOpensLinksShowsEmptyAndErrors() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		CredentialsManager cm = CredentialsManager.getInstance(RuntimeEnvironment.getApplication());
		cm.setGymId("1");
		new AsyncGetGymInfoRequest("t", "1", cm).syncExecute();
		MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
		PromosFragment promos = (PromosFragment) selectTab(activity, 1);
		// The promos load asynchronously, so the counts are only checked once all three are in the
		// gallery.
		waitFor(() -> promos.mGallery.getCount() == 3);
		// The left arrow is hidden on the first promo and the right arrow on the last, and the
		// title counts from 1.
		assertNavigation(promos, "1 of 3", View.INVISIBLE, View.VISIBLE);
		promos.rightControl.performClick();
		promos.rightControl.performClick();
		assertNavigation(promos, "3 of 3", View.VISIBLE, View.INVISIBLE);
		promos.leftControl.performClick();
		assertNavigation(promos, "2 of 3", View.VISIBLE, View.VISIBLE);

		promos.mGallery.performItemClick(null, 1, 1); // no link
		assertNull(shadowOf(activity).getNextStartedActivity());
		promos.mGallery.performItemClick(null, 0, 0);
		Intent link = shadowOf(activity).getNextStartedActivity();
		// Clicking a promo that has a link starts a view intent for that address.
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://standin-fitness.example/summer", link.getDataString());

		// Calls the completion callback directly with an empty list to reach the empty state
		// without a server reply.
		promos.onGetPromosRequestComplete(new ArrayList<Promo>());
		assertEquals(View.VISIBLE, promos.emptyView.getVisibility());
		assertEquals(View.GONE, promos.mGallery.getVisibility());

		cm.setGymId("42"); // unknown to the stand-in
		// The dialog shown before the reload is kept so that the wait below does not match an
		// older connection-error dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Switching away and back brings the promos tab up again, and it then requests promos for
		// the unknown gym.
		selectTab(activity, 2);
		selectTab(activity, 1);
		String title = activity.getString(R.string.dialog_connection_error_title);
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf keeps a dialog with no title from throwing here.
			return d != before && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
	}

	private static void assertNavigation(PromosFragment promos, String title, int left, int right) {
		assertEquals(title, promos.titleControl.getText().toString());
		assertEquals(left, promos.leftControl.getVisibility());
		assertEquals(right, promos.rightControl.getVisibility());
	}

	private static Fragment selectTab(MainTabActivity activity, int tab) {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.selectTab(actionBar.getTabAt(tab));
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.tab_content);
	}
}
