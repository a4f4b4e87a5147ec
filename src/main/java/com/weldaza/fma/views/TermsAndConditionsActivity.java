package com.weldaza.fma.views;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shows the bundled terms and conditions page full screen in a WebView and reports the screen's
 * start and stop to Flurry.
 */
public class TermsAndConditionsActivity extends SherlockActivity {

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, ApplicationConstants.FLURRY_API_KEY);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((Application) getApplication()).setApplicationLanguage();

		// Show content on Webview
		WebView wv = new WebView(this);
		wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(wv);
		// reference a Resource
		InputStream html = this.getResources().openRawResource(R.raw.terms_condition);
		// and put it as Data in the webView
		wv.loadData(getStringFromInputStream(html), "text/html", "latin1");
	}

	// convert InputStream to String
	private static String getStringFromInputStream(InputStream inputStream) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			br = new BufferedReader(new InputStreamReader(inputStream));
			// readLine drops line breaks, so each line is joined with one; a read error keeps the
			// text read so far and returns it.
			while ((line = br.readLine()) != null) {
				sb.append(line).append('\n');
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();

	}

}
