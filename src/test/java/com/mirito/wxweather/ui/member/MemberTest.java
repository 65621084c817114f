/*
 * Tests of the member area and its phone login, with helpers that the feed, publish and microblog
 * tests reuse. opens() and next() read and consume the intent a tap started. entry() opens a
 * screen from a new member area. logIn() gets a verification code by watching what the service
 * prints to System.out, then submits it. The tests cover the member entries before and after
 * login, the phone number check, the 120 second resend countdown, a wrong code, and a refused send
 * that re-enables the button.
 */
package com.mirito.wxweather.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirito.wxweather.R;
import com.mirito.wxweather.TestSupport;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.bean.WxResult;
import com.mirito.wxweather.cache.CacheStore;
import com.mirito.wxweather.ui.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The member area and its phone login. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	/** Taps the view and tells what it started: the screen (or the action) and the address. */
	static String opens(Activity activity, int id) {
		// Consumes the next started intent. An explicit intent gives its short class name, which
		// starts with a dot relative to the package; an implicit one gives its action. The data
		// string is appended even when absent, printing as "null", as in ".ui.member.LoginActivity
		// null".
		activity.findViewById(id).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return (intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction()) + " " + intent.getDataString();
	}

	/** Launches the activity the screen started, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Reads and clears the next started intent, then builds the target with that same intent
		// so its extras reach the new screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the member area's entry and launches the screen it started, checking its class. */
	public static <T extends Activity> T entry(int id, Class<T> type) {
		// A new MemberActivity on each call; callers start the service themselves.
		MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
		member.findViewById(id).performClick();
		return next(member, type);
	}

	/** Types the phone number, taps send and returns the code the service printed (its text message). */
	static String sendCode(LoginActivity activity, String phone) {
		// System.out is swapped for a buffer only while waiting, and restored in finally so a
		// failed wait still leaves the console as it was.
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// (?s) lets .* cross line breaks. The whole buffer matches once any line has the phone, a
		// space, six digits and whitespace. The greedy leading .* makes group 1 the last such code
		// printed.
		String line = "(?s).*" + phone + " (\\d{6})\\s.*";
		// Auto-flush, so each printed line reaches the buffer at once.
		System.setOut(new PrintStream(console, true));
		try {
			((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
			activity.findViewById(R.id.btn_send_auth_code).performClick();
			TestSupport.waitFor(() -> console.toString().matches(line));
		} finally {
			System.setOut(out);
		}
		// The pattern spans the whole buffer, so replacing it with group 1 leaves only the code.
		return console.toString().replaceAll(line, "$1");
	}

	/** Logs in on the login screen started with the intent (or as launched alone), with the code sent. */
	static LoginActivity logIn(Intent intent, String phone) {
		// Starts the service itself; a null intent launches the screen on its own.
		TestSupport.startService();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_auth_code)).setText(sendCode(activity, phone));
		activity.findViewById(R.id.btn_login).performClick();
		// Finishing is the sign that the login went through; callers read the result intent
		// afterwards.
		TestSupport.waitFor(activity::isFinishing);
		return activity;
	}

	@Test
	public void memberButtonOpensTheAreaWhoseEntriesOpenPagesOrLoginWhichIsHandedBack() {
		TestSupport.startService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_mem).performClick();
		MemberActivity member = Robolectric.buildActivity(MemberActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView phone = (TextView) member.findViewById(R.id.tv_user_phone);
		// The label shown while no user is logged in.
		assertEquals("授权用户登录", phone.getText().toString());
		String web = ".ui.WebViewActivity " + WeatherApi.buildUrl("/share/");
		assertEquals(web + "lifeRemind/histroyToday", opens(member, R.id.tv_history_today));
		// Entries that need a user open the login screen while signed out.
		assertEquals(".ui.member.LoginActivity null", opens(member, R.id.tv_important_forecast));
		assertEquals(".ui.member.weibo.WeiboWebViewActivity null", opens(member, R.id.tv_weibo));
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.mirito.wxweather", opens(member, R.id.feedback));

		phone.performClick();
		Intent login = shadowOf(member).getNextStartedActivity();
		LoginActivity done = logIn(login, "13900000021");
		// Hands the login screen's result back to the member area as the answer to the intent it
		// started.
		shadowOf(member).receiveResult(login, Activity.RESULT_OK, shadowOf(done).getResultIntent());
		assertEquals("13900000021", phone.getText().toString());
		// Once logged in, the signature page's address carries the cached user's uuid.
		assertEquals(web + "sign/list?uuid=" + CacheStore.getUser().getUuid(), opens(member, R.id.authorized_user_signature));
		assertEquals(".ui.member.ThreadListActivity null", opens(member, R.id.tv_thread_list));
	}

	@Test
	public void phoneNumberCheckCountDownAndWrongCode() {
		TestSupport.startService();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Button send = (Button) activity.findViewById(R.id.btn_send_auth_code);
		((EditText) activity.findViewById(R.id.et_phone)).setText("1390000001");
		// Ten digits are rejected on the device: a toast appears and the button stays enabled.
		send.performClick();
		assertEquals(activity.getString(R.string.invalid_phone_num), ShadowToast.getTextOfLatestToast());
		assertTrue(send.isEnabled());

		String code = sendCode(activity, "13900000012");
		// After a successful send, the button shows a countdown from 120 and is disabled.
		TestSupport.waitFor(() -> "120".equals(send.getText().toString()));
		assertFalse(send.isEnabled());
		// Advances the main looper's clock by the full 120 seconds, so the countdown ends without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertTrue(send.isEnabled());
		assertEquals("重新获取", send.getText().toString());

		((EditText) activity.findViewById(R.id.et_auth_code)).setText(code + "0");
		// The sent code with a 0 appended has seven digits and can't match, so login must fail and
		// no user is cached.
		activity.findViewById(R.id.btn_login).performClick();
		TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertNull(CacheStore.getUser());
	}

	@Test
	public void aCodeRequestRefusedWithoutMessageCanBeSentAgain() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Runs the task's steps by hand on the test thread without the service. Only its handling
		// of a result with code "0" and no message is checked.
		LoginActivity.SendCodeTask task = activity.new SendCodeTask("13900000013");
		WxResult refused = new WxResult();
		refused.setCode("0");
		task.onPreExecute();
		task.handleSendResult(refused);
		assertTrue(activity.findViewById(R.id.btn_send_auth_code).isEnabled());
	}
}
