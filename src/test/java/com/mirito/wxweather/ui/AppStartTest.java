/*
 * Robolectric tests of the app's first start, with the test service running. The first test checks
 * that two cities are saved (the location city first, then station 1393), that MainActivity's city
 * pager has one page for each, and that the update dialog appears. The second test checks the
 * push-tag retry: it calls the activity's private tag callback reflectively with code 6002, then
 * steps the main looper's clock and counts messages logged under the "WxWeather" tag.
 */
package com.mirito.wxweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import cn.jpush.android.api.TagAliasCallback;

import com.mirito.wxweather.R;
import com.mirito.wxweather.TestSupport;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.cache.CacheStore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstLaunchSavesTheCitiesAndMainActivityGivesEachAPage() {
		TestSupport.startService();
		// The cities are read before MainActivity is built, so these two come from the start-up
		// steps in TestSupport.startService.
		List<SearchCity> saved = CacheStore.getCustomCity();
		assertEquals(2, saved.size());
		assertTrue(saved.get(0).isLocCity());
		assertEquals("1393", saved.get(1).getStationId());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager_fragment_real_time);
		assertEquals(2, pager.getAdapter().getCount());
		// the service's version file is newer than the app: the update is offered
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void aTagTimeoutSetsTheTagAgainAMinuteLater() throws Exception {
		TestSupport.startService();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the looper runs the tag set posted during setup, so exactly one success is logged
		// before the callback is driven by hand.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("Set tag success"));
		// the push service answers the app's own callback with its timeout code
		Field callback = MainActivity.class.getDeclaredField("tagAliasCallback");
		callback.setAccessible(true);
		((TagAliasCallback) callback.get(activity)).gotResult(6002, null, Collections.singleton("wxqx_warning"));
		// Simulated time only: after 59 s the retry has not fired, and one more second makes 60 s,
		// when it logs once and a second tag set succeeds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(0, count("Set tags in handler."));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, count("Set tags in handler."));
		assertEquals(2, count("Set tag success"));
	}

	/**
	 * The counts are running totals for this test's log, so the checks compare against earlier
	 * totals (1 success before the retry, 2 after).
	 */
	private static long count(String message) {
		return ShadowLog.getLogsForTag("WxWeather").stream().filter(log -> log.msg.equals(message)).count();
	}
}
