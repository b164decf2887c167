package com.gallavik.toolbox.spirtechmodule.utils.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one shared preferences file.
 */
public interface PrefsDataProvider {

	boolean getPrefBoolean(String key);

	boolean getPrefBoolean(String key, boolean value);

	int getPrefInt(String key);

	int getPrefInt(String key, int value);

	long getPrefLong(String key);

	long getPrefLong(String key, long value);

	String getPrefString(String key);

	String getPrefString(String key, String value);

	SharedPreferences getSharedPrefs();

	PrefsDataProvider initialize(Context context);

	void putPrefBoolean(String key, boolean value);

	void putPrefInt(String key, int value);

	void putPrefLong(String key, long value);

	void putPrefString(String key, String value);

	void removePref(String key);
}
