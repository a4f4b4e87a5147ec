/*
 * Shared base and helpers for Robolectric screen tests: each test starts on a reset StandInServer
 * with no client stored and gym "1"; waitFor polls a condition while draining the main looper, and
 * the other helpers read dialogs and started activities from Robolectric shadows.
 */
package com.weldaza.fma.views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.stub.StandInServer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Shared set-up of the account screen tests: a fresh stand-in, no client stored. */
public abstract class CoreTestSupport {

	protected Application app;
	protected CredentialsManager cm;

	@Before
	public void setUpServer() {
		StandInServer.start();
		StandInServer.reset();
		app = (Application) RuntimeEnvironment.getApplication();
		cm = app.getCredentialsManager();
		cm.wipeoutPrefs();
		cm.setClient(null);
		cm.setClientUsername(null);
		cm.setClientPassword(null);
		// wipeoutPrefs clears the gym id, so it is set again last.
		cm.setGymId("1");
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 600 rounds with 30 ms sleeps give roughly 18 seconds before timing out.
		for (int i = 0; i < 600; i++) {
			// Idling first runs main-thread callbacks that background work posted before the
			// condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(30);
		}
		throw new AssertionError("timed out");
	}

	protected static void waitForRequests() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// True when the latest dialog is not a progress dialog, including when none was
				// shown since null fails instanceof, or when it has been dismissed.
				return !(d instanceof ProgressDialog) || !d.isShowing();
			}
		});
	}

	protected static String latestMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	protected String nextStarted() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Each call takes the next intent off the started-activity queue; null when none is left.
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
