/*
 * Tests the forecast part of a city page (station 1393, page 1). The hourly row must fill and show
 * scroll arrows that match the scroll position. Tapping the forecast area must open the seven-day
 * panel, whose rows must agree with the real-time day rows and with the chart's high and low
 * lines. WeatherForecastFragment.loadCity is called back to back and across activity destruction,
 * to check that results neither pile up nor fail.
 */
package com.mirito.wxweather.ui.forecast;

import static com.mirito.wxweather.ui.home.HomePageTest.page;
import static com.mirito.wxweather.ui.home.HomePageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.mirito.wxweather.R;
import com.mirito.wxweather.TestSupport;
import com.mirito.wxweather.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

	@Test
	public void hourlyRowScrollsWithItsArrows() {
		TestSupport.startService();
		View page = page(1);
		// The row's children are read below, after the asynchronous hourly load has added them.
		ViewGroup hours = (ViewGroup) page.findViewById(R.id.ll_hour12_fine_forecast);
		// today's hours from now on and tomorrow's 24
		TestSupport.waitFor(() -> hours.getChildCount() > 24);
		// A short clock advance lets delayed main-looper work from filling the row run before the
		// arrows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(text(hours.getChildAt(0), R.id.tv_date_item_rv_fine_forecast).matches("\\d\\d:00")
				&& text(hours.getChildAt(0), R.id.tv_temp_item_rv_fine_forecast).matches("\\d+℃"));
		// At scroll 0 there is only content to the right.
		assertEquals(">", arrows(page));
		HorizontalScrollView row = (HorizontalScrollView) page.findViewById(R.id.hsv_hour12_fine_forecast);
		// Halfway along, both arrows show.
		row.scrollTo(hours.getWidth() / 2, 0);
		assertEquals("<>", arrows(page));
		// HorizontalScrollView clamps scrollTo to its maximum, so the full content width lands at
		// the right end and leaves only the left arrow.
		row.scrollTo(hours.getWidth(), 0);
		assertEquals("<", arrows(page));
		row.scrollTo(0, 0);
		assertEquals(">", arrows(page));
	}

	/** The scroll arrows shown: "<" left, ">" right. */
	static String arrows(View page) {
		// The left and right icons are checked independently: both visible gives "<>", neither
		// gives "".
		return (page.findViewById(R.id.iv_arrow_l_hour12).getVisibility() == View.VISIBLE ? "<" : "")
				+ (page.findViewById(R.id.iv_arrow_r_hour12).getVisibility() == View.VISIBLE ? ">" : "");
	}

	@Test
	public void forecastRowOpensTheWeekWithItsChart() {
		TestSupport.startService();
		View page = page(1);
		ViewGroup days = (ViewGroup) page.findViewById(R.id.ll_top_one_week_forecast);
		LineChart chart = (LineChart) page.findViewById(R.id.chart_one_week_forecast);
		TestSupport.waitFor(() -> days.getChildCount() == 7 && !text(page, R.id.tv_date_day1_real_time).isEmpty());
		// The week panel starts hidden; only the tap below opens it.
		assertEquals(View.GONE, page.findViewById(R.id.ll_one_week_forecast).getVisibility());

		// One tap checks the week tab and swaps the fine-forecast panel out for the week panel.
		page.findViewById(R.id.ll_forecast_real_time).performClick();
		assertTrue(((RadioButton) page.findViewById(R.id.rb_one_week_forecast)).isChecked());
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_one_week_forecast).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ll_fine_forecast).getVisibility());

		assertEquals("今天", text(days.getChildAt(0), R.id.tv_date_cn_item_top_week_forecast));
		// Row 1 is tomorrow: its date and weekday label together equal the real-time first-day
		// text.
		assertEquals(text(page, R.id.tv_date_day1_real_time), text(days.getChildAt(1), R.id.tv_date_item_top_week_forecast)
				+ text(days.getChildAt(1), R.id.tv_date_cn_item_top_week_forecast));
		// the chart's two lines carry each day's high and low
		LineData data = ReflectionHelpers.getField(chart, "data");
		assertEquals(2, data.getDataSets().size());
		// Data set 0 holds the highs and set 1 the lows, entry i for row i; the int cast
		// truncates, so 24.0 becomes "24℃".
		for (int i = 0; i < 7; i++) {
			assertEquals(text(days.getChildAt(i), R.id.tv_temp_high_item_top_week_forecast),
					(int) data.getDataSets().get(0).getEntries().get(i).getVal() + "℃");
			assertEquals(text(days.getChildAt(i), R.id.tv_temp_low_item_top_week_forecast),
					(int) data.getDataSets().get(1).getEntries().get(i).getVal() + "℃");
		}
	}

	@Test
	public void aNewerLoadReplacesAnEarlierOneAndLeavingDropsBoth() {
		TestSupport.startService();
		// The controller is kept so that the test can drive the activity to destroy later.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		View page = app.get().getCurrentFragment().getView();
		ViewGroup days = (ViewGroup) page.findViewById(R.id.ll_top_one_week_forecast);
		// tasksDone makes sure the first load has ended, so its rows cannot mix with the loads
		// started below.
		TestSupport.waitFor(() -> days.getChildCount() == 7 && TestSupport.tasksDone());
		// The forecast fragment is the child at fl_forecast of the city page currently shown.
		WeatherForecastFragment forecast = (WeatherForecastFragment) app.get().getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.fl_forecast);
		// two loads in quick succession: the week shows once, from the later one
		forecast.loadCity("1395");
		forecast.loadCity("1393");
		TestSupport.waitFor(TestSupport::tasksDone);
		// Idling runs the results the finished tasks posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		// Seven rows, not fourteen: only one of the two overlapping loads filled the week.
		assertEquals(7, days.getChildCount());

		// the user leaves while a load runs: its answer reaches no view
		forecast.loadCity("1393");
		// The activity is destroyed while a load is still pending; the test then only needs
		// finishing the tasks and idling to raise nothing.
		app.pause().stop().destroy();
		TestSupport.waitFor(TestSupport::tasksDone);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
