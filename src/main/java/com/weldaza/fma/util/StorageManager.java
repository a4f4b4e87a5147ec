package com.weldaza.fma.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.Serializable;

/**
 * Keeps serialized objects (ObjectSerializer) in the app's private SharedPreferences file "FMAStorage".
 */
public class StorageManager {
	private static final String TAG = StorageManager.class.getSimpleName();
	private static final String PREFS_NAME = "FMAStorage";

	private static StorageManager instance;

	private final Context context;
	private final SharedPreferences prefs;

	private StorageManager(Context context) {
		// Keeps only the application context, so an activity passed in isn't retained by the
		// singleton.
		this.context = context.getApplicationContext();
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Returns the instance for the context's application, building a new one on the first call or when that application changes. */
	public static synchronized StorageManager buildInstance(Context context) {
		// Compared by identity, so a different application object gets a fresh instance.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new StorageManager(context);
		}
		return instance;
	}

	public void putObject(String key, Serializable object) {
		try {
			// commit writes synchronously. If serialization fails, putString never runs and the
			// old value stays.
			prefs.edit().putString(key, ObjectSerializer.serialize(object)).commit();
		} catch (Exception e) {
			Log.e(TAG, "Cannot store " + key, e);
		}
	}

	public Object getObject(String key) {
		try {
			// A missing key, bad data or a class that no longer deserializes all give null.
			return ObjectSerializer.deserialize(prefs.getString(key, null));
		} catch (Exception e) {
			Log.e(TAG, "Cannot read " + key, e);
			return null;
		}
	}

	public void clear() {
		// Removes every key in the file, not just the ones this class wrote.
		prefs.edit().clear().commit();
	}
}
