/*
 * Sends the gym id to /GetGymInfo, then turns the JSON answer into a GymInfo. As part of parsing,
 * it also writes the gym id, the info and the credentials into the given CredentialsManager. All
 * three setters run on every parse, so an answer without a credentials section clears the stored
 * credentials.
 */
package com.weldaza.fma.server.api.json;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.server.AsyncSimpleJsonServerRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fetches a gym's contact, settings and source credentials, and stores them (with the gym id) in
 * CredentialsManager, where the SOAP requests read the credentials.
 */
public class AsyncGetGymInfoRequest extends AsyncSimpleJsonServerRequestTask<GymInfo> {

	private final String gymId;
	private final CredentialsManager credentialsManager;

	public AsyncGetGymInfoRequest(String tag, String gymId, CredentialsManager credentialsManager) {
		// buildParams is static because the language allows no instance method calls before super
		// returns, and the fields are assigned only after it.
		super(tag, "/GetGymInfo", buildParams(gymId));
		this.gymId = gymId;
		this.credentialsManager = credentialsManager;
	}

	private static List<NameValuePair> buildParams(String gymId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("gymId", gymId));
		return params;
	}

	@Override
	protected GymInfo parseResponse(JSONObject json) {
		GymInfo gymInfo = new GymInfo();
		JSONObject contactJson = json.optJSONObject("contact");
		// Each section is optional; when a section is absent, its field in GymInfo stays null.
		if (contactJson != null) {
			Contact contact = new Contact();
			contact.setSiteid(optString(contactJson, "siteid"));
			contact.setLocationid(optString(contactJson, "locationid"));
			contact.setTitle(optString(contactJson, "title"));
			gymInfo.setContact(contact);
		}
		JSONObject s = json.optJSONObject("settings");
		if (s != null) {
			GymSettings settings = new GymSettings();
			// optBoolean gives false for a missing key, so an absent flag means the feature is off
			// or the item is shown.
			settings.setForceWebPayments(s.optBoolean("forceWebPayments"));
			settings.setEnableCreateAccount(s.optBoolean("enableCreateAccount"));
			settings.setEnableAppointments(s.optBoolean("enableAppointments"));
			settings.setEnableMyInfoAppointments(s.optBoolean("enableMyInfoAppointments"));
			settings.setEnableClasses(s.optBoolean("enableClasses"));
			settings.setEnableWorkshops(s.optBoolean("enableWorkshops"));
			settings.setHideMyPurchases(s.optBoolean("hideMyPurchases"));
			settings.setHideMyAccount(s.optBoolean("hideMyAccount"));
			settings.setHideMyAttendance(s.optBoolean("hideMyAttendance"));
			settings.setHideIdCard(s.optBoolean("hideIdCard"));
			settings.setHideUserPhoto(s.optBoolean("hideUserPhoto"));
			settings.setAllowEditProfile(s.optBoolean("allowEditProfile"));
			settings.setSelfCheckinRadius(optInteger(s, "selfCheckinRadius"));
			settings.setSelfCheckinAlarmMin(optInteger(s, "selfCheckinAlarmMin"));
			settings.setClassesDaysAhead(optInteger(s, "classesDaysAhead"));
			settings.setLiabilityRelease(optString(s, "liabilityRelease"));
			gymInfo.setSettings(settings);
		}
		// Starts as null so that, with no credentials section, null is the value that gets stored.
		GymCredentials credentials = null;
		JSONObject credentialsJson = json.optJSONObject("credentials");
		if (credentialsJson != null) {
			credentials = new GymCredentials();
			credentials.setSourceName(optString(credentialsJson, "sourceName"));
			credentials.setPassword(optString(credentialsJson, "password"));
			credentials.setSiteId(optInteger(credentialsJson, "siteId"));
		}
		credentialsManager.setGymId(gymId);
		credentialsManager.setGymInfo(gymInfo);
		credentialsManager.setGymCredentials(credentials);
		return gymInfo;
	}

	private static String optString(JSONObject json, String key) {
		// isNull treats a missing key and JSON null alike, so both give Java null; any other
		// value, a number included, comes back as text.
		return json.isNull(key) ? null : json.optString(key);
	}

	private static Integer optInteger(JSONObject json, String key) {
		// Same null rule; other values go through optInt, so "12" gives 12 and "ten" gives 0.
		return json.isNull(key) ? null : Integer.valueOf(json.optInt(key));
	}
}
