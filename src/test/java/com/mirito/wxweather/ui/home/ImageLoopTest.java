/*
 * Robolectric tests of the four image loops on the home city pages. Each loop is a child fragment
 * that plays its first series, with a play box, a progress bar and a time line. A tap on its image
 * starts BigImageActivity with the series' frame URLs and the frame currently shown. The tests
 * also check three other things. Pausing freezes the progress while another page's loop keeps
 * running. Choosing the second series restarts at frame zero. Detaching a loop's fragment stops
 * updates to its old view, while attaching it again plays in a new view. VIEWS, SERIES and FRAMES
 * are all indexed by the same loop number l.
 */
package com.mirito.wxweather.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mirito.wxweather.R;
import com.mirito.wxweather.TestSupport;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoopTest {

	// each loop's container in the city page, image, play box, progress bar, time line and second series button
	private static final int[][] VIEWS = {
			{R.id.fl_radar, R.id.iv_home_radar, R.id.cb_radar, R.id.pb_radar, R.id.ll_time_line, R.id.rb_cz},
			{R.id.fl_cloud, R.id.iv_home_cloud, R.id.cb_cloud, R.id.pb_cloud, R.id.ll_time_line_cloud, R.id.rb_infrared},
			{R.id.fl_rain, R.id.iv_home_rain, R.id.cb_rain, R.id.pb_rain, R.id.ll_time_line_rain, R.id.rb_east_cn_six_hour},
			{R.id.fl_europe, R.id.iv_home_europe, R.id.cb_europe, R.id.pb_europe, R.id.ll_time_line_europe, R.id.rb_72_168}};
	// the service's first and second series of each loop, and their frame counts (stubs/data/images.json)
	private static final String[][] SERIES = {{"qsradar", "czradar"}, {"lightcloud", "redcloud"}, {"hdh1", "hdh6"}, {"ozzx1", "ozzx2"}};
	/**
	 * Frame counts per loop, indexed by the same l as VIEWS and SERIES. tap() expects exactly this
	 * many URLs in image_list, each time line must hold this many children, and shown() scales
	 * progress by FRAMES[l] - 1.
	 */
	private static final int[] FRAMES = {6, 6, 6, 4};

	private MainActivity activity;

	/**
	 * Runs before every test, so each test gets its own MainActivity and no loop state carries
	 * over. The service is started first because setup() takes the activity through its whole
	 * start-up.
	 */
	@Before
	public void startApp() {
		TestSupport.startService();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Finds loop l on city page number page. The activity's fragment at that index is cast to
	 * HomeFragment, and the loop is the child fragment in the container whose id is column 0 of
	 * VIEWS.
	 */
	private View loop(int page, int l) {
		HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(page);
		return home.getChildFragmentManager().findFragmentById(VIEWS[l][0]).getView();
	}

	private static int progress(View loop, int l) {
		return ((ProgressBar) loop.findViewById(VIEWS[l][3])).getProgress();
	}

	/** The frame the progress bar stands at. */
	private static int shown(View loop, int l) {
		// Maps progress 0 to 100 onto frames 0 to FRAMES[l] - 1, and dividing by 100f keeps the
		// fraction so the rounding works. With 6 frames, progress 60 gives 60 * 5 / 100 = 3.0, so
		// frame 3. With 4 frames, progress 33 gives 0.99, so frame 1.
		return Math.round(progress(loop, l) * (FRAMES[l] - 1) / 100f);
	}

	/** Taps the loop's image; checks that the big image view gets the series' frames and returns the frame it opens at. */
	private int tap(View loop, int l, String series) {
		loop.findViewById(VIEWS[l][1]).performClick();
		// Takes and clears the next started intent, so each tap reads only the intent it caused.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BigImageActivity.class.getName(), intent.getComponent().getClassName());
		String[] images = intent.getStringArrayExtra("image_list");
		assertEquals(FRAMES[l], images.length);
		for (int i = 0; i < images.length; i++) {
			// Frame names count from 1 while positions count from 0, so position i must hold
			// series_(i + 1).png, built through WeatherApi.buildUrl.
			assertEquals(WeatherApi.buildUrl("/images/" + series + "_" + (i + 1) + ".png"), images[i]);
		}
		// Gives -1 when the extra is absent, which never equals a frame from shown().
		return intent.getIntExtra("image_position", -1);
	}

	@Test
	public void eachLoopPlaysItsSeriesAndATapOpensTheFrameShown() {
		// For every loop on the first page: wait until it has moved past progress 0, then check
		// that its box is on, that its time line has one child per frame, and that a tap opens at
		// the frame shown.
		for (int l = 0; l < VIEWS.length; l++) {
			View loop = loop(0, l);
			// An effectively final copy of l for the lambda.
			int at = l;
			TestSupport.waitFor(() -> progress(loop, at) > 0);
			assertTrue(((CheckBox) loop.findViewById(VIEWS[l][2])).isChecked());
			assertEquals(FRAMES[l], ((LinearLayout) loop.findViewById(VIEWS[l][4])).getChildCount());
			assertEquals(shown(loop, l), tap(loop, l, SERIES[l][0]));
		}
	}

	@Test
	public void pauseHoldsTheFrameShownAndSwitchingSeriesRestartsAtFrameZero() {
		View[] loops = new View[VIEWS.length];
		int[] held = new int[VIEWS.length];
		// Each loop is paused by tapping its play box, but only after it has moved, so its held
		// value is a real frame.
		for (int l = 0; l < VIEWS.length; l++) {
			View loop = loops[l] = loop(0, l);
			int at = l;
			TestSupport.waitFor(() -> progress(loop, at) > 0);
			loop.findViewById(VIEWS[l][2]).performClick();
		}
		// the other city page's radar plays on: three of its frames pass (the first lets a frame already sent land)
		View clock = loop(1, 0);
		for (int i = 0; i < 3; i++) {
			int before = progress(clock, 0);
			TestSupport.waitFor(() -> progress(clock, 0) != before);
			// Held values are taken only on the first tick (i == 0). The next two ticks must leave
			// them unchanged.
			for (int l = 0; i == 0 && l < VIEWS.length; l++) {
				held[l] = progress(loops[l], l);
			}
		}
		for (int l = 0; l < VIEWS.length; l++) {
			View loop = loops[l];
			int at = l;
			assertEquals(held[l], progress(loop, l));
			// A paused loop's tap still opens at the frame its progress bar stands at.
			assertEquals(shown(loop, l), tap(loop, l, SERIES[l][0]));

			// Tapping the box again resumes play, and the wait proves the loop moved off the held
			// value before the series switch.
			loop.findViewById(VIEWS[l][2]).performClick();
			TestSupport.waitFor(() -> progress(loop, at) != held[at]);
			// Choosing the second series stops play and resets progress to 0. The big image view
			// then gets the second series' URLs, opening at position 0.
			loop.findViewById(VIEWS[l][5]).performClick();
			assertFalse(((CheckBox) loop.findViewById(VIEWS[l][2])).isChecked());
			assertEquals(0, progress(loop, l));
			assertEquals(0, tap(loop, l, SERIES[l][1]));
		}
	}

	@Test
	public void aLoopStopsWithItsViewAndPlaysAgainInANewOne() throws Exception {
		FragmentManager children = ((HomeFragment) activity.getSupportFragmentManager().getFragments().get(0)).getChildFragmentManager();
		for (int l = 0; l < VIEWS.length; l++) {
			Fragment fragment = children.findFragmentById(VIEWS[l][0]);
			View loop = fragment.getView();
			int at = l;
			TestSupport.waitFor(() -> progress(loop, at) > 0);
			// commitNow detaches at once, so the view is gone before progress is read. Idling the
			// main looper runs anything already posted, so left is the last value that view should
			// get.
			children.beginTransaction().detach(fragment).commitNow();
			shadowOf(Looper.getMainLooper()).idle();
			int left = progress(loop, l);
			// two frames' time: the view that is gone gets none
			Thread.sleep(2100);
			// Runs whatever was posted during the sleep. If the loop still updated the old view,
			// its progress would now differ from left.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(left, progress(loop, l));
			// Attaching again builds a new view, so getView() returns it, and the loop must play
			// there.
			children.beginTransaction().attach(fragment).commitNow();
			View again = fragment.getView();
			TestSupport.waitFor(() -> progress(again, at) > 0);
		}
	}
}
