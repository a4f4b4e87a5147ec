/*
 * Sends the gym id to /promos and builds one Promo for each entry of the answer's promos array,
 * keeping the array's order.
 */
package com.weldaza.fma.server.api.json;

import com.weldaza.fma.model.Promo;
import com.weldaza.fma.server.AsyncSimpleJsonServerRequestTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests the promos of a gym: {"promos": [{"url", "link", "flurryIdentifier"}, ...]}.
 */
public class AsyncGetPromosRequest extends AsyncSimpleJsonServerRequestTask<List<Promo>> {

	public AsyncGetPromosRequest(String tag, String gymId) {
		// The singleton list is copied into an ArrayList, so the parameter list passed to the base
		// class can be modified.
		super(tag, "/promos", new ArrayList<NameValuePair>(Collections.singletonList(new BasicNameValuePair("gymId", gymId))));
	}

	@Override
	protected List<Promo> parseResponse(JSONObject jsonContent) {
		List<Promo> promos = new ArrayList<Promo>();
		JSONArray items = jsonContent.optJSONArray("promos");
		// The null check sits in the loop condition, so a missing promos array gives an empty list
		// rather than an error.
		for (int i = 0; items != null && i < items.length(); i++) {
			// optJSONObject gives null for an entry that is not an object, and getString then
			// throws NullPointerException on it.
			JSONObject item = items.optJSONObject(i);
			Promo promo = new Promo();
			promo.setUrl(getString(item, "url"));
			promo.setLink(getString(item, "link"));
			promo.setFlurryIdentifier(getString(item, "flurryIdentifier"));
			promos.add(promo);
		}
		return promos;
	}

	/** JSON null or a missing key gives null (optString would give "null"). */
	private static String getString(JSONObject item, String key) {
		return item.isNull(key) ? null : item.optString(key);
	}
}
