/*
 * Tests of the photo feed and the life weather list, two screens built on PullToRefreshListView.
 * items() reaches the ArrayAdapter under the header wrapper. pull() fakes a finger drag that
 * refreshes or loads the next page. firstPage() waits until a first page of five rows has arrived.
 * The tests cover liking, sharing and paging, sending anonymous users to login, an empty like
 * count, and a load that got no answer being asked for again.
 */
package com.mirito.wxweather.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirito.wxweather.R;
import com.mirito.wxweather.TestSupport;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.bean.LifeWeather;
import com.mirito.wxweather.bean.ThreadInfo;

import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The photo feed and the life weather list. */
@RunWith(RobolectricTestRunner.class)
public class ThreadListTest {

	@SuppressWarnings("unchecked")
	static <T> ArrayAdapter<T> items(PullToRefreshListView list) {
		// The list wraps the adapter in a HeaderViewListAdapter for its extra rows. Unwrapping
		// gives the ArrayAdapter the screen fills, cast to whatever item type the caller asks for.
		return (ArrayAdapter<T>) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** Scrolls the list to its top (or end) and drags it on down (or up) with a finger. */
	static void pull(PullToRefreshListView list, boolean up) {
		// up true means scroll to the end and drag upward to load more; false means scroll to the
		// top and drag downward to refresh.
		ListView rows = list.getRefreshableView();
		// Scrolls 300 pixels at a time until the list can't go further that way.
		while (rows.canScrollList(up ? 1 : -1)) {
			rows.scrollListBy(up ? 300 : -300);
		}
		// a move that starts the drag, a short pull, a pull past the loading row
		int[] moved = {0, 30, 40, 600, 600};
		// Five events 20 ms apart at x 100: DOWN, three MOVEs, then UP where the last move ended.
		// Pulling down, y runs 20, 50, 60, 620, 620; pulling up, the same offsets are measured
		// upward from 20 above the bottom.
		for (int i = 0; i < 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 100, up ? rows.getHeight() - 20 - moved[i] : 20 + moved[i], 0));
		}
	}

	/** The list with its first page loaded. */
	private static PullToRefreshListView firstPage(Activity activity, int id) {
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(id);
		// A first page holds five rows.
		TestSupport.waitFor(() -> items(list).getCount() == 5);
		return list;
	}

	@Test
	public void pagesPullLikeAndShare() {
		MemberTest.logIn(null, "13900000031");
		ThreadListActivity activity = Robolectric.buildActivity(ThreadListActivity.class).setup().get();
		PullToRefreshListView list = firstPage(activity, R.id.lv_thread_list);
		ArrayAdapter<ThreadInfo> posts = items(list);
		ThreadInfo first = posts.getItem(0);
		// Like counts are strings. The item object is updated in place, so first can be watched
		// directly.
		int likes = Integer.parseInt(first.getZancount());
		activity.findViewById(R.id.iv_like_item_lv_discover).performClick();
		TestSupport.waitFor(() -> "1".equals(first.getIszan()));
		assertEquals(String.valueOf(likes + 1), first.getZancount());

		activity.findViewById(R.id.iv_share_item_lv_discover).performClick();
		// Sharing goes through a chooser; the shared intent sits inside it as EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(WeatherApi.buildUrl(first.getWeblink())));

		pull(list, true);
		TestSupport.waitFor(() -> posts.getCount() > 5);
		// Page two follows page one with ids counting down, so row 5 has the first row's id less
		// 5.
		assertEquals(first.getId() - 5, posts.getItem(5).getId());
		// Pulling down reloads the first page only, and the like is still there in the reloaded
		// data.
		pull(list, false);
		TestSupport.waitFor(() -> posts.getCount() == 5);
		assertEquals("1", posts.getItem(0).getIszan());
	}

	@Test
	public void likeAndAddWithoutLoginGoToLogin() {
		TestSupport.startService();
		ThreadListActivity activity = Robolectric.buildActivity(ThreadListActivity.class).setup().get();
		firstPage(activity, R.id.lv_thread_list);
		// Without login, both a like and the add button open the login screen.
		assertEquals(".ui.member.LoginActivity null", MemberTest.opens(activity, R.id.iv_like_item_lv_discover));
		assertEquals(".ui.member.LoginActivity null", MemberTest.opens(activity, R.id.header_btn_settings));
	}

	@Test
	public void lifeWeatherPullUpLoadsPageTwoAndARowOpensItsPage() {
		TestSupport.startService();
		LifeWeatherActivity activity = MemberTest.entry(R.id.tv_life_weather, LifeWeatherActivity.class);
		PullToRefreshListView list = firstPage(activity, R.id.lv_life_weather);
		ArrayAdapter<LifeWeather> articles = items(list);
		pull(list, true);
		// the service has 7 articles: page 2 holds the last two
		TestSupport.waitFor(() -> articles.getCount() == 7);
		ListView rows = list.getRefreshableView();
		// Header rows come before the articles, so the seventh article sits at header count plus
		// 6.
		rows.performItemClick(null, rows.getHeaderViewsCount() + 6, 0);
		assertEquals(WeatherApi.buildUrl(articles.getItem(6).getWeblink()), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aLikeOnAPostWithAnEmptyCountCountsOne() {
		MemberTest.logIn(null, "13900000032");
		ThreadListActivity activity = Robolectric.buildActivity(ThreadListActivity.class).setup().get();
		ThreadInfo first = ThreadListTest.<ThreadInfo>items(firstPage(activity, R.id.lv_thread_list)).getItem(0);
		// An empty count is read as zero, so one like makes it 1.
		first.setZancount("");
		activity.findViewById(R.id.iv_like_item_lv_discover).performClick();
		TestSupport.waitFor(() -> "1".equals(first.getIszan()));
		assertEquals("1", first.getZancount());
	}

	@Test
	public void lifeWeatherPullUpThatGotNoAnswerIsAskedForAgain() {
		TestSupport.startService();
		// while down, a task gets no answer from the service: it ends with no result
		boolean[] down = {false};
		// Every AsyncTask passes through this executor. While down is set, the task's Future is
		// cancelled instead of being run.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			if (down[0]) {
				((Future<?>) r).cancel(false);
			} else {
				// Otherwise the task runs on the shared pool as usual.
				AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
			}
		});
		LifeWeatherActivity activity = MemberTest.entry(R.id.tv_life_weather, LifeWeatherActivity.class);
		PullToRefreshListView list = firstPage(activity, R.id.lv_life_weather);
		down[0] = true;
		pull(list, true);
		// The list has to leave its refreshing state even without a result. Only then can the
		// second pull ask again and get page two.
		TestSupport.waitFor(() -> !list.isRefreshing());
		down[0] = false;
		pull(list, true);
		TestSupport.waitFor(() -> items(list).getCount() == 7);
	}
}
