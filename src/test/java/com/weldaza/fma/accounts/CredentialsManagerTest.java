/*
 * Checks how CredentialsManager keeps account data in shared preferences under Robolectric. The
 * gym id goes to the "FitnessPref" file and backs the gym list, a stored client with its login is
 * read back by a newly built manager, and wipeoutPrefs clears the account while an application
 * version key in "FMAPref" survives.
 */
package com.weldaza.fma.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.weldaza.fma.model.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CredentialsManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void gymIdIsWhereGcmReadsItAndGymsComeFromTheSettings() {
		CredentialsManager manager = CredentialsManager.getInstance(context);
		manager.setGymId("1");
		// Reading the raw preference pins the file name and the "gymId" key, not just the getter.
		assertEquals("1", context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE).getString("gymId", ""));
		assertEquals("1", manager.getGyms().get(0).getId());
		// The single gym built from the stored id is expected to carry the studio id -99.
		assertEquals(Integer.valueOf(-99), manager.getGyms().get(0).getStudioID());
	}

	@Test
	public void clientSurvivesANewInstanceAndWipeoutKeepsApplicationKeys() {
		CredentialsManager manager = CredentialsManager.getInstance(context);
		assertTrue(manager.isAnonymousUser());
		Client client = new Client();
		client.setId("100001");
		manager.setClient(client);
		manager.setClientUsername("jane@example.com");
		manager.setClientPassword("secret123");
		manager.setGymId("1");

		// Built with the constructor instead of getInstance, so the values asserted next have to
		// come back from storage.
		CredentialsManager restarted = new CredentialsManager(context);
		assertFalse(restarted.isAnonymousUser());
		assertEquals("100001", restarted.getClientId());
		assertEquals("jane@example.com", restarted.getClientUsername());
		assertEquals("secret123", restarted.getClientPassword());

		String versionKey = "com.weldaza.fma.APPLICATION_VERSION_NUMBER_KEY";
		// commit writes synchronously, so the key exists before wipeoutPrefs runs.
		context.getSharedPreferences("FMAPref", Context.MODE_PRIVATE).edit().putString(versionKey, "1.0.0").commit();
		restarted.wipeoutPrefs();
		assertEquals("1.0.0", context.getSharedPreferences("FMAPref", Context.MODE_PRIVATE).getString(versionKey, null));
		assertTrue(restarted.isAnonymousUser());
		assertNull(restarted.getClientPassword());
		assertNull(restarted.getGymId());
	}
}
