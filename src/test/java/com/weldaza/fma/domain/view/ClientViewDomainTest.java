package com.weldaza.fma.domain.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.views.CoreTestSupport;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientViewDomainTest extends CoreTestSupport {

	/**
	 * A Facebook client (no username and password stored) whose site changed is revalidated through
	 * the Facebook sign-in; it cannot complete here, so the splash's domain gets the user it would give.
	 */
	@Test
	public void facebookClientIsRevalidatedOnTheSplash() throws Exception {
		// The tutorial is marked viewed so the splash goes on to the stored client.
		app.setTutorialViewed();
		Client client = new Client();
		client.setId("100003");
		// Only an ID is stored, with no username or password, which is what makes this a Facebook
		// client.
		cm.setClient(client);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> "com.facebook.LoginActivity".equals(nextStarted()));

		GraphUser user = GraphObject.Factory.create(GraphUser.class);
		user.setId("fb-100003");
		// The domain is built on the splash itself, so its success path finishes the splash and
		// starts MainTabActivity.
		new ClientViewDomain(cm, splash, splash).loginWithFacebookUserID(user);
		waitFor(splash::isFinishing);
		assertEquals("Fiona", cm.getClient().getFirstName());
		// A Facebook sign-in stores no username.
		assertNull(cm.getClientUsername());
		assertEquals(MainTabActivity.class.getName(), nextStarted());
	}
}
