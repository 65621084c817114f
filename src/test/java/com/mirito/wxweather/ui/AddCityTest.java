/*
 * End-to-end test of adding a city. It goes from the main screen to station settings to the search
 * screen, searches "江阴", picks the single hit and feeds the result back. It then checks that the
 * main pager gained a third page for station 1394 and that a fresh launch rebuilds three pages
 * from the saved cities.
 */
package com.mirito.wxweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.wxweather.R;
import com.mirito.wxweather.TestSupport;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.ui.home.HomeFragment;
import com.mirito.wxweather.ui.station.StationSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddCityTest {

	private static SearchCity pageCity(MainActivity main, int i) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_fragment_real_time);
		// Calls the adapter's getItem directly and reads the "city" argument that page was given.
		HomeFragment page = (HomeFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
		return (SearchCity) page.getArguments().getSerializable("city");
	}

	@Test
	public void searchPickAndTheMainPagerGetsThePageThatIsStillThereAfterARestart() {
		TestSupport.startService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_add_city).performClick();
		// Robolectric doesn't launch started activities, so each next screen is built from the
		// intent the previous one started.
		Activity cities = Robolectric.buildActivity(StationSettingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		cities.findViewById(R.id.btn_add_city_more).performClick();
		// Taken as a for-result start so the result can be fed back to cities later.
		Intent intent = shadowOf(cities).getNextStartedActivityForResult().intent;
		AddCityActivity add = Robolectric.buildActivity(AddCityActivity.class, intent).setup().get();
		ListView found = (ListView) add.findViewById(R.id.lv_add_city);

		// an empty search asks for a name and changes nothing
		add.findViewById(R.id.btn_search_add_city).performClick();
		assertEquals("请输入城市名称", ShadowToast.getTextOfLatestToast());
		// No search ran, so the list is still empty.
		assertEquals(0, found.getCount());
		assertFalse(add.isFinishing());

		((TextView) add.findViewById(R.id.et_search_add_city)).setText("江阴");
		add.findViewById(R.id.btn_search_add_city).performClick();
		// Waits while SearchTask reaches the service in the background.
		TestSupport.waitFor(() -> found.getCount() == 1);
		// The row shows the city name from the adapter's getView override.
		assertEquals("江阴", ((TextView) found.getAdapter().getView(0, null, found)).getText().toString());
		// Passing a null view is enough, because the click listener reads the item by position.
		found.performItemClick(null, 0, 0);
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Intent result = shadowOf(add).getResultIntent();
		assertEquals("1394", ((SearchCity) result.getSerializableExtra("add_city")).getStationId());

		// Delivers the result to the settings screen the way the platform would.
		shadowOf(cities).receiveResult(intent, Activity.RESULT_OK, result);
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_fragment_real_time);
		// Three pages means the location city, the default city and the new one at index 2.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("1394", pageCity(main, 2).getStationId());

		// a new launch builds its pages from the saved cities
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The third page comes from the cached custom cities that the pick saved.
		assertEquals(3, ((ViewPager) again.findViewById(R.id.view_pager_fragment_real_time)).getAdapter().getCount());
		assertEquals("江阴", pageCity(again, 2).getCityname());
	}
}
