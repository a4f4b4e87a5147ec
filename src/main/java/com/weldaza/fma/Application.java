package com.weldaza.fma;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.util.StorageManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Application extends android.app.Application
{
    public static String APP_VERSION;
    public static int APP_VERSION_NUMBER;
    public static String PACKAGE_NAME = Application.class.getPackage().getName();
    public static String LOCALE;

    // Static keys for preferences.
    public static final String APPLICATION_PREFS_NAME = "FMAPref";
    private static final String APPLICATION_VERSION_NAME_KEY = "com.weldaza.fma.APPLICATION_VERSION_NUMBER_KEY";
    private static final String APPLICATION_CHECK_DATE_KEY = "com.weldaza.fma.APPLICATION_CHECK_DATE_KEY";
    private static final String APPLICATION_CHECK_CLEARNESS_KEY = "com.weldaza.fma.APPLICATION_CHECK_CLEARNESS_KEY";
    public static final String APPLICATION_RESET_NOTIFICATION_KEY = "com.weldaza.fma.APPLICATION_RESET_NOTIFICATION_KEY";
    private static final String APPLICATION_SHOW_TUTORIAL_KEY = "com.weldaza.fma.APPLICATION_SHOW_TUTORIAL_KEY";

    private CredentialsManager credentialsManager;

	@Override
	public void onCreate()
	{
		// The static fields below stay unset until this runs, so code that runs earlier sees null
		// or 0 in them (PACKAGE_NAME starts as this class's package, read by static initialisers).
		super.onCreate();
		
        // Get the package name and store it in the application.
        PACKAGE_NAME = getPackageName();

        // Get the locale and store it in the application.
        LOCALE = getResources().getConfiguration().locale.toString();
		
        // Get the version and version number and store it in the application.
        try 
        {
            // If the package lookup fails, APP_VERSION stays null and APP_VERSION_NUMBER stays 0.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            APP_VERSION = pInfo.versionName;
            APP_VERSION_NUMBER = pInfo.versionCode;
        } 
        catch (PackageManager.NameNotFoundException e) {}
        
        // Build a credentials manager.
        credentialsManager = CredentialsManager.getInstance(getApplicationContext());
        
        // Build a storage manager.
        StorageManager.buildInstance(this);
        
        // Print the key hash if in debugging mode.
        if (LogConstants.DEBUG)
        {
        	try
        	{
			    // GET_SIGNATURES is needed, otherwise info.signatures is not filled in (a host
			    // without signing info leaves it null).
			    PackageInfo info = getPackageManager().getPackageInfo(
			    		PACKAGE_NAME, 
			            PackageManager.GET_SIGNATURES);
			    for (Signature signature : info.signatures != null ? info.signatures : new Signature[0])
			    {
			        // Each signing certificate is hashed and printed in Base64, one log line per
			        // signature.
			        MessageDigest md = MessageDigest.getInstance("SHA");
			        md.update(signature.toByteArray());
			        Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			    }
			} 
			catch (PackageManager.NameNotFoundException e) {} 
			catch (NoSuchAlgorithmException e) {}
        }

		// Initialize the Flurry service.
		FlurryAgent.init(this, ApplicationConstants.FLURRY_API_KEY);
		// Uncaught exceptions are not reported to Flurry.
		FlurryAgent.setCaptureUncaughtExceptions(false);
		
		// Set the language to whatever is specified from the preferences system.
		setApplicationLanguage();
		
		// Determine if we need to wipe any data from the application preferences.
		checkForWipeOutData();

        // Creates and caches the global tracker at startup, so later calls return the same
        // instance.
        getTracker(TrackerName.GLOBAL_TRACKER);
	}

	// ***************
	// Method: setApplicationLanguage
	//      This method set the language for this application based on a 
	//      shared preference.
	//***************
	public void setApplicationLanguage() {
		// Get the locale from preferences.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String lang = prefs.getString(getString(R.string.preference_key_language), "");
		
		// Set the current locale to be what was found.
		if(LogConstants.DEBUG) Log.d(getClass().getSimpleName(), "Language selected: " + lang);
		updateLanguage(lang);
	}

	// ***************
	// Method: getCredentialsManager
	//      This method returns an instance of the credentials manager.
	//***************
	public CredentialsManager getCredentialsManager()
	{
		return credentialsManager;
	}
	
	// ***************
	// Method: hasManyStudiosWithDifferentStudioID
	//      This method return whether or not the collection of gyms
	//		has these gyms with different studio ids.
	//***************
	public boolean hasManyStudiosWithDifferentStudioID()
	{
		List<Gym> gyms = credentialsManager.getGyms();
		List<Integer> studioIDList = new ArrayList<Integer>();
		
		for(Gym gym : gyms)
		{
			// Uses equals on the boxed IDs, so equal values count once; a null ID counts as its
			// own distinct value.
			if (!studioIDList.contains(gym.getStudioID()))
			{
				studioIDList.add(gym.getStudioID());
			}
		}
		
		// True only when at least two distinct studio IDs exist. A null gym list throws here,
		// unlike hasOneGym.
		return (studioIDList.size() <= 1) ? false : true;
	}
	
	// ***************
	// Method: getGymsWithSameStudioID
	//      This method return all the gyms with a certain 
	//		studio id.
	//***************
	public List<Gym> getGymsWithSameStudioID()
	{
		List<Gym> gyms = credentialsManager.getGyms();
		List<Gym> sameStudioIDList = new ArrayList<Gym>();
		// Null when no gym matches the stored id; then no gym shares its studio ID.
		Gym selectedGym = getSelectedGym();
		
		for(Gym gym : gyms)
		{
			// Throws if a gym's studio ID is null.
			if (selectedGym != null && gym.getStudioID().equals(selectedGym.getStudioID()))
			{
				sameStudioIDList.add(gym);
			}
		}
		
		return sameStudioIDList;
	}
	
	// ***************
	// Method: getGymsWithDifferentStudioID
	//      This method return all the gyms with different 
	//		studio ids.
	//***************
	public List<Gym> getGymsWithDifferentStudioID()
	{
		List<Gym> gyms = credentialsManager.getGyms();
		List<Gym> differentStudioIDList = new ArrayList<Gym>();
		Gym selectedGym = getSelectedGym();
		
		for(Gym gym : gyms)
		{
			// Uses the same comparison as getGymsWithSameStudioID, so together the two lists split
			// every gym.
			if (selectedGym == null || !gym.getStudioID().equals(selectedGym.getStudioID()))
			{
				differentStudioIDList.add(gym);
			}
		}
		
		return differentStudioIDList;
	}
	
	// ***************
	// Method: hasOneGym
	//      Returns whether or not the list of gyms only has one studio
	//		in it.
	//***************
	public boolean hasOneGym()
	{
		List<Gym> gyms = credentialsManager.getGyms();
		return (gyms != null && gyms.size() == 1);
	}
	
	// ***************
	// Method: getSelectedGym
	//      This method finds the gym whose id matches the selected
	//		gym id and returns it.
	//***************
	public Gym getSelectedGym()
	{
		List<Gym> gyms = credentialsManager.getGyms();
		Gym selectedGym = null;
		if (gyms != null && credentialsManager.getGymId() != null)
		{
			// Find the selected gym.
			for(Gym gym : gyms)
			{
				// Returns the first gym whose id matches; later duplicates are ignored.
				if (credentialsManager.getGymId().equals(gym.getId()))
				{
					selectedGym = gym;
					break;
				}
			}
		}
		
		return selectedGym;
	}
	
	// **************
	// Method: isWebPaymentsEnabledForSelectedGym
	//		This method determines whether or not web payments is 
	//		enabled for the current gym that is selected.
	// **************
	public boolean isWebPaymentsEnabledForSelectedGym()
	{
		// Get the current gym info and if that failed return false.
		GymInfo gymInfo = (credentialsManager != null) ? credentialsManager.getGymInfo() : null;
		
		// Get the current gym settings.
		GymSettings gymSettings = (gymInfo != null) ? gymInfo.getSettings() : null;
		
		// If the web payments is set to be forced, then return true.
		return (gymSettings != null) ? gymSettings.getForceWebPayments() : false;
	}

	// **************
	// Method: getGymContact
	//		This method returns the gym contact information.
	// **************
	public Contact getGymContact()
	{
		// Calls getGymInfo twice, so both calls must give the same result.
		return (credentialsManager.getGymInfo() != null) ? credentialsManager.getGymInfo().getContact() : null;
	}

	// **************
	// Method: getFlurryParameters
	//      This method adds parameters to the flurry logger to
	//      use as a filter in the future.  Keeping it all in one
	//      centralized method.
	// **************
	public Map<String, String> getFlurryParameters()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("Package", getPackageName());
		params.put("AppName", getString(R.string.app_name));
		PackageManager manager = getPackageManager();
		String version = "1.0";
		try
		{
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// The "1.0" default is used only if the lookup throws; a null versionName replaces it
			// with null.
			version = info.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {}
		params.put("AppVersion", version);

		// Check to see if we have a site ID for the key.
		Contact gymContactInfo = getGymContact();
		if (gymContactInfo != null)
		{
			// Added only when contact info exists, so callers must treat SiteID and LocationID as
			// optional.
			params.put("SiteID", gymContactInfo.getSiteid());
			params.put("LocationID", gymContactInfo.getLocationid());
		}

		return params;
	}
	
	// **************
	// Method: showTutorialScreen
	//      This method checks the preferences to see if the tutorial flag
	//      exists or not.  If the flag does not exist or exists with true
	//      then it will show the tutorial.  If the tutorial flag exists and
	//      is false, then it will not.
	// **************
	public void showTutorialScreen()
	{
		SharedPreferences applicationPreferences = getSharedPreferences(APPLICATION_PREFS_NAME, MODE_PRIVATE);
		// A missing flag counts as true, so the tutorial shows until setTutorialViewed stores
		// false.
		boolean showTutorial = applicationPreferences.getBoolean(APPLICATION_SHOW_TUTORIAL_KEY, true);

		if (showTutorial)
		{
			NavigationActivityHelper.startTutorialActivity(this);
		}
	}

	// **************
	// Method: setTutorialViewed
	//      This method checks to see if the tutorial should be set as to having
	//      already been seen by the app user.
	// **************
	public void setTutorialViewed()
	{
		// Check the current preference status of the tutorial.
		SharedPreferences preferences = getSharedPreferences(APPLICATION_PREFS_NAME, MODE_PRIVATE);
		boolean showTutorial = preferences.getBoolean(APPLICATION_SHOW_TUTORIAL_KEY, true);

		// Writes only when the flag is still true, so repeat calls do nothing.
		if (showTutorial)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(APPLICATION_SHOW_TUTORIAL_KEY, false);
			editor.commit();
		}
	}

	// **************
	// Method: checkForWipeOutData
	//      This method checks the application version and application cleared preferences values.
	//      Using these values, the method will determine whether or not to wipe out the data if
	//      this is the first launch of a new version.
	// **************
	private void checkForWipeOutData()
	{
		boolean wipeOut = false;
		boolean resetDefaultNotificationSetting = false;
		
		// Get the fma preferences.
		SharedPreferences preferences = getSharedPreferences(APPLICATION_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
		
		// On first launch, or after this key is lost, the current version and date are recorded
		// and a wipe always follows.
		if (!preferences.getBoolean(APPLICATION_CHECK_CLEARNESS_KEY, false))
		{
			editor.putBoolean(APPLICATION_CHECK_CLEARNESS_KEY, true);
			editor.putString(APPLICATION_VERSION_NAME_KEY, getVersionName());
			editor.putLong(APPLICATION_CHECK_DATE_KEY, Calendar.getInstance().getTimeInMillis());
			editor.commit();
			wipeOut = true;
			
			// Apply the default values of the settings screen.
			PreferenceManager.setDefaultValues(this, R.xml.activity_settings, true);
		}
		else
		{
			// Get the preferences versions.
			String prefVersionNumber = preferences.getString(APPLICATION_VERSION_NAME_KEY, "");
			// A stored empty string splits into one part, so the version check below is skipped.
			String[] prefVersionArray = prefVersionNumber.split("\\.");
			String[] actualVersionArray = getVersionName().split("\\.");

			// Check to see if the user has this preference selected
			SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			boolean isNotificationEnabled = appPreferences.getBoolean(getString(R.string.preference_key_notification), false);
			
			// Needs at least three dot-separated parts in both names; otherwise no wipe and no
			// notification reset happen, and the stored version and check date are left unchanged.
			if (prefVersionArray.length > 2 && actualVersionArray.length > 2)
			{
				// Each of the first three parts must be an integer, or Integer.valueOf throws
				// NumberFormatException out of onCreate; for example "2.1.0-beta" fails on its
				// third part.
				int prefVersionControl = Integer.valueOf(prefVersionArray[0]);
				int actualVersionControl = Integer.valueOf(actualVersionArray[0]);
				
				int prefSignificantVersionControl = Integer.valueOf(prefVersionArray[1]);
				int actualSignificantVersionControl = Integer.valueOf(actualVersionArray[1]);

				int prefChangeVersionControl = Integer.valueOf(prefVersionArray[2]);
				int actualChangeVersionControl = Integer.valueOf(actualVersionArray[2]);

				// Determine the numerical value of the version of which wipe out is determined.
				wipeOut = (prefVersionControl < actualVersionControl || 
							(prefVersionControl == actualVersionControl && 
								prefSignificantVersionControl < actualSignificantVersionControl)) ? 
										true : false;
				
				// Determine whether or not we need to reset the notification for update.
				resetDefaultNotificationSetting = ((prefVersionControl == actualVersionControl && 
									        		 prefSignificantVersionControl == actualSignificantVersionControl &&
									        		 prefChangeVersionControl == actualChangeVersionControl)
									               || isNotificationEnabled) ? 
									        		   false : true;
				
				editor.putLong(APPLICATION_CHECK_DATE_KEY, Calendar.getInstance().getTimeInMillis());
				editor.putString(APPLICATION_VERSION_NAME_KEY, getVersionName());
				editor.commit();
			}
		}
		
		// Based on the wipe flag, wipe out all the old preferences.
		if (wipeOut)
	    {
			// Runs after the version has been committed, so the next launch of the same version
			// does not wipe again.
			credentialsManager.wipeoutPrefs();
	    }

		if (resetDefaultNotificationSetting)
		{
			// Only ever set to true here; this class never sets it back to false.
			editor.putBoolean(APPLICATION_RESET_NOTIFICATION_KEY, true);
			editor.commit();
		}
	}
	
    // **************
    // Method: getVersionName
    //      Returns the defined version name if it exists.  If it fails
    //      an empty string will be returned.
    // **************
    private String getVersionName()
	{
        // An empty string is returned on lookup failure; checkForWipeOutData then stores it as the
        // version and skips later comparisons.
        String version = "";
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            version = pInfo.versionName;
        } 
        catch (PackageManager.NameNotFoundException e1)
        {
            Log.e(this.getClass().getSimpleName(), "Name not found", e1);
        }

        return version;
	}

	// *****************
	// Method: updateAppLocale
	//			Set the locale for the application
	// *****************
    private void updateAppLocale(Locale locale)
    {
    	if(LogConstants.DEBUG) Log.d(getClass().getSimpleName(), "Locale selected: " + locale);
        // Changes the JVM default locale for the whole process as well as this application's
        // resources.
        Locale.setDefault(locale);
        // A fresh Configuration is passed, so only the locale field is set on the resources.
        Configuration config = new Configuration();
        config.locale = locale;
        Resources resources = getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // ****************
    // Method: updateLanguage
    //      This method updates the resources to the specified language.
    // ****************
	public void updateLanguage(String language)
	{
		// An empty or null language falls back to the system locale.
		if (language != null && !"".equals(language))
		{
			// Handle the special cases of the other locales.
			Locale locale;
			if (language.equals("zh_CN"))
			{
				 locale = Locale.SIMPLIFIED_CHINESE;
			}
			else if (language.equals("zh_TW"))
			{
				 locale = Locale.TRADITIONAL_CHINESE;
			}
			else if (language.equals("fr_CA"))
			{
				 locale = Locale.CANADA_FRENCH;
			}
			else if (language.equals("de_CH"))
			{
				 locale = new Locale("de", "CH");
			}
            else if (language.equalsIgnoreCase("pt_br"))
            {
                 locale = new Locale("pt", "BR");
            }
			else 
			{
				 // Any other value is used as a language-only code, so a code like "es_MX" becomes
				 // a language named "es_mx" with no country.
				 locale = new Locale(language);
			}

			// Call for the application locale to be updated for the selected language.
			updateAppLocale(locale);
		}
		else
		{
			// Set the application locale to be that of the system and use the device settings.
			Locale systemLocale = Resources.getSystem().getConfiguration().locale;
			updateAppLocale(systemLocale);
		}
	}
	
	// **************
	// Method: getTracker
	//		This method is used for manipulating the behavior of the Google Analytics
	//		service to track our data.
	// **************
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	public enum TrackerName
	{
	    GLOBAL_TRACKER, // Tracker used only in this app.
	}
	
	/**
	 * Synchronized because the tracker map is a plain HashMap shared across threads; each name
	 * gets at most one tracker.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) 
	{
	    if (!mTrackers.containsKey(trackerId)) 
	    {
	        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	        
            Tracker t;
	        if(LogConstants.DEBUG)
	        {
	        	// Verbose logging is enabled on the shared analytics instance, not just on this
	        	// tracker.
	        	GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
	        	
	        	// TODO: switch into different set of tracker ids to use during debug.
	        	t = analytics.newTracker(R.xml.global_tracker);
	        }
	    	else
	    	{
		        // Every branch builds the same global tracker configuration.
		        switch (trackerId)
		        {
		            case GLOBAL_TRACKER:
		            	t = analytics.newTracker(R.xml.global_tracker);
		            	break;
		            default:
		            	t = analytics.newTracker(R.xml.global_tracker);
		            	break;
		        }
	    	}
	        
	        mTrackers.put(trackerId, t);
	    }
	    
	    return mTrackers.get(trackerId);
	}
}
