package com.gallavik.toolbox.spirtechmodule.utils.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallavik.toolbox.spirtechmodule.utils.provider.PrefsDataProvider;
import com.gallavik.toolbox.spirtechmodule.utils.security.SecurityHelper;

/**
 * Every type is stored as a string in the "SPCHDataPrefs" file: booleans as "1"/"0", numbers in
 * decimal. Getters return the default before initialize, but putters throw NullPointerException
 * because no context is set yet.
 */
public class BasicPrefsDataProviderImpl implements PrefsDataProvider {

	/** The shared preferences file name */
	private static final String kPrefs = "SPCHDataPrefs";
	
	private Context mContext = null;		// application context
	private SharedPreferences mPrefs = null;
		
		
	/******************************************************************************************/
	/****************************** P U B L I C    M E T H O D S ****************************/
	/******************************************************************************************/
		
	/**
	 * Get a boolean shared preference value based on its key
	 * 
	 * @param key the shared preference key
	 * @return the shared preference value or false
	 */
	@Override
	public boolean getPrefBoolean(String key) {
		return getPrefBoolean(key, false);
	}
	
	/**
	 * Get a boolean shared preference value based on its key
	 * 
	 * @param key the shared preference key
	 * @param value the default value
	 * @return the shared preference value or the default value
	 */
	@Override
	public boolean getPrefBoolean(String key, boolean value) {
		boolean valueReturned = value;
		try {
			// The default is turned into "1"/"0" so that an absent key parses back to the default.
			// A stored "1" gives true and "2" gives false. A non-numeric value such as "yes" fails
			// to parse, and the default is kept.
			valueReturned = (1 == Integer.parseInt(getPrefString(key, value ? "1" :"0")));
		}
		catch(Exception e) {
			// do nothing
		}
		return valueReturned;
	}
	
	/**
	 * Get an int shared preference value based on its key
	 * 
	 * @param key the shared preference key
	 * @return the shared preference value or 0
	 */
	@Override
	public int getPrefInt(String key) {
		return getPrefInt(key, 0);
	}
	
	/**
	 * Get an int shared preference value based on its key
	 * 
	 * @param key the shared preference key
	 * @param value the default value
	 * @return the shared preference value or the default value
	 */
	@Override
	public int getPrefInt(String key, int value) {
		int valueReturned = value;
		try {
			// A value that is not numeric or is outside the int range, e.g. "3000000000", fails to
			// parse and yields the default.
			valueReturned = Integer.parseInt(getPrefString(key, Integer.toString(value)));
		}
		catch(Exception e) {
			// do nothing
		}
		return valueReturned;
	}
	
	/**
	 * Get a long shared preference value based on its key
	 * 
	 * @param key the shared preference key
	 * @return the shared preference value or 0
	 */
	@Override
	public long getPrefLong(String key) {
		return getPrefLong(key, 0);
	}
	
	/**
	 * Get a long shared preference value based on its key
	 * 
	 * @param key the shared preference key
	 * @param value the default value
	 * @return the shared preference value or the default value
	 */
	@Override
	public long getPrefLong(String key, long value) {
		long valueReturned = value;
		try {
			valueReturned = Long.parseLong(getPrefString(key, Long.toString(value)));
		}
		catch(Exception e) {
			// do nothing
		}
		return valueReturned;
	}
	
	/**
	 * Get a string shared preference value based on its key
	 * 
	 * @param key the shared preference key
	 * @return the shared preference value or an empty string
	 */
	@Override
	public String getPrefString(String key) {
		return getPrefString(key, "");
	}

	/**
	 * Get a string shared preference value based on its key
	 * 
	 * @param key the shared preference key
	 * @param value the default value
	 * @return the shared preference value or the default value
	 */
	@Override
	public String getPrefString(String key, String value) {
		String valueReturned = value;
		try {
			// getString throws ClassCastException if the key holds a non-string value. That
			// exception, and the NullPointerException seen before initialize, are swallowed, and
			// the default is returned.
			valueReturned = getSharedPrefs().getString(key, value);
		}
		catch(Exception e) {
			// do nothing
		}
		return valueReturned;
	}

	/**
	 * Obtain the Application context's shared preferences
	 * 
	 * @return the shared preferences
	 */
	@Override
	public SharedPreferences getSharedPrefs() {
		// The file can only be opened after initialize has set mContext.
		if(mPrefs == null)
			mPrefs = mContext.getSharedPreferences(kPrefs,Context.MODE_PRIVATE);
		return mPrefs;
	}
	
	/**
	 * Initialize the provider for the specified Context. Must be called before any use of the provider.
	 * 
	 * @param context the application Context
	 */
	@Override
	public PrefsDataProvider initialize(Context context) {
		
		// Only the first call has any effect. Later calls, even with a different context, return
		// this unchanged.
		if(mContext == null) {
			// Keeps the application context rather than the caller's, so an Activity passed in is
			// not retained.
			mContext = context.getApplicationContext();
			mPrefs = mContext.getSharedPreferences(kPrefs,Context.MODE_PRIVATE);
			putPrefString(SecurityHelper.kUniqueDeviceId, SecurityHelper.getDeviceUniqueId());  // init unique id
		}
		return this;
	}
	
	/**
	 * Add a boolean shared preference value based on its key
	 * 
	 * @param key the shared preference key
	 * @param value the value
	 */
	@Override
	public void putPrefBoolean(String key, boolean value) {
		putPrefString(key, value ? "1" : "0");
	}
	
	/**
	 * Add an int shared preference value based on its key
	 * 
	 * @param key the shared preference key
	 * @param value the value
	 */
	@Override
	public void putPrefInt(String key, int value) {
		putPrefString(key, Integer.toString(value));
	}
	
	/**
	 * Add a long shared preference value based on its key
	 * 
	 * @param key the shared preference key
	 * @param value the value
	 */
	@Override
	public void putPrefLong(String key, long value) {
		putPrefString(key, Long.toString(value));
	}
	
	/**
	 * Add a string shared preference value based on its key
	 * 
	 * @param key the shared preference key
	 * @param value the value
	 */
	@Override
	public void putPrefString(String key, String value) {
		SharedPreferences.Editor editor = getSharedPrefs().edit();
		editor.putString(key, value);
		// apply makes the value visible to reads in this process at once, but writes it to disk in
		// the background.
		editor.apply();
	}

	/**
	 * Remove a preference based on its key
	 * 
	 * @param key the shared preference key
	 */
	@Override
	public void removePref(String key) {
		SharedPreferences.Editor editor = getSharedPrefs().edit();
		editor.remove(key);
		editor.apply();
	}
}
