// Stand-in for the microblog SDK's SsoHandler (a sign-in service; can't be had here): with no microblog app to
// sign in through, authorize() grants at once, posting to the listener on the main thread a Bundle with a new
// authorization code ("code") for the client to exchange for a token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	private final WeiboAuth auth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.auth = auth;
	}

	/**
	 * onCancel and onWeiboException are never called, and the random code always passes
	 * WeiboApi.requestAccessToken.
	 */
	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("code", UUID.randomUUID().toString());
				listener.onComplete(values);
			}
		});
	}

	// No activity is started for a result here, so none comes back.
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
