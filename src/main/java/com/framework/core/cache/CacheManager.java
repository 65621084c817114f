/*
 * Java-serializes one object into a file named by key in the app's internal files dir and reads it
 * back. Every failure collapses into false or null, so a missing file, an unreadable file and a
 * wrong class all look the same to callers.
 */
package com.framework.core.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheManager {

	public static boolean saveObject(Context context, Object obj, String key) {
		try {
			// The key is the file name, so saving under the same key replaces the earlier object.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)));
			try {
				out.writeObject(obj);
			} finally {
				// Closes the stream even when writeObject throws, before the outer catch turns
				// that into false.
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static Object readObject(Context context, String key) {
		File file = new File(context.getFilesDir(), key);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

}
