/*
 * Activity that shows a Weibo mobile profile page in a CommonWebView and turns repost and comment
 * links on that page into native WeiboWriteActivity screens. A link is intercepted when its path
 * contains repost or comment and its query has an id. A logged-in user then goes to the write
 * screen; otherwise startLogin opens WeiboLoginActivity with the authorize URL. A settings button
 * in the title bar opens an empty write screen the same way, and the WebView follows the
 * activity's pause, resume and destroy.
 */
package com.mirito.wxweather.ui.member.weibo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.common.lib.log.Logger;
import com.weiboapi.client.WeiboApi;
import com.weiboapi.client.data.SessionManager;
import com.weiboapi.client.data.StatusModel;
import com.weiboapi.client.data.UserInfo;
import com.mirito.wxweather.R;
import com.mirito.wxweather.ui.base.BaseTitleActivity;
import com.mirito.wxweather.view.CommonWebView;

/**
 * 微博的wap界面使用了webview方式
 * 
 */
public class WeiboWebViewActivity extends BaseTitleActivity {

	private CommonWebView webView;

	private void initWebView() {
		webView = (CommonWebView) findViewById(R.id.webview);
		webView.setWebViewClient(new CommonWebView.CommonWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.log("dev", "url:" + url);

				if (!TextUtils.isEmpty(url)) {
					Uri uri = Uri.parse(url);
					String path = uri.getPath();
					// Opaque URIs such as mailto: have no query to read, so isHierarchical guards
					// the getQueryParameter call.
					String statusId = uri.isHierarchical() ? uri.getQueryParameter("id") : null;
					if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(statusId)) {
						// repost is tested before comment, so a path containing both is treated as
						// a repost.
						if (path.contains("repost")) {
							Logger.log("dev", "转发id:" + statusId);
							if (isLoggedIn()) {
								UserInfo user = new UserInfo();
								user.setName("示例账号");
								// The status is built here with a retweet id of -1, so
								// WeiboWriteActivity reposts statusId itself and prefills the edit
								// box with the fixed text set here.
								StatusModel status = new StatusModel();
								status.setUser(user);
								status.setId(Long.valueOf(statusId));
								status.setRetweetId(-1L);
								status.setText("我就看看，不说话。");

								Intent intent = new Intent(
										WeiboWebViewActivity.this,
										WeiboWriteActivity.class);
								intent.putExtra("STATUS", status);
								intent.putExtra("OPERATION", 1);
								startActivity(intent);
							} else {
								startLogin();
							}
							return true;
						} else if (path.contains("comment")) {
							Logger.log("dev", "评论id:" + statusId);
							if (isLoggedIn()) {
								Intent intent = new Intent(
										WeiboWebViewActivity.this,
										WeiboWriteActivity.class);
								intent.putExtra("STATUS_ID",
										Long.valueOf(statusId));
								intent.putExtra("OPERATION", 3);
								startActivity(intent);
							} else {
								startLogin();
							}
							return true;
						}
					}
				}

				// Links that are not intercepted are left to the default handling of
				// CommonWebViewClient.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		findViewById(R.id.webbrowser_bottom_bar).setVisibility(View.GONE);
		ImageButton button = getSettingsButton();
		button.setVisibility(View.VISIBLE);
		button.setImageResource(R.drawable.ic_weibo_write);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLoggedIn()) {
					Intent intent = new Intent(WeiboWebViewActivity.this,
							WeiboWriteActivity.class);
					startActivity(intent);
				} else {
					startLogin();
				}
			}
		});
	}

	private boolean isLoggedIn() {
		return SessionManager.isLoggedIn(this);
	}

	/**
	 * Builds the same code-response authorize URL as WeiboLauncher.startLogin.
	 */
	private void startLogin() {
		String url = WeiboApi.AUTHORIZE_URL + "?display=" + "mobile"
				+ "&client_id=" + WeiboApi.APP_KEY + "&redirect_uri="
				+ "http://www.app-redirect.example" + "&response_type=code";
		Intent intent = new Intent(this, WeiboLoginActivity.class);
		intent.putExtra("URL", url);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history before leaving the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setTitleText(getString(R.string.weibo_title));
		initWebView();
		// initWebView must run first, because it assigns webView and its client before the first
		// load.
		webView.loadUrl("http://m.weibo.cn/u/1234567890");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each WebView call is wrapped so that a failure is only logged and does not interrupt the
		// lifecycle callback.
		try {
			if (webView != null) {
				webView.destroy();
			}
		} catch (Exception e) {
			Logger.log("dev", "", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (webView != null) {
				webView.onPause();
			}
		} catch (Exception e) {
			Logger.log("dev", "", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (webView != null) {
				webView.onResume();
			}
		} catch (Exception e) {
			Logger.log("dev", "", e);
		}
	}

}
