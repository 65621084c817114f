package com.mirito.wxweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.mirito.wxweather.Jobs;
import com.mirito.wxweather.R;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.cache.CacheStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstLaunchSavesTheCitiesAndMainActivityGivesEachAPage() {
		Jobs.startService();
		List<SearchCity> saved = CacheStore.getCustomCity();
		assertEquals(2, saved.size());
		assertTrue(saved.get(0).isLocCity());
		assertEquals("1393", saved.get(1).getStationId());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager_fragment_real_time);
		assertEquals(2, pager.getAdapter().getCount());
		// the service's version file is newer than the app: the update is offered
		Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}
}
