/*
 * Wraps the private "config" preferences file: each get returns the stored value or the given
 * default, and each set writes one key.
 */
package com.solvito.tiku.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings and user state. */
public class MySharedPreferences {

	private final SharedPreferences mPrefs;

	private MySharedPreferences(Context context) {
		mPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static MySharedPreferences getMySharedPreferences(Context context) {
		// Builds a new wrapper on each call, using the application context so no activity is held.
		return new MySharedPreferences(context.getApplicationContext());
	}

	public String getValue(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void setValue(String key, String value) {
		// apply saves in the background; the next get already sees the new value.
		mPrefs.edit().putString(key, value).apply();
	}

	public int getIntValue(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void setIntValue(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}
}
