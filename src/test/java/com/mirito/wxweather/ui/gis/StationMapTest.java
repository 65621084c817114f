/*
 * Tests the station map on the home page and in the full-screen GISActivity. startApp feeds a
 * location fix through a system property, starts the service and MainActivity, waits for the fix
 * to apply and finds the map fragment. The helpers call BaiduMap's non-public getMarkers and
 * getMarkerClickListener by reflection; move applies a map status, idles the looper and returns
 * the sorted station ids marked. Marker icons are checked pixel by pixel against bitmaps rendered
 * from the same overlay layout. The tests cover readings by element type, the station page URLs,
 * how the zoom band sets the search radius, and that a stale load leaves no markers.
 */
package com.mirito.wxweather.ui.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.mirito.wxweather.MyApplication;
import com.mirito.wxweather.R;
import com.mirito.wxweather.TestSupport;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.ui.MainActivity;
import com.mirito.wxweather.util.AppUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Native graphics mode renders views into real pixels, which the sameAs icon comparisons need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationMapTest {

	// station 1393, where the location fix puts the phone; 1395 lies 51 km away
	private static final double LAT = 31.5689, LON = 120.2886, FAR_LAT = 31.34, FAR_LON = 119.823;

	private MainActivity activity;
	private View gis;

	private BaiduMap startApp() {
		// The app reads this property as its location fix in "lat,lon" form, so it is set before
		// anything starts.
		System.setProperty("wxweather.location", LAT + "," + LON);
		TestSupport.startService();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A nonzero latitude on the current city shows that the fix has been applied.
		TestSupport.waitFor(() -> MyApplication.getInstance().getCurrentCity().getLatitude() != 0);
		gis = activity.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.fl_gis).getView();
		return ((MapView) gis.findViewById(R.id.mapview)).getMap();
	}

	private Activity fullScreen() {
		gis.findViewById(R.id.btn_gis_full_screen).performClick();
		// The full-screen button only starts an intent; the test builds GISActivity from that
		// captured intent.
		return Robolectric.buildActivity(GISActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	private static BaiduMap map(Activity full) {
		return ((MapView) full.findViewById(R.id.mapview)).getMap();
	}

	@After
	public void reset() {
		// Clearing the property keeps the fix from leaking into other tests, and reset undoes the
		// overrideExecutor some tests install.
		System.clearProperty("wxweather.location");
		ShadowPausedAsyncTask.reset();
	}

	// the map stand-in keeps its markers and its marker-click listener to its own package
	@SuppressWarnings("unchecked")
	private static <T> T get(BaiduMap map, String member) {
		try {
			// The member is looked up as a method with no parameters; any reflection failure
			// becomes an AssertionError carrying the cause.
			Method method = BaiduMap.class.getDeclaredMethod(member);
			method.setAccessible(true);
			return (T) method.invoke(map);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static List<Marker> markers(BaiduMap map) {
		// Copying to a new list freezes a snapshot, so comparing it later shows whether the map
		// replaced its Marker objects.
		return new ArrayList<Marker>(get(map, "getMarkers"));
	}

	/**
	 * Returns null when no marker carries the id, which waitForHuishan checks before touching the
	 * icon.
	 */
	private static Marker marker(BaiduMap map, String stationId) {
		for (Marker marker : markers(map)) {
			if (stationId.equals(marker.getExtraInfo().getString("station_id"))) {
				return marker;
			}
		}
		return null;
	}

	/** Moves the map as a gesture would, runs what that starts and returns the stations marked. */
	private static String move(BaiduMap map, double lat, double lon, float zoom) {
		map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(lat, lon)).zoom(zoom).build()));
		// Idling runs the status-change listeners and whatever they post, so markers are current
		// when stations reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return stations(map);
	}

	private static String stations(BaiduMap map) {
		List<String> ids = new ArrayList<String>();
		for (Marker marker : markers(map)) {
			ids.add(marker.getExtraInfo().getString("station_id"));
		}
		// Sorting makes the result independent of marker order, so it can be compared as a fixed
		// string.
		Collections.sort(ids);
		return String.join(" ", ids);
	}

	/** The marker picture of station 1397 (惠山, weather code 02) showing the value given. */
	private Bitmap huishan(String value) {
		// Inflated with no parent and the spinner hidden, matching a marker whose reading has
		// arrived.
		View view = LayoutInflater.from(activity).inflate(R.layout.view_overlay_gis, null);
		view.findViewById(R.id.progress_overlay_gis).setVisibility(View.INVISIBLE);
		((ImageView) view.findViewById(R.id.iv_weather_overlay_gis)).setImageResource(AppUtils.getDrawableResId(AppUtils.getDayNightFlag() + "02"));
		((TextView) view.findViewById(R.id.tv_address_overlay_gis)).setText("惠山");
		((TextView) view.findViewById(R.id.tv_temp_overlay_gis)).setText(value);
		// fromView renders the laid-out view into the bitmap that the marker icons are compared
		// with.
		return BitmapDescriptorFactory.fromView(view).getBitmap();
	}

	private void waitForHuishan(BaiduMap map, String value) {
		Bitmap expected = huishan(value);
		// Waits until the marker exists and its icon equals the expected picture pixel for pixel.
		TestSupport.waitFor(() -> marker(map, "1397") != null && marker(map, "1397").getIcon().getBitmap().sameAs(expected));
	}

	/** Clicks station 1397's marker and returns the page it opens. */
	private String open(BaiduMap map, Activity host) {
		((BaiduMap.OnMarkerClickListener) get(map, "getMarkerClickListener")).onMarkerClick(marker(map, "1397"));
		// The host is whichever activity owns the map, because the click starts the station page
		// from there.
		return shadowOf(host).getNextStartedActivity().getDataString();
	}

	@Test
	public void markersShowTheStationReadingAndOpenTheStationPage() {
		BaiduMap home = startApp();
		// the home page's map was laid out before the location fix: a long pan to the city loads its stations
		move(home, LAT, LON, 11);
		// The temperature reading is the default element, shown to one decimal.
		waitForHuishan(home, "17.0℃");
		// Switching to rain redraws the same marker in place, so the check can be immediate.
		gis.findViewById(R.id.rb_gis_rain).performClick();
		assertTrue(marker(home, "1397").getIcon().getBitmap().sameAs(huishan("0.0mm")));
		// The station page's type parameter follows the selected element.
		assertEquals(WeatherApi.buildUrl("/share/line/count?stationId=1397&type=rain"), open(home, activity));

		Activity full = fullScreen();
		waitForHuishan(map(full), "17.0℃");
		// The full-screen map marks the same eight stations as the home map's zoom-11 load.
		assertEquals("1393 1396 1397 1398 1399 1400 1401 1404", stations(map(full)));
		full.findViewById(R.id.rb_gis_wind).performClick();
		assertTrue(marker(map(full), "1397").getIcon().getBitmap().sameAs(huishan("东风 2.0m/s")));
		// Wind shows direction and speed, and the page URL uses type=wind.
		assertEquals(WeatherApi.buildUrl("/share/line/count?stationId=1397&type=wind"), open(map(full), full));
	}

	@Test
	public void zoomBandsPickTheServiceScalesAndABandChangeOrALongPanReloadsOnce() {
		// the app's background tasks run at once, so each move's loads have ended when move returns
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BaiduMap home = startApp();
		// Both maps must follow the same loading rules.
		for (BaiduMap map : new BaiduMap[] {home, map(fullScreen())}) {
			// the service's scales reach 25 km (zoom 11 up to 14), 100 km (below 11) and 8 km (14 and up)
			assertEquals("1393 1396 1397 1398 1399 1400 1401 1404", move(map, LAT, LON, 11));
			List<Marker> kept = markers(map);
			// A pan of 0.002° (about 220 m) inside the same band keeps the very same Marker
			// objects, so nothing was reloaded.
			move(map, LAT + 0.002, LON, 11);
			assertEquals(kept, markers(map));
			// Zoom 10.9 falls below 11, into the 100 km band, which adds four more stations for
			// twelve in all.
			assertEquals("1393 1394 1395 1396 1397 1398 1399 1400 1401 1402 1403 1404", move(map, LAT, LON, 10.9f));
			// At zoom 14, the 8 km radius around the far point holds only 1395; this step is both
			// a band change and a 51 km pan.
			assertEquals("1395", move(map, FAR_LAT, FAR_LON, 14));
			// Dropping to 13.9 returns to the 25 km band, which adds 1403.
			assertEquals("1395 1403", move(map, FAR_LAT, FAR_LON, 13.9f));
		}
	}

	@Test
	public void aGestureMadeWhileAnotherLoadIsUnderwayLeavesOnlyItsOwnMarkers() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BaiduMap home = startApp();
		for (BaiduMap map : new BaiduMap[] {home, map(fullScreen())}) {
			move(map, FAR_LAT, FAR_LON, 14);
			// this gesture's load has its reply but has not shown it when the next gesture starts a load
			map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(LAT, LON)).zoom(10.9f).build()));
			// The wide-band gesture is never idled on its own. This move must therefore end with
			// only 1395, without the twelve stations of the wider load.
			assertEquals("1395", move(map, FAR_LAT, FAR_LON, 14));
		}
	}
}
