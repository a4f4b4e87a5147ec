package com.weldaza.fma.domain.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the view domains: the host screen forwards its lifecycle to these methods.
 */
public class ViewDomain {

	/**
	 * Every hook does nothing by default, so subclasses override only what they need.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
