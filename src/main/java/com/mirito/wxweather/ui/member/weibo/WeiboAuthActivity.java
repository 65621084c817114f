/*
 * Base activity that runs Weibo single-sign-on authorization and stores the resulting token
 * through SessionManager. onCreate builds the WeiboAuth from the app key, the redirect address and
 * a scope list. authorize() hands that object to an SsoHandler, and onActivityResult must forward
 * results to the same handler so its listener fires. The listener saves a token that arrives
 * directly, or else exchanges an authorization code for one on a background task.
 */
package com.mirito.wxweather.ui.member.weibo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.common.lib.ui.ToastUtil;
import com.weiboapi.client.AccessToken;
import com.weiboapi.client.WeiboApi;
import com.weiboapi.client.WeiboApiException;
import com.weiboapi.client.data.SessionManager;
import com.mirito.wxweather.ui.base.BaseTitleActivity;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuthActivity extends BaseTitleActivity {

	private WeiboAuth weiboAuth;
	private SsoHandler ssoHandler;
	private AccessToken token;

	/**
	 * Must run after onCreate, which creates weiboAuth. The handler is kept in a field so
	 * onActivityResult can reach it.
	 */
	public void authorize() {
		ssoHandler = new SsoHandler(this, weiboAuth);
		ssoHandler.authorize(new AuthListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ssoHandler stays null until authorize() is called, so until then results only reach the
		// superclass.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String scopeStr = "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write";
		weiboAuth = new WeiboAuth(this, WeiboApi.APP_KEY, "http://www.app-redirect.example", scopeStr);
	}

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			String token_value = values.getString("access_token");
			String token_expires = values.getString("expires_in");
			String refresh_token = values.getString("refresh_token");

			// With no access_token, the response is taken to carry an authorization code instead.
			// TokenTask exchanges that code for a token off the main thread.
			if (token_value != null) {
				token = new AccessToken(token_value, token_expires, refresh_token);
				SessionManager.saveToken(token, WeiboAuthActivity.this);
			} else {
				String code = values.getString("code");
				new TokenTask(code).execute();
			}

		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

	}

	class TokenTask extends AsyncTask<Void, Void, AccessToken> {

		String code = null;

		public TokenTask(String code) {
			this.code = code;
		}

		@Override
		protected AccessToken doInBackground(Void... params) {
			AccessToken token = null;
			try {
				token = WeiboApi.getInstance().requestAccessToken(WeiboAuthActivity.this, code);
			} catch (WeiboApiException e) {
				e.printStackTrace();
			}
			// Null when the request threw, and onPostExecute then shows the failure toast.
			return token;
		}

		@Override
		protected void onPostExecute(AccessToken result) {
			super.onPostExecute(result);
			if (result != null) {
				SessionManager.saveToken(result, WeiboAuthActivity.this);
			} else {
				ToastUtil.show("授权失败");
			}
		}
	}
}
