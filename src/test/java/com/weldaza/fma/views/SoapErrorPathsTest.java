/*
 * Calls the login request directly, with no screen involved. With gym credentials and gym info
 * cleared, the request still succeeds and leaves credentials stored. A wrong password surfaces as
 * an ApplicationException that holds the server's error code and message, and fail() covers the
 * case where no exception is thrown.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoapErrorPathsTest extends CoreTestSupport {

	@Test
	public void missingCredentialsFetchTheGymInfoAndAFailureCarriesItsCode() throws Exception {
		cm.setGymCredentials(null);
		cm.setGymInfo(null);
		assertEquals("100001", new AsyncValidateLoginRequest("t", cm, "jane@example.com", "secret123").syncExecute()
				.getClient().getId());
		assertNotNull(cm.getGymCredentials());
		try {
			new AsyncValidateLoginRequest("t", cm, "jane@example.com", "wrong").syncExecute();
			fail();
		} catch (ApplicationException e) {
			assertEquals("MindBody.FailedAction", e.getErrorCode());
			assertEquals("Invalid username or password.", e.getErrorMessage());
		}
	}
}
