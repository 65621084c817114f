/*
 * Reads and writes booleans in the app's default shared preferences.
 */
package com.base.app.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtil {

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes synchronously before returning, so a getBoolean right after sees the new
		// value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

}
