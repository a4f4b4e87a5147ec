package com.weldaza.fma.views.fragments.adapters.listeners;

import android.widget.ArrayAdapter;

import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;

/**
 * Told by an AsyncListAdapterProvider when its adapter is ready or its request failed.
 */
public interface AsyncListProviderListener {
	/**
	 * The provider is passed along, so one listener can serve several providers.
	 */
	void onAsyncCallSuccess(AsyncListAdapterProvider<?, ?> provider, ArrayAdapter<?> adapter);

	void onAsyncCallError(AsyncListAdapterProvider<?, ?> provider, String errorMessage);
}
