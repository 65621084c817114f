/*
 * Drives WebViewActivity through Robolectric's shadow WebView, which loads nothing. The tests call
 * the activity's own WebViewClient and WebChromeClient by hand and push history entries
 * themselves. The first test covers title display, back/forward enabling, in-place links, refresh,
 * share and close. The second covers the asset 404 page on a load error and dialing for tel:
 * links, including the case where no app can take the link.
 */
package com.mirito.wxweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mirito.wxweather.R;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.view.CommonWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	@Test
	public void pageLoadsNavigatesSharesAndCloses() {
		// Both addresses come from the same service base, so they differ only in path and form two
		// separate history entries.
		String page = WeatherApi.buildUrl("/share/about/link");
		String link = WeatherApi.buildUrl("/share/about/clause");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.setData(Uri.parse(page));
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		CommonWebView web = (CommonWebView) activity.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		// The client is taken from the shadow once, after setup has installed it; every later
		// callback goes through this same object.
		WebViewClient client = shadow.getWebViewClient();
		// The URL passed as the intent's data is loaded as soon as the activity is set up.
		assertEquals(page, shadow.getLastLoadedUrl());

		shadow.getWebChromeClient().onReceivedTitle(web, "友情链接");
		assertEquals("友情链接", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
		// the WebView here loads nothing: each page the app loads is put in the history as the real one would
		shadow.pushEntryToHistory(page);
		client.onPageFinished(web, page);
		// The back button is only re-evaluated in onPageFinished, so the test calls it after each
		// history push; with one entry there is nothing to go back to.
		assertFalse(activity.findViewById(R.id.webbrowser_back).isEnabled());

		// a link on the page loads in place; back and forward follow the history
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(link);
		client.onPageFinished(web, link);
		assertTrue(activity.findViewById(R.id.webbrowser_back).isEnabled());
		// A snapshot of reloads, so the test can show that back moves through history without
		// reloading.
		int reloads = shadow.getReloadInvocations();
		activity.findViewById(R.id.webbrowser_back).performClick();
		assertEquals(page, web.getUrl());
		assertEquals("back only goes back", reloads, shadow.getReloadInvocations());
		// After going back, onPageFinished is needed again so that the forward button sees the
		// entry ahead.
		client.onPageFinished(web, page);
		assertTrue(activity.findViewById(R.id.webbrowser_forward).isEnabled());
		activity.findViewById(R.id.webbrowser_forward).performClick();
		assertEquals(link, web.getUrl());
		activity.findViewById(R.id.webbrowser_refresh).performClick();
		// Refresh adds exactly one reload to the snapshot taken before back.
		assertEquals(reloads + 1, shadow.getReloadInvocations());

		// In this activity the settings button starts the share flow, wrapped in a chooser intent.
		activity.getSettingsButton().performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the last received title, a space, and the URL the activity was opened
		// with, not the link now shown.
		assertEquals("友情链接 " + page, sent.getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.webbrowser_close).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedPageShowsThe404PageAndPhoneLinksDial() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.setData(Uri.parse(WeatherApi.buildUrl("/share/video/list")));
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		CommonWebView web = (CommonWebView) activity.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// This is the older four-argument error callback, with a host-lookup failure for the page
		// being loaded.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", WeatherApi.buildUrl("/share/video/list"));
		assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());
		// open throws IOException if the asset is missing, so this line fails the test unless
		// 404.html ships with the app.
		activity.getAssets().open("404.html").close();

		// A tel: link is handed to the dialer with the same URI unchanged.
		client.shouldOverrideUrlLoading(web, "tel:051012121");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:051012121", dial.getDataString());

		// with no app to take a document or a phone link, the page stays
		shadowOf(activity.getApplication()).checkActivities(true);
		// With activity checking on, starting an activity that nothing resolves throws; these
		// returns show the client absorbs that and still consumes both links.
		assertTrue(client.shouldOverrideUrlLoading(web, WeatherApi.buildUrl("/share/about/guide.doc")));
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:051012121"));
	}
}
