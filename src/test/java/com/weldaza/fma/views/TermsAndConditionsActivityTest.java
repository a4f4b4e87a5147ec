/*
 * Opens the terms screen and checks that the WebView was loaded with the bundled HTML page. The
 * WebView is the first child of the content view; the test reads the last data passed to it and
 * searches it for a heading and a phrase.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsActivityTest extends CoreTestSupport {

	@Test
	public void showsTheBundledPage() {
		TermsAndConditionsActivity activity = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		String page = shadowOf(webView).getLastLoadData().data;
		assertTrue(page.contains("<h2>Terms and conditions</h2>\n"));
		assertTrue(page.contains("studio's schedule"));
	}
}
