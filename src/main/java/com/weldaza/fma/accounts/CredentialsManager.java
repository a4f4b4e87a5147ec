package com.weldaza.fma.accounts;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.util.PropertiesUtils;
import com.weldaza.fma.util.StorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One per process: what the app knows about the selected gym and the logged-in client, kept across
 * restarts in StorageManager. The gym id is also kept in "FitnessPref"/"gymId", where GCMHelper reads it.
 */
public class CredentialsManager {
	/**
	 * GCMHelper reads the gym id under this file and key, so renaming either one cuts it off from
	 * the id.
	 */
	private static final String GYM_PREFS_NAME = "FitnessPref";
	private static final String GYM_ID_KEY = "gymId";

	private static CredentialsManager instance;

	private final Context context;
	private final StorageManager storage;
	private final SharedPreferences gymPrefs;

	CredentialsManager(Context context) {
		// Only the application context is kept, because the instance lives in a static field and
		// must not hold on to an activity.
		this.context = context.getApplicationContext();
		storage = StorageManager.buildInstance(context);
		gymPrefs = context.getApplicationContext().getSharedPreferences(GYM_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** One instance per application (a test's new application gets a new one). */
	public static synchronized CredentialsManager getInstance(Context context) {
		// A call with a different application context rebuilds the instance; calls with the same
		// one share the first instance.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new CredentialsManager(context);
		}
		return instance;
	}

	/** The gyms of the settings: fma.gyms lists their ids, fma.gym.ID.studio_id their studio. */
	public List<Gym> getGyms() {
		List<Gym> gyms = new ArrayList<Gym>();
		for (String id : PropertiesUtils.getListProperty("fma.gyms")) {
			Gym gym = new Gym();
			gym.setId(id);
			String studioId = PropertiesUtils.getProperty("fma.gym." + id + ".studio_id");
			// An empty studio_id gives a gym with a null studio. A value that is not a number
			// makes Integer.valueOf throw NumberFormatException.
			gym.setStudioID(studioId.length() == 0 ? null : Integer.valueOf(studioId));
			gyms.add(gym);
		}
		return gyms;
	}

	public String getGymId() {
		return gymPrefs.getString(GYM_ID_KEY, null);
	}

	public void setGymId(String gymId) {
		// commit() writes before it returns, so a reader of "FitnessPref" sees the new id as soon
		// as this call ends.
		gymPrefs.edit().putString(GYM_ID_KEY, gymId).commit();
	}

	public GymInfo getGymInfo() {
		return (GymInfo) storage.getObject("gymInfo");
	}

	public void setGymInfo(GymInfo gymInfo) {
		storage.putObject("gymInfo", gymInfo);
	}

	public GymCredentials getGymCredentials() {
		return (GymCredentials) storage.getObject("gymCredentials");
	}

	public void setGymCredentials(GymCredentials gymCredentials) {
		storage.putObject("gymCredentials", gymCredentials);
	}

	public Client getClient() {
		return (Client) storage.getObject("client");
	}

	public void setClient(Client client) {
		storage.putObject("client", client);
	}

	public String getClientId() {
		Client client = getClient();
		return client != null ? client.getId() : null;
	}

	/**
	 * Only the stored Client counts. A username and password left in storage do not make the user
	 * logged in.
	 */
	public boolean isAnonymousUser() {
		return getClient() == null;
	}

	public String getClientUsername() {
		return (String) storage.getObject("clientUsername");
	}

	public void setClientUsername(String username) {
		storage.putObject("clientUsername", username);
	}

	public String getClientPassword() {
		return (String) storage.getObject("clientPassword");
	}

	public void setClientPassword(String password) {
		storage.putObject("clientPassword", password);
	}

	/** Geofence check-in reminders run once the gym settings are loaded, unless they set the check-in radius to 0. */
	public boolean isGeofenceEnabled() {
		GymInfo gymInfo = getGymInfo();
		// A null radius counts as enabled, because equals just returns false. For example, null
		// gives true, 0 gives false and 50 gives true.
		return gymInfo != null && gymInfo.getSettings() != null && !Integer.valueOf(0).equals(gymInfo.getSettings().getSelfCheckinRadius());
	}

	/**
	 * Only setLocations writes this key in this class, so the cast holds for values stored here.
	 */
	@SuppressWarnings("unchecked")
	public List<Location> getLocations() {
		return (List<Location>) storage.getObject("locations");
	}

	public void setLocations(List<Location> locations) {
		// An ArrayList copy is stored rather than the caller's list. ArrayList is Serializable
		// whatever List type the caller passes, and later changes to the caller's list don't reach
		// it.
		storage.putObject("locations", locations == null ? null : new ArrayList<Location>(locations));
	}

	public LocationMBOSettings getMBOSettings() {
		return (LocationMBOSettings) storage.getObject("mboSettings");
	}

	public void setMBOSettings(LocationMBOSettings settings) {
		storage.putObject("mboSettings", settings);
	}

	@SuppressWarnings("unchecked")
	public List<MBOTab> getScheduleTabs() {
		return (List<MBOTab>) storage.getObject("scheduleTabs");
	}

	public void setScheduleTabs(List<MBOTab> tabs) {
		storage.putObject("scheduleTabs", tabs == null ? null : new ArrayList<MBOTab>(tabs));
	}

	public void setClientAlerts(ArrayList<ClientAlert> clientAlerts) {
		storage.putObject("clientAlerts", clientAlerts);
	}

	/** Clears the stored client and studio data; Application's keys in "FMAPref" are another file and stay. */
	public void wipeoutPrefs() {
		storage.clear();
		// The gym id is cleared as well, so getGymId returns null afterwards.
		gymPrefs.edit().clear().commit();
	}
}
