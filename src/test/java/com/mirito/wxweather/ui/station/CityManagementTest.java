package com.mirito.wxweather.ui.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.wxweather.R;
import com.mirito.wxweather.TestSupport;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.cache.CacheStore;
import com.mirito.wxweather.ui.AddCityActivity;
import com.mirito.wxweather.ui.MainActivity;
import com.mirito.wxweather.ui.home.HomeFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CityManagementTest {

	/**
	 * Set by openCities. The settings screen changes this activity's pager, so tests read it after
	 * acting on the list.
	 */
	private MainActivity main;
	private ViewPager pager;

	@Before
	public void setUp() {
		TestSupport.startService();
		System.setProperty("wxweather.location", "31.91,120.28"); // at 江阴 (1394)
	}

	@After
	public void tearDown() {
		System.clearProperty("wxweather.location");
	}

	/** Starts the app, lets the location page find its station, and opens city management with the add button. */
	private StationSettingActivity openCities() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pager = (ViewPager) main.findViewById(R.id.view_pager_fragment_real_time);
		// The first cached city must exist, or get(0) throws. The condition given to
		// TestSupport.waitFor is true at once when that city is no location city; otherwise it
		// becomes true only once the city's station is 1394, the station the test expects for the
		// fix set in setUp.
		TestSupport.waitFor(() -> !CacheStore.getCustomCity().get(0).isLocCity() || cacheIds().get(0).equals("1394"));
		main.findViewById(R.id.btn_add_city).performClick();
		// Robolectric records the started intent without launching anything, so the test checks
		// its target class and builds the activity from that intent itself.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(StationSettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(StationSettingActivity.class, intent).setup().get();
	}

	/**
	 * Robolectric lays nothing out by itself, so the list is measured 720 px wide and at most 1280
	 * px high, then laid out from the top. Only after this does getChildAt return row views,
	 * counted from the first row since nothing has scrolled.
	 */
	private static ListView list(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lv_custom_city);
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 720, list.getMeasuredHeight());
		return list;
	}

	/** Swipes the row to the left as a finger would and taps the "删除" item of the menu it shows. */
	private static void swipeDelete(ListView list, int row) {
		// The gesture goes down at x 600, moves to 400 and then 200, and comes up at 200, all at
		// the row's vertical centre. The first move is 200 px left with no vertical motion, which
		// is past the touch slop, so SwipeMenuListView opens the menu of the row under the down
		// point. Child 1 of that row is the menu, and its first item must read 删除.
		View rowView = list.getChildAt(row);
		float y = rowView.getTop() + rowView.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200, y, 0));
		View menu = ((ViewGroup) list.getChildAt(row)).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		TextView delete = (TextView) ((ViewGroup) menu).getChildAt(0);
		assertEquals("删除", delete.getText().toString());
		// The click hides the menu and passes the row's position and item index 0 to the screen's
		// listener.
		delete.performClick();
	}

	private static String text(ListView list, int row, int id) {
		// Reads the text of the view with the given id inside the row view at that child index.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * Station ids in pager order. Each position's fragment comes from the adapter's getItem, and
	 * its id is read from the SearchCity stored under "city" in that fragment's arguments.
	 */
	private List<String> pagerIds() {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			HomeFragment page = (HomeFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
			ids.add(((SearchCity) page.getArguments().getSerializable("city")).getStationId());
		}
		return ids;
	}

	/**
	 * Station ids in the order CacheStore keeps the custom cities.
	 */
	private static List<String> cacheIds() {
		List<String> ids = new ArrayList<String>();
		for (SearchCity city : CacheStore.getCustomCity()) {
			ids.add(city.getStationId());
		}
		return ids;
	}

	@Test
	public void homeAddButtonListsTheCitiesWithTheirTemperatureAndATapOpensThatPage() {
		StationSettingActivity cities = openCities();
		// Row 1's temperature arrives later, so the list is laid out again on each check until
		// that text is non-empty.
		TestSupport.waitFor(() -> text(list(cities), 1, R.id.tv_temp_item_lv).length() > 0);
		ListView list = list(cities);
		// There are two rows: the location city first, marked by its visible icon, then 无锡.
		assertEquals(2, list.getCount());
		assertEquals("无锡", text(list, 1, R.id.tv_city_name_item_lv));
		assertEquals("17.6℃", text(list, 1, R.id.tv_temp_item_lv));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_loc_item_lv).getVisibility());

		// A tap on list position 1 must select pager page 1 and finish the screen, so the list and
		// the pager share one order.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(cities.isFinishing());
	}

	@Test
	public void deleteRefusesTheLocationCityAndKeepsCacheListAndPagerInStepThroughADeleteAndAnAdd() {
		StationSettingActivity cities = openCities();
		// Row 0 is the location city, so the delete is refused with a toast and both rows stay.
		swipeDelete(list(cities), 0);
		assertEquals("定位城市不能删除", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list(cities).getCount());

		// add 宜兴 through the add button, then delete 无锡
		cities.findViewById(R.id.btn_add_city_more).performClick();
		// The add button starts AddCityActivity for a result. Robolectric only records it, so the
		// test builds that activity from the same intent.
		Intent intent = shadowOf(cities).getNextStartedActivityForResult().intent;
		AddCityActivity add = Robolectric.buildActivity(AddCityActivity.class, intent).setup().get();
		((TextView) add.findViewById(R.id.et_search_add_city)).setText("宜兴");
		add.findViewById(R.id.btn_search_add_city).performClick();
		ListView found = (ListView) add.findViewById(R.id.lv_add_city);
		// The search must find exactly one city before its row is tapped. The tap passes no view,
		// so the tap handling may use only the position.
		TestSupport.waitFor(() -> found.getCount() == 1);
		found.performItemClick(null, 0, 0);
		// The result that AddCityActivity set is handed back by hand, which runs the settings
		// screen's result handling.
		shadowOf(cities).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// The new city 1395 goes to the end, after the location city 1394 and 无锡 1393, and the
		// pager must show the same order.
		assertEquals(Arrays.asList("1394", "1393", "1395"), cacheIds());
		assertEquals(cacheIds(), pagerIds());

		// Row 1 is 无锡 (1393). After the delete, 宜兴 moves up to second place in the list, the cache
		// and the pager alike.
		swipeDelete(list(cities), 1);
		assertEquals(Arrays.asList("1394", "1395"), cacheIds());
		assertEquals(cacheIds(), pagerIds());
		assertEquals("宜兴", text(list(cities), 1, R.id.tv_city_name_item_lv));
	}

	@Test
	public void theLastCityIsNotDeleted() {
		// This is stored before MainActivity starts: one city, and no location city, so the wait
		// in openCities holds at once.
		CacheStore.saveCustomCity(new ArrayList<SearchCity>(Arrays.asList(new SearchCity("1393", "无锡"))));
		StationSettingActivity cities = openCities();
		swipeDelete(list(cities), 0);
		// Deleting the only city is refused with a toast. The asserts below expect the cache still
		// to hold 1393 alone and the pager to have one page, so no location city has been added
		// either.
		assertEquals("至少定制一个城市", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("1393"), cacheIds());
		assertEquals(1, pager.getAdapter().getCount());
	}
}
