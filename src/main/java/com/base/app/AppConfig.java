/*
 * Works out the app's storage root and its image subfolder.
 */
package com.base.app;

import android.os.Environment;

import com.applib.core.util.AppContextHolder;

import java.io.File;

public class AppConfig {

	private static boolean debugMode;
	private static String rootPath;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Uses external storage when it is mounted and otherwise the internal files dir. The internal
	 * fallback needs AppContextHolder.setContext to have run. For name "wx" the root is ".../wx/"
	 * and the image dir is ".../wx/image/".
	 */
	public static void setAppDir(String name) {
		File parent;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			parent = Environment.getExternalStorageDirectory();
		} else {
			parent = AppContextHolder.getInstance().getContext().getFilesDir();
		}
		rootPath = new File(parent, name).getPath() + "/";
	}

	public static String getRootPath() {
		// Null until setAppDir runs, in which case getImageDir gives "nullimage/".
		return rootPath;
	}

	public static String getImageDir() {
		return rootPath + "image/";
	}

}
