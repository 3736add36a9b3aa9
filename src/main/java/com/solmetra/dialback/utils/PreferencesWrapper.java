/*
 * Thin typed access to one private preferences file named dialback. Each getter falls back to a
 * fixed default (false, empty string, 0) unless one is passed, and each put writes a single key at
 * once.
 */
package com.solmetra.dialback.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file, so that what one screen stores the others read.
 */
public class PreferencesWrapper {

	private static final String PREFS_NAME = "dialback";

	private SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously, so the value is saved before the call returns.
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
}
