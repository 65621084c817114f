/*
 * Application that stores itself in a static field in onCreate, so getDisplayMetrics can be called
 * from anywhere afterwards.
 */
package com.base.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class BaseApplication extends Application {

	private static BaseApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	public static DisplayMetrics getDisplayMetrics() {
		return app.getResources().getDisplayMetrics();
	}

	/**
	 * True only when there is an active network and it reports itself connected; having no active
	 * network gives false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

}
