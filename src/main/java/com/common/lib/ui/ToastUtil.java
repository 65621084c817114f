/*
 * Shows short toasts.
 */
package com.common.lib.ui;

import android.content.Context;
import android.widget.Toast;

import com.applib.core.util.AppContextHolder;

public class ToastUtil {

	/**
	 * Takes its context from AppContextHolder, so setContext must have run before this overload is
	 * used.
	 */
	public static void show(String text) {
		show(AppContextHolder.getInstance().getContext(), text);
	}

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

}
