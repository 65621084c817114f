// Stand-in for the microblog API client's SessionManager (the client can't be had here): keeps the access token in
// SharedPreferences and hands it to WeiboApi, which needs it for writing.
package com.weiboapi.client.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.weiboapi.client.AccessToken;
import com.weiboapi.client.WeiboApi;

public class SessionManager {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("weibo_session", Context.MODE_PRIVATE);
	}

	public static void saveToken(AccessToken token, Context context) {
		preferences(context).edit().putString("access_token", token.getToken())
				.putString("expires_in", token.getExpiresIn())
				.putString("refresh_token", token.getRefreshToken()).commit();
		WeiboApi.getInstance().setAccessToken(token);
	}

	// A token stored before the app last started is handed to WeiboApi here.
	public static boolean isLoggedIn(Context context) {
		SharedPreferences preferences = preferences(context);
		String token = preferences.getString("access_token", null);
		if (token == null) {
			return false;
		}
		WeiboApi.getInstance().setAccessToken(new AccessToken(token, preferences.getString("expires_in", null),
				preferences.getString("refresh_token", null)));
		return true;
	}

	public static void logout(Context context) {
		preferences(context).edit().clear().commit();
		WeiboApi.getInstance().setAccessToken(null);
	}
}
