/*
 * Holds one process-wide Context that static setContext stores and the shared instance hands out;
 * getContext returns null until setContext has run.
 */
package com.applib.core.util;

import android.content.Context;

public class AppContextHolder {

	private static final AppContextHolder instance = new AppContextHolder();

	private Context context;

	public static AppContextHolder getInstance() {
		return instance;
	}

	public static void setContext(Context context) {
		instance.context = context;
	}

	public Context getContext() {
		return context;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

}
