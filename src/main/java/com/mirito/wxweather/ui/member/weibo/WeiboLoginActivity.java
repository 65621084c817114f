/*
 * Activity that shows the Weibo authorize page in a WebView and turns the redirect carrying an
 * authorization code into a saved access token. The page address comes from the "URL" extra. The
 * WebViewClient watches both page starts and link clicks for the redirect address and pulls the
 * code out with parseUrl. It then runs AccessTask, which requests the token off the main thread,
 * saves it through SessionManager and finishes the activity whether or not it succeeded.
 */
package com.mirito.wxweather.ui.member.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.common.lib.log.Logger;
import com.common.lib.ui.ToastUtil;
import com.weiboapi.client.AccessToken;
import com.weiboapi.client.WeiboApi;
import com.weiboapi.client.WeiboApiException;
import com.weiboapi.client.data.SessionManager;
import com.mirito.wxweather.R;
import com.mirito.wxweather.ui.base.BaseTitleActivity;

import java.net.URL;
import java.net.URLDecoder;

/**
 * 登陆的activity，使用了webview的方式
 * 
 */
public class WeiboLoginActivity extends BaseTitleActivity {

	private final String tag = getClass().getSimpleName();

	private WebView webView = null;

	private RelativeLayout progressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_login);
		setTitleText("新浪微博");

		progressLayout = (RelativeLayout) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		Bundle bundle = getIntent().getExtras();
		final String url = bundle.getString("URL");

		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressLayout.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The redirect is checked here as well as in shouldOverrideUrlLoading. stopLoading
				// keeps the WebView from fetching the redirect page itself.
				try {
					if (url.startsWith("http://www.app-redirect.example")
							&& url.contains("code")) {
						String code = getCode(url);
						new AccessTask(code).execute();
						view.stopLoading();
					}
				} catch (Exception e) {
					Logger.log(tag, e.getMessage(), e);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					if (url.startsWith("http://www.app-redirect.example")
							&& url.contains("code")) {

						String code = getCode(url);
						new AccessTask(code).execute();
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					}
				} catch (Exception e) {
					Logger.log(tag, e.getMessage(), e);
				}
				// Always returns true, so the WebView never follows a link itself: the redirect
				// starts AccessTask, and any other link opens in an external viewer.
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back walks the WebView history first; once there is none, the session is logged out
		// before the login screen closes.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				SessionManager.logout(this);
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private String getCode(String url) {
		return parseUrl(url).getString("code");
	}

	/**
	 * Every occurrence of weiboconnect becomes http so java.net.URL can parse the address.
	 * Fragment parameters are merged after query parameters, so ?code=a#code=b gives code b. Any
	 * parse failure yields an empty Bundle, and getCode then returns null.
	 */
	public static Bundle parseUrl(String url) {
		url = url.replace("weiboconnect", "http");
		try {
			URL u = new URL(url);
			Bundle b = parseParams(u.getQuery());
			b.putAll(parseParams(u.getRef()));
			return b;
		} catch (Exception e) {
			return new Bundle();
		}
	}

	public static Bundle parseParams(String query) {
		Bundle b = new Bundle();
		if (query != null) {
			// Splits on & and then on =, decoding both halves; a repeated key keeps its last
			// value, so a=1&a=2 gives a=2.
			String parameters[] = query.split("&");
			for (String parameter : parameters) {
				String keyValue[] = parameter.split("=");
				b.putString(URLDecoder.decode(keyValue[0]), URLDecoder.decode(keyValue[1]));
			}
		}
		return b;
	}

	class AccessTask extends AsyncTask<Void, Void, AccessToken> {

		String code = null;

		public AccessTask(String code) {
			this.code = code;
		}

		@Override
		protected AccessToken doInBackground(Void... params) {
			AccessToken token = null;
			try {
				token = WeiboApi.getInstance().requestAccessToken(
						WeiboLoginActivity.this, code);
			} catch (WeiboApiException e) {
				Logger.debug("dev",
						"AccessTask StatusCode:" + e.getStatusCode());
				Logger.debug("dev", "AccessTask:" + e);
			}
			return token;
		}

		@Override
		protected void onPostExecute(AccessToken result) {
			super.onPostExecute(result);
			if (result != null) {
				SessionManager.saveToken(result, WeiboLoginActivity.this);
			} else {
				ToastUtil.show("授权失败");
			}
			// Finishing in both branches returns the user to the caller, which sees the token only
			// through SessionManager.
			WeiboLoginActivity.this.finish();
		}
	}
}
