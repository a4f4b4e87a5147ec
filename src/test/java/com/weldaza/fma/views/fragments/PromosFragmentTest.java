package com.weldaza.fma.views.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.geofence.GeofenceJobsTest;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PromosFragmentTest {

	@Test
	public void galleryShowsPromosNavigatesOpensLinksShowsEmptyAndErrors() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		CredentialsManager cm = CredentialsManager.getInstance(RuntimeEnvironment.getApplication());
		cm.setGymId("1");
		SherlockFragmentActivity activity = Robolectric.setupActivity(SherlockFragmentActivity.class);
		PromosFragment promos = show(activity);
		GeofenceJobsTest.await(() -> promos.mGallery.getCount() == 3);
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
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertNotNull(link.getData());

		promos.onGetPromosRequestComplete(new ArrayList<Promo>());
		assertEquals(View.VISIBLE, promos.emptyView.getVisibility());
		assertEquals(View.GONE, promos.mGallery.getVisibility());

		cm.setGymId("42"); // unknown to the stand-in
		show(activity);
		GeofenceJobsTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	private static void assertNavigation(PromosFragment promos, String title, int left, int right) {
		assertEquals(title, promos.titleControl.getText().toString());
		assertEquals(left, promos.leftControl.getVisibility());
		assertEquals(right, promos.rightControl.getVisibility());
	}

	private static PromosFragment show(SherlockFragmentActivity activity) {
		PromosFragment promos = new PromosFragment();
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, promos).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return promos;
	}
}
