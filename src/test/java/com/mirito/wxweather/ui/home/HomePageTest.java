/*
 * Tests a city page of MainActivity against the test service. One test covers real-time values,
 * the wind arrow angle, the day rows, the warning icon and its dialog, and a pull gesture that
 * reloads every part once. Other tests cover the pager's current page and touch hand-off, the
 * location city taking the nearest station, a failed fix, an unreachable service, and saved cities
 * surviving a restart. page and text are public helpers that ForecastTest also uses.
 */
package com.mirito.wxweather.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.wxweather.MyApplication;
import com.mirito.wxweather.R;
import com.mirito.wxweather.TestSupport;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.cache.CacheStore;
import com.mirito.wxweather.ui.MainActivity;
import com.mirito.wxweather.util.AppUtils;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	/** Starts the app and returns the view of city page i (0: location city, 1: station 1393). */
	public static View page(int i) {
		// Each call builds a fresh MainActivity, so a test should call it only once per app start.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager_fragment_real_time);
		// This relies on getItem returning the fragment the pager already holds, as the pager test
		// shows with assertSame.
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	public static String text(View page, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void cityPageShowsItsPartsAndAPullReloadsThem() {
		TestSupport.startService();
		View page = page(1);
		// Waits for both the real-time reading and the third day row, so that every check below
		// has its data.
		TestSupport.waitFor(() -> text(page, R.id.tv_temperature_real_time).equals("17.6°C")
				&& !text(page, R.id.tv_date_day3_real_time).isEmpty());
		assertTrue(text(page, R.id.tv_update_time_real_time).matches("无锡 \\d+日 \\d\\d:00 实况数据"));
		assertEquals("雾", text(page, R.id.tv_home_weather_desc));
		assertEquals("东风 1.8m/s", text(page, R.id.tv_wind_desc_real_time));
		assertEquals("86 良", text(page, R.id.tv_pollution_real_time));
		assertEquals("92%", text(page, R.id.tv_visibility_real_time));
		assertEquals("1016.3 hpa", text(page, R.id.tv_air_pressure_real_time));
		assertEquals(View.GONE, page.findViewById(R.id.video_view).getVisibility()); // a still large image
		// One second of clock lets the wind arrow's rotation animation be set before its target
		// angle is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the arrow turns to the opposite of the wind's 112°
		assertEquals(292f, ReflectionHelpers.<Float>getField(page.findViewById(R.id.iv_wind_direction).getAnimation(), "mToDegrees"), 0);

		// the day rows: tomorrow and the two days after
		assertTrue(text(page, R.id.tv_date_day1_real_time).matches("\\d\\d/\\d\\d周."));
		assertEquals("多云", text(page, R.id.tv_weather_day1_real_time));
		assertEquals("13℃~24℃", text(page, R.id.tv_temp_range_day1_real_time));
		assertEquals("15℃~20℃", text(page, R.id.tv_temp_range_day3_real_time));
		int icon = shadowOf(((ImageView) page.findViewById(R.id.iv_weather_day1_real_time)).getDrawable()).getCreatedFromResId();
		// The day-1 icon name is the day/night flag followed by weather code 01.
		assertEquals(AppUtils.getDrawableResId(AppUtils.getDayNightFlag() + "01"), icon);
		// This keeps the previous check from passing with both sides 0 when no drawable matches.
		assertNotEquals(0, icon);

		// the fog warning (type 12, level 02) gets its icon; a tap shows its text
		ViewGroup warnings = (ViewGroup) page.findViewById(R.id.ll_warning);
		assertEquals(1, warnings.getChildCount());
		// The warning icon is chosen from type 12 and level 02.
		assertEquals(R.drawable.w1202, shadowOf(((ImageView) warnings.getChildAt(0)).getDrawable()).getCreatedFromResId());
		warnings.getChildAt(0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.tv_warning_content)).getText().toString().contains("大雾黄色预警"));
		dialog.findViewById(R.id.btn_finish).performClick();
		assertFalse(dialog.isShowing());

		// a pull reloads every part of the page
		int[] parts = {R.id.ll_hour12_fine_forecast, R.id.ll_top_one_week_forecast, R.id.ll_time_line, R.id.ll_time_line_cloud,
				R.id.ll_time_line_rain, R.id.ll_time_line_europe, R.id.ll_warning};
		// All parts must be filled first, so that a late first load cannot refill what is cleared
		// below.
		TestSupport.waitFor(() -> filled(page, parts));
		// Clearing the parts and blanking two readings means only a reload can make the wait below
		// pass.
		for (int id : parts) {
			((ViewGroup) page.findViewById(id)).removeAllViews();
		}
		((TextView) page.findViewById(R.id.tv_temperature_real_time)).setText("");
		((TextView) page.findViewById(R.id.tv_date_day1_real_time)).setText("");

		View pull = page.findViewById(R.id.sv_main);
		// A drag from y 0 to 600 in 20 px steps: DOWN, then MOVEs, then UP at 600; each event's
		// time in ms equals its y.
		for (int y = 0; y <= 600; y += 20) {
			int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 600 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(0, y, action, 100, y, 0));
		}
		TestSupport.waitFor(() -> filled(page, parts) && !text(page, R.id.tv_date_day1_real_time).isEmpty()
				&& text(page, R.id.tv_temperature_real_time).equals("17.6°C")
				&& TestSupport.tasksDone());
		// Idling runs anything still posted after the tasks finished, so a duplicate week load
		// would show up in the count.
		shadowOf(Looper.getMainLooper()).idle();
		// the week is loaded once: seven days, not twice seven
		assertEquals(7, ((ViewGroup) page.findViewById(R.id.ll_top_one_week_forecast)).getChildCount());
	}

	@Test
	public void theCityPagerGivesThePageShownAndStopsWhileAChildHoldsTheTouch() {
		TestSupport.startService();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager_fragment_real_time);
		// The page switch is posted, so the looper is idled before the current fragment is read.
		activity.setCurrentPage(1);
		shadowOf(Looper.getMainLooper()).idle();
		HomeFragment shown = activity.getCurrentFragment();
		assertSame(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1), shown);
		// While a child holds the touch, the whole city pager is disabled; releasing it enables
		// the pager again.
		shown.setDisallowIntercept(true);
		assertFalse(pager.isEnabled());
		shown.setDisallowIntercept(false);
		assertTrue(pager.isEnabled());
	}

	static boolean filled(View page, int[] parts) {
		// True only when every listed part has at least one child; an empty id list gives true.
		for (int id : parts) {
			if (((ViewGroup) page.findViewById(id)).getChildCount() == 0) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void locationCityTakesTheNearestStation() {
		TestSupport.startService();
		// Set after the service starts but before page(0) builds the activity, which reads the
		// fix.
		System.setProperty("wxweather.location", "31.25,119.87");
		try {
			View page = page(0);
			TestSupport.waitFor(() -> text(page, R.id.tv_city_name_real_time).equals("丁蜀"));
			// The distance to the station is shown with one decimal, in km.
			assertTrue(text(page, R.id.tv_distance).matches("\\d+\\.\\dkm"));
			SearchCity saved = CacheStore.getCustomCity().get(0);
			// The location city stays first in storage and now carries the nearest station's id
			// and name.
			assertTrue(saved.isLocCity() && saved.getStationId().equals("1403") && saved.getCityname().equals("丁蜀"));
			TestSupport.waitFor(() -> text(page, R.id.tv_temperature_real_time).equals("18.6°C"));
		} finally {
			System.clearProperty("wxweather.location");
		}
	}

	@Test
	public void failedFixIsReported() {
		TestSupport.startService();
		page(0);
		// No location property is set, so the fix fails and this message is shown as a toast.
		TestSupport.waitFor(() -> ShadowToast.showedToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机"));
	}

	/** A sandbox of its own, so WeatherApi reads the service address afresh: here one where nothing answers. */
	@Test
	@Config(instrumentedPackages = "com.mirito.wxweather.api")
	public void unreachableServiceGivesTheNetworkMessage() throws Exception {
		// The current address is kept so that finally can restore it for later tests.
		String server = System.getProperty("wxweather.server");
		// Port 0 gets a free port; the socket closes at the end of the block, so nothing listens
		// there.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("wxweather.server", "http://127.0.0.1:" + free.getLocalPort() + "/");
		}
		try {
			View page = page(1);
			TestSupport.waitFor(() -> ShadowToast.showedToast(page.getContext().getString(R.string.network_issue)));
			// With no reading, the temperature keeps its "--°C" placeholder.
			assertEquals("--°C", text(page, R.id.tv_temperature_real_time));
		} finally {
			System.setProperty("wxweather.server", server);
		}
	}

	@Test
	public void savedCitiesComeBackAfterARestart() {
		TestSupport.startService();
		List<SearchCity> cities = CacheStore.getCustomCity();
		// A third city is saved to storage, after the location city and 1393.
		cities.add(new SearchCity("1395", "宜兴"));
		CacheStore.saveCustomCity(cities);

		// the app starts again on the same storage: a new MyApplication, then the launcher activity
		MyApplication app = new MyApplication();
		// The new MyApplication is attached to the running application's base context, so it reads
		// the same storage.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		app.onCreate();
		// Page 2 is the city added above, loaded after the simulated restart.
		View page = page(2);
		TestSupport.waitFor(() -> text(page, R.id.tv_temperature_real_time).equals("18.4°C"));
		assertEquals("宜兴", text(page, R.id.tv_city_name_real_time));
	}
}
