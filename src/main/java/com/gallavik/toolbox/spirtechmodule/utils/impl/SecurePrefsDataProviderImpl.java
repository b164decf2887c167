package com.gallavik.toolbox.spirtechmodule.utils.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallavik.toolbox.spirtechmodule.utils.D;
import com.gallavik.toolbox.spirtechmodule.utils.factory.SafeStorage;
import com.gallavik.toolbox.spirtechmodule.utils.provider.PrefsDataProvider;
import com.gallavik.toolbox.spirtechmodule.utils.security.SecurityHelper;
import com.gallavik.toolbox.spirtechmodule.utils.security.provider.EncryptionHandler;

/**
 * Shares the "SPCHDataPrefs" file name, but every key and value goes through mEncryption. Before
 * initialize, getters return the default and putters and removePref throw NullPointerException.
 */
public class SecurePrefsDataProviderImpl implements PrefsDataProvider {

	/** The shared preferences file name */
	private static final String kPrefs = "SPCHDataPrefs";
	
	private Context mContext = null;		// application context
	private SharedPreferences mPrefs = null;
	private EncryptionHandler mEncryption = null;
	
	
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
			// Produces "1"/"0", matching what putPrefBoolean stores.
			valueReturned = (1 == Integer.parseInt(getPrefString(key, Integer.toString(value ? 1 : 0))));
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
			valueReturned = Integer.parseInt(getPrefString(key, Integer.toString(value)));
		}
		catch(Exception e) {
			// This is the only getter here that reports its failure to D.x before falling back to
			// the default.
			D.x("getPrefInt", SecurePrefsDataProviderImpl.class, e);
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
			// Reads, writes and removals all look entries up by the encrypted key. That only works
			// if encrypt gives the same output for the same input on every call.
			String encKey = mEncryption.encrypt(key);
			// "none" marks a missing entry. A stored value that is literally "none" is therefore
			// also treated as missing.
			String encValue = getSharedPrefs().getString(encKey, "none");
			if (encValue != null && !encValue.equals("none")) {
				valueReturned = mEncryption.decrypt(encValue);
			}
			// An empty or null result falls back to the default. Storing "" and reading it back
			// with default "x" returns "x", so an empty value cannot be told apart from an absent
			// one.
			if (valueReturned == null || valueReturned.equals("")) {
				valueReturned = value;
			}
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
		
		if(mContext == null) {
			mContext = context.getApplicationContext();
			mPrefs = mContext.getSharedPreferences(kPrefs,Context.MODE_PRIVATE);
			// The handler must exist before the next line, because putPrefString encrypts both key
			// and value. Swapping the two lines would throw NullPointerException.
			mEncryption = SafeStorage.createEncryptionHandler().initialize(SecurityHelper.getDevicePrivateKey());
			// The device id is written again on each first initialize of an instance, replacing
			// any earlier value.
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
		// Both key and value are stored encrypted, so the file never holds the plain key.
		editor.putString(mEncryption.encrypt(key), mEncryption.encrypt(value));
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
		editor.remove(mEncryption.encrypt(key));
		editor.apply();
	}
}
