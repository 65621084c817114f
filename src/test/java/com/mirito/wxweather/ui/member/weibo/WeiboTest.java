/*
 * Tests of the microblog screens. These cover routing links on the account web page, signing in
 * through a WebView redirect that carries a code, the timeline's long-press menu, and writing
 * posts with a picture, with shared text or a shared image, and within the text limits. They also
 * cover a status's detail page with its picture viewer, favourite and comments. signIn() completes
 * the redirect, row() lays a list out so its row views exist, and send() types and submits text,
 * then reads the newest status back from WeiboApi. Several tests store a token with SessionManager
 * first, so the screens act signed in from the start.
 */
package com.mirito.wxweather.ui.member.weibo;

import static com.mirito.wxweather.ui.member.MemberTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirito.wxweather.R;
import com.mirito.wxweather.TestSupport;
import com.mirito.wxweather.bean.DataModel;
import com.mirito.wxweather.ui.member.MemberTest;
import com.mirito.wxweather.view.ImageViewer;
import com.weiboapi.client.AccessToken;
import com.weiboapi.client.WeiboApi;
import com.weiboapi.client.data.SessionManager;
import com.weiboapi.client.data.StatusModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** The sign-in page redirects to the login URL's redirect address with a code: a token is stored. */
	private static void signIn(WeiboLoginActivity login) {
		// The screen must load the authorize URL it was given as extra URL. Its redirect_uri
		// parameter is the address the screen watches; sending the WebView there with a code query
		// makes the screen finish and leaves SessionManager reporting a login.
		WebView web = (WebView) login.findViewById(R.id.webview);
		String authorize = login.getIntent().getStringExtra("URL");
		assertEquals(authorize, shadowOf(web).getLastLoadedUrl());
		String redirect = Uri.parse(authorize).getQueryParameter("redirect_uri");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect + "?code=t5code");
		TestSupport.waitFor(login::isFinishing);
		assertTrue(SessionManager.isLoggedIn(login));
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	private static View row(ListView list, int position) {
		// A ListView makes row views only when laid out. Measuring at 720 wide and at most 4000
		// high, then laying out, creates the visible rows. getChildAt counts from the first
		// visible row, so position has to be on screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 720, list.getMeasuredHeight());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private WeiboActivity timeline() {
		WeiboActivity timeline = MemberTest.entry(R.id.tv_weibo_timeline, WeiboActivity.class);
		// Position 0 is a header, since the tests read statuses from position 1, so the wait is
		// for more than two rows.
		TestSupport.waitFor(() -> list(timeline, R.id.id_timeline_list).getCount() > 2);
		return timeline;
	}

	private static StatusModel newest() {
		// The first entry of the user timeline the client returns is taken as the newest status.
		return WeiboApi.getInstance().getUserTimeline("1234567890").get(0);
	}

	private static String send(WeiboWriteActivity write, String text) {
		((EditText) write.findViewById(R.id.et_mblog)).setText(text);
		// After the screen finishes, send() returns the stored text, which can differ from what
		// was typed. The tests see the account name appended and long text cut.
		write.findViewById(R.id.id_weibo_new_write).performClick();
		TestSupport.waitFor(write::isFinishing);
		return newest().getText();
	}

	@Test
	public void accountPageLinksGoToLoginThenToWriting() {
		// No token is stored, so the page acts signed out at first.
		WeiboWebViewActivity page = Robolectric.buildActivity(WeiboWebViewActivity.class,
				new Intent(app, WeiboWebViewActivity.class)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertEquals("http://m.weibo.cn/u/1234567890", shadowOf(web).getLastLoadedUrl());

		// A comment link while signed out opens the sign-in screen instead.
		client.shouldOverrideUrlLoading(web, "http://m.weibo.cn/comment?id=3");
		next(page, WeiboLoginActivity.class);
		// The top-right button also opens sign-in while signed out; this screen is the one used to
		// sign in.
		page.getSettingsButton().performClick();
		signIn(next(page, WeiboLoginActivity.class));

		// Signed in, the same link starts the comment screen with operation 3 and the status id
		// taken from the link's id parameter.
		client.shouldOverrideUrlLoading(web, "http://m.weibo.cn/comment?id=3");
		Intent comment = shadowOf(page).getNextStartedActivity();
		assertEquals(3, comment.getIntExtra("OPERATION", 0));
		assertEquals(3L, comment.getLongExtra("STATUS_ID", 0));
		// A repost link opens the writing screen, and the status sent is a retweet of status 3.
		client.shouldOverrideUrlLoading(web, "http://m.weibo.cn/repost?id=3");
		WeiboWriteActivity repost = next(page, WeiboWriteActivity.class);
		send(repost, "t5 从页面转发");
		assertEquals(3L, newest().getRetweetId());
		// Signed in, the top-right button opens the writing screen.
		page.getSettingsButton().performClick();
		next(page, WeiboWriteActivity.class);
	}

	@Test
	public void timelineWithoutNetworkSignsIn() {
		// With no active network, the timeline shows its login layout and starts the sign-in
		// screen by itself.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WeiboActivity timeline = MemberTest.entry(R.id.tv_weibo_timeline, WeiboActivity.class);
		assertEquals(View.VISIBLE, timeline.findViewById(R.id.need_login_layout).getVisibility());
		WeiboLoginActivity login = next(timeline, WeiboLoginActivity.class);
		// The login button starts a sign-in with the same authorize URL.
		timeline.findViewById(R.id.weibo_login).performClick();
		assertEquals(login.getIntent().getStringExtra("URL"), shadowOf(timeline).getNextStartedActivity().getStringExtra("URL"));
		signIn(login);
	}

	@Test
	public void longPressActsOnThePressedStatus() throws Exception {
		SessionManager.saveToken(new AccessToken("t5", "3600", "t5"), app);
		// Posted oldest first, so row 1 is the newest status and row 2 the earlier one.
		WeiboApi.getInstance().postStatus("t5 较早的一条");
		WeiboApi.getInstance().postStatus("t5 最新的一条");
		WeiboActivity timeline = timeline();
		ListView list = list(timeline, R.id.id_timeline_list);

		// the second status: favourite on, then off, then repost it
		for (String item : new String[] { "收藏", "取消收藏" }) {
			// Menu item 2 toggles favourite: its label first offers to add, then to remove, and
			// each success toast is that label with the success suffix.
			row(list, 2).performLongClick();
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(item, shadowOf(menu).getItems()[2].toString());
			shadowOf(menu).clickOnItem(2);
			TestSupport.waitFor(() -> (item + "成功!").equals(ShadowToast.getTextOfLatestToast()));
		}
		row(list, 2).performLongClick();
		// Item 0 reposts. The writing screen opens filled with the pressed status's text, and the
		// status sent retweets that one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		WeiboWriteActivity write = next(timeline, WeiboWriteActivity.class);
		assertEquals("t5 较早的一条", ((EditText) write.findViewById(R.id.et_mblog)).getText().toString());
		send(write, "t5 转发");
		assertEquals("t5 较早的一条", newest().getRetweetedStatus().getText());
	}

	@Test
	public void postWithPictureOpensInDetailWithViewerFavouriteAndComments() throws Exception {
		SessionManager.saveToken(new AccessToken("t5", "3600", "t5"), app);
		WeiboActivity timeline = timeline();
		timeline.findViewById(R.id.write_weibo_btn).performClick();
		WeiboWriteActivity write = next(timeline, WeiboWriteActivity.class);
		// The picture button starts a capture with an output URI. The test writes an image there
		// and returns RESULT_OK without data, after which the preview shows.
		write.findViewById(R.id.ib_insert_pic).performClick();
		Intent capture = shadowOf(write).getNextStartedActivity();
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get(System.getProperty("wxweather.data"), "images", "czradar_1.png"), Paths.get(photo.getPath()));
		shadowOf(write).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, write.findViewById(R.id.iv_insertpic).getVisibility());
		send(write, "t5 带图的一条");

		// opened again, the timeline shows it first; a tap opens its detail and the picture viewer
		timeline = timeline();
		// A new timeline screen loads the status just sent; it shows at position 1 with the
		// account name appended.
		ListView list = list(timeline, R.id.id_timeline_list);
		assertEquals("t5 带图的一条@示例账号", ((StatusModel) list.getItemAtPosition(1)).getText());
		// The row has to be laid out before it can be passed to performItemClick.
		list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
		WeiboDetailActivity detail = next(timeline, WeiboDetailActivity.class);
		assertEquals("t5 带图的一条@示例账号", ((TextView) detail.findViewById(R.id.tweet_message)).getText().toString());
		detail.findViewById(R.id.tweet_upload_pic).performClick();
		ImageViewer viewer = next(detail, ImageViewer.class);
		// The viewer gets the local file's URL, since the picture was posted from that file.
		assertEquals("file://" + photo.getPath(), ((DataModel) viewer.getIntent().getSerializableExtra("data_model")).getUrl());

		// Tapping favourite twice adds it, then removes it, each with its own toast.
		for (String message : new String[] { "收藏成功!", "取消收藏成功!" }) {
			detail.findViewById(R.id.id_small_favorite).performClick();
			TestSupport.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		}
		detail.findViewById(R.id.id_small_comment).performClick();
		send(next(detail, WeiboWriteActivity.class), "t5 评论");
		detail.findViewById(R.id.tweet_comment).performClick();
		ListView comments = list(next(detail, WeiboCommentActivity.class), R.id.id_cmt_list);
		// Position 0 is a header, so the comment is the row at 1.
		TestSupport.waitFor(() -> comments.getCount() > 1);
		assertEquals("t5 评论", ((TextView) row(comments, 1).findViewById(R.id.tvItemCmtContent)).getText().toString());
	}

	@Test
	public void sharedTextIsPostedAfterSignOnAndTheTextRulesHold() {
		Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "t5 别处分享的文字");
		WeiboWriteActivity write = Robolectric.buildActivity(WeiboWriteActivity.class, shared).setup().get();
		// The counter shows how many of 140 characters are left: the shared text has 10
		// characters, leaving 130.
		assertEquals("130", ((TextView) write.findViewById(R.id.tv_text_limit)).getText().toString());
		// without a token, sending signs on through the microblog app (a token is stored) and sends nothing
		write.findViewById(R.id.id_weibo_new_write).performClick();
		// Without a token, sending signs on and stores one, but sends nothing and leaves the
		// screen open; the following send posts the text.
		TestSupport.waitFor(() -> SessionManager.isLoggedIn(app));
		assertFalse(write.isFinishing());
		assertEquals("t5 别处分享的文字@示例账号", send(write, "t5 别处分享的文字"));

		// empty text is refused; over 140 characters the counter goes red, and the text is cut to 135
		write = Robolectric.buildActivity(WeiboWriteActivity.class, new Intent(app, WeiboWriteActivity.class)).setup().get();
		// Empty text is refused with a toast and the screen stays open.
		write.findViewById(R.id.id_weibo_new_write).performClick();
		TestSupport.waitFor(() -> app.getString(R.string.weibo_empty).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(write.isFinishing());
		// 2 plus 139 makes 141 characters, so the counter reads 140 - 141 = -1 in red. What gets
		// stored is the first 135 characters with the account name after them.
		String text = "t5" + new String(new char[139]).replace('\0', '雨');
		((EditText) write.findViewById(R.id.et_mblog)).setText(text);
		TextView limit = (TextView) write.findViewById(R.id.tv_text_limit);
		assertEquals("-1", limit.getText().toString());
		assertEquals(Color.RED, limit.getCurrentTextColor());
		assertEquals(text.substring(0, 135) + "@示例账号", send(write, text));
	}

	@Test
	public void ordinaryLinksAndLinksWithoutIdLoadInThePage() {
		SessionManager.saveToken(new AccessToken("t5", "3600", "t5"), app);
		WeiboWebViewActivity page = Robolectric.buildActivity(WeiboWebViewActivity.class,
				new Intent(app, WeiboWebViewActivity.class)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// A profile link and a comment link without an id both stay in the WebView and load there.
		for (String link : new String[] { "http://m.weibo.cn/u/1234567890?page=2", "http://m.weibo.cn/comment" }) {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
			assertEquals(link, shadowOf(web).getLastLoadedUrl());
		}
		// a phone number in the page goes to the dialler
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:051012121");
		// A tel: link starts the dialler instead of loading in the page.
		assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
	}

	@Test
	public void anImageSharedFromAnotherAppIsPostedWithTheText() {
		SessionManager.saveToken(new AccessToken("t5", "3600", "t5"), app);
		// Absolute, so Uri.fromFile gives a full file URI, which the stored image URL must equal.
		File image = new File(System.getProperty("wxweather.data"), "images/czradar_1.png").getAbsoluteFile();
		Intent shared = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "t5 分享的图片")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		send(Robolectric.buildActivity(WeiboWriteActivity.class, shared).setup().get(), "t5 分享的图片");
		assertEquals("file://" + image.getPath(), newest().getImageUrl());
	}
}
