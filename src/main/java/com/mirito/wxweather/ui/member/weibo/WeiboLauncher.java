/*
 * Static helpers that open the Weibo login, comment and repost screens by building intents with
 * the extras that WeiboLoginActivity and WeiboWriteActivity read in onCreate.
 */
package com.mirito.wxweather.ui.member.weibo;

import android.content.Context;
import android.content.Intent;

import com.weiboapi.client.WeiboApi;
import com.weiboapi.client.data.StatusModel;

/**
 * 启动微博相关操作
 * 
 */
public class WeiboLauncher {
	/**
	 * 只能以Activity的Context来启动
	 * @param context Activity
	 */
	public static void startLogin(Context context) {

		WeiboApi.getInstance();
		// The authorize URL asks for a code response, so WeiboLoginActivity has to catch the
		// redirect and exchange the code itself.
		String url = WeiboApi.AUTHORIZE_URL + "?display=" + "mobile" + "&client_id="
				+ WeiboApi.APP_KEY + "&redirect_uri=" + "http://www.app-redirect.example"
				+ "&response_type=code";
		Intent intent = new Intent();
		intent.setClass(context, WeiboLoginActivity.class);
		intent.putExtra("URL", url);
		context.startActivity(intent);
	}

	public static void startComment(Context context, StatusModel status) {
		Intent intent = new Intent(context, WeiboWriteActivity.class);
		intent.putExtra("STATUS_ID", status.getId());
		// OPERATION 3 makes WeiboWriteActivity read STATUS_ID and send a comment, while a repost
		// passes the whole status with OPERATION 1.
		intent.putExtra("OPERATION", 3);
		context.startActivity(intent);
	}

	public static void startRepost(Context context, StatusModel status) {
		Intent intent = new Intent(context, WeiboWriteActivity.class);
		intent.putExtra("STATUS", status);
		intent.putExtra("OPERATION", 1);
		intent.putExtra("FLAG", 1);
		context.startActivity(intent);
	}
	
}
