/*
 * Shows a city's weather forecast in two tabs: a strip of fine-grained forecast items and a
 * one-week view with a row of day items above a line chart of high and low temperatures. onCreate
 * reads the cached city list and picks a city, and onCreateView binds the views and marks the
 * fragment ready. loadCity then starts two AsyncTasks that fetch through WeatherApi in the
 * background and fill the views on the main thread. A call to loadCity that comes before the views
 * exist is stored and replayed once they do. The tab listener and the scroll listener only toggle
 * visibility of the layouts and the scroll arrows.
 */
package com.mirito.wxweather.ui.forecast;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.lib.ui.ToastUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.mirito.wxweather.MyApplication;
import com.mirito.wxweather.R;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.bean.WeatherFineForecast;
import com.mirito.wxweather.bean.WeatherOneWeekForecast;
import com.mirito.wxweather.bean.WxResult;
import com.mirito.wxweather.cache.CacheStore;
import com.mirito.wxweather.util.AppUtils;
import com.mirito.wxweather.view.ObservableHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The views bound in bindViews are shared by both tasks and the listeners, so nothing here may
 * touch them before onCreateView has run.
 */
public class WeatherForecastFragment extends Fragment {
    /**
     * Set to the latest created fragment in onCreate and never cleared here.
     */
    private static WeatherForecastFragment instance;
    private List<SearchCity> cities;
    private SearchCity city;

    private RadioButton fineRadio;
    private RadioButton oneWeekRadio;

    private LinearLayout fineLayout;
    private LinearLayout hour12Layout;

    private LinearLayout oneWeekLayout;
    private LinearLayout topOneWeekLayout;
    private LineChart chart;

    private ImageView arrowLeft;
    private ImageView arrowRight;

    /**
     * Becomes true in onCreateView once bindViews has filled every view field; loadCity checks it
     * to decide between starting tasks and storing the city.
     */
    private boolean ready;

    /**
     * Holds the code passed to loadCity while the views did not exist yet; onCreateView replays it
     * when it is non-empty.
     */
    private String pendingCity;

    /**
     * Both references are assigned together in loadCity, so either both are null or both point to
     * the latest tasks.
     */
    private AsyncTask<?, ?, ?> fineTask;
    private AsyncTask<?, ?, ?> oneWeekTask;

    /**
     * Fetches fine forecasts for one city code and fills hour12Layout with them, toggling the
     * right scroll arrow.
     */
    class FineForecastTask extends AsyncTask<Void, Void, WxResult<List<List<WeatherFineForecast>>>> {
        String cityName;

        public FineForecastTask(String cityName) {
            super();
            this.cityName = cityName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both arrows are hidden while loading; after the results arrive, only the right arrow
            // is switched back on here, and the scroll listener handles the rest.
            arrowLeft.setVisibility(View.GONE);
            arrowRight.setVisibility(View.GONE);
        }

        @Override
        protected WxResult<List<List<WeatherFineForecast>>> doInBackground(Void... params) {
            // Runs on a worker thread, so it must not touch views; the result goes to
            // onPostExecute on the main thread.
            return fetchFineForecast(params);
        }

        @Override
        protected void onPostExecute(WxResult<List<List<WeatherFineForecast>>> result) {
            showFineForecast(result);
        }

        protected WxResult<List<List<WeatherFineForecast>>> fetchFineForecast(Void... params) {
            return WeatherApi.getFineForecast(cityName);
        }

        protected void showFineForecast(WxResult<List<List<WeatherFineForecast>>> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.isResultOk()) {
                    List<List<WeatherFineForecast>> lists = result.getInfo();
                    List<WeatherFineForecast> forecasts = new ArrayList<>();
                    // The items from the first two inner lists are joined in order into one list;
                    // any later lists are ignored, and a null or empty inner list adds nothing.
                    // For example, inner lists of 4 and 6 items give 10 items.
                    if (lists != null && lists.size() >= 1) {
                        List<WeatherFineForecast> day1 = lists.get(0);
                        if ((day1 != null) && (day1.size() > 0)) {
                            forecasts.addAll(day1);
                        }
                    }
                    if (lists != null && lists.size() >= 2) {
                        List<WeatherFineForecast> day2 = lists.get(1);
                        if ((day2 != null) && (day2.size() > 0)) {
                            forecasts.addAll(day2);
                        }
                    }
                    if (forecasts.size() > 0) {
                        // The items are drawn only when at least one exists; with none, the layout
                        // is left as it was.
                        addFineItems(forecasts, hour12Layout, 7);
                        // The right arrow shows when more than 7 items exist, e.g. 10 items show
                        // it and 6 hide it.
                        if (forecasts.size() > 7) {
                            arrowRight.setVisibility(View.VISIBLE);
                        } else {
                            arrowRight.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
            } else {
                // A null result is treated as a network problem and handed to
                // AppUtils.checkNetwork; a non-OK result shows its message as a toast instead.
                AppUtils.checkNetwork();
            }
        }
    }

    /**
     * Fetches the one-week forecast and fills both the top row of day items and the temperature
     * chart.
     */
    class OneWeekForecastTask extends AsyncTask<Void, Void, WxResult<List<WeatherOneWeekForecast>>> {
        String cityName;

        public OneWeekForecastTask(String cityName) {
            super();
            this.cityName = cityName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The old day items and chart data are cleared before the fetch, so a failed or empty
            // result leaves both blank.
            topOneWeekLayout.removeAllViews();

            chart.clear();
            chart.notifyDataSetChanged();
        }

        @Override
        protected WxResult<List<WeatherOneWeekForecast>> doInBackground(Void... params) {
            return fetchOneWeekForecast(params);
        }

        @Override
        protected void onPostExecute(WxResult<List<WeatherOneWeekForecast>> result) {
            showOneWeekForecast(result);
        }

        protected WxResult<List<WeatherOneWeekForecast>> fetchOneWeekForecast(Void... params) {
            return WeatherApi.getOneWeekForecast(cityName);
        }

        protected void showOneWeekForecast(WxResult<List<WeatherOneWeekForecast>> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.isResultOk()) {
                    List<WeatherOneWeekForecast> oneWeek = result.getInfo();
                    if ((oneWeek != null) && (oneWeek.size() > 0)) {
                        for (WeatherOneWeekForecast info : oneWeek) {
                            View itemOneWeek = View.inflate(getContext(), R.layout.item_top_week_forecast, null);
                            final int width = MyApplication.getDisplayMetrics().widthPixels;
                            // Each day item gets an equal share of the screen width less
                            // AppUtils.dpToPx(20f), using integer division. If the screen is 1080
                            // px and that call returns 60, seven days give 1020 / 7 = 145 px each.
                            int itemWidth = (width - AppUtils.dpToPx(20f)) / oneWeek.size();
                            itemOneWeek.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                            topOneWeekLayout.addView(itemOneWeek);

                            TextView dateTextView = (TextView) itemOneWeek.findViewById(R.id.tv_date_item_top_week_forecast);
                            TextView dateCNTextView = (TextView) itemOneWeek.findViewById(R.id.tv_date_cn_item_top_week_forecast);
                            AppUtils.setTextIfNotEmpty(dateTextView, info.getWeatherDay());
                            AppUtils.setTextIfNotEmpty(dateCNTextView, info.getWeatherDayCHN());

                            ImageView weatherLogoImageView = (ImageView) itemOneWeek.findViewById(R.id.iv_weather_item_top_week_forecast);
                            // The drawable is looked up by the name "d" followed by the
                            // temperature code, e.g. code 4 looks up "d4".
                            weatherLogoImageView.setImageResource(AppUtils.getDrawableResId("d" + info.getTempCode()));

                            TextView weatherTextView = (TextView) itemOneWeek.findViewById(R.id.tv_weather_item_top_week_forecast);
                            AppUtils.setTextIfNotEmpty(weatherTextView, info.getTempDescDay());

                            TextView tempHighTextView = (TextView) itemOneWeek.findViewById(R.id.tv_temp_high_item_top_week_forecast);
                            // The (int) cast truncates toward zero, so 23.7 shows as "23℃" and
                            // -3.6 as "-3℃".
                            AppUtils.setTextIfNotEmpty(tempHighTextView, (int) info.getTemperaturemax() + "℃");
                            TextView tempLowTextView = (TextView) itemOneWeek.findViewById(R.id.tv_temp_low_item_top_week_forecast);
                            AppUtils.setTextIfNotEmpty(tempLowTextView, (int) info.getTemperaturemin() + "℃");
                        }

                        // The chart is filled only after the row of day items, from the same list,
                        // so the chart points line up with the items above them in order.
                        chart.setData(buildTempChartData(oneWeek));
                        chart.animateXY(0, 0);
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
            } else {
                AppUtils.checkNetwork();
            }
        }
    }


    /**
     * Builds two line series over the same x positions, one for highs and one for lows. Each day
     * adds one empty x label and one entry to each series, so the x axis has no visible labels and
     * both series always have the same length.
     */
    private LineData buildTempChartData(List<WeatherOneWeekForecast> oneWeek) {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yValsHigh = new ArrayList<Entry>();
        ArrayList<Entry> yValsLow = new ArrayList<Entry>();

        for (WeatherOneWeekForecast info : oneWeek) {
            // The x position is the index of the first element equal to info, found by indexOf,
            // which scans the list for every day.
            int position = oneWeek.indexOf(info);
            String high = String.valueOf(info.getTemperaturemax());
            String low = String.valueOf(info.getTemperaturemin());
            if (!TextUtils.isEmpty(high) && !TextUtils.isEmpty(low)) {
                // Each x label is an empty string, so a chart with n days has n blank labels and
                // only the value labels name the points.
                xVals.add("");
                yValsHigh.add(new Entry(Float.valueOf(high), position));
                yValsLow.add(new Entry(Float.valueOf(low), position));
            }
        }

        LineDataSet setHigh = new LineDataSet(yValsHigh, "tempHigh");
        setHigh.setAxisDependency(YAxis.AxisDependency.LEFT);
        setHigh.setColor(Color.parseColor("#FA9046"));
        setHigh.setCircleColor(Color.WHITE);
        setHigh.setLineWidth(3f);
        setHigh.setCircleRadius(4f);
        setHigh.setDrawCircleHole(true);
        setHigh.setHighlightEnabled(false);
        setHigh.setDrawValues(true);
        setHigh.setValueTextSize(9f);
        setHigh.setValueTextColor(Color.parseColor("#FA9046"));
        // Point values are printed as truncated whole degrees, e.g. 18.9 becomes "18℃".
        setHigh.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) value + "℃";
            }
        });

        LineDataSet setLow = new LineDataSet(yValsLow, "tempLow");
        setLow.setAxisDependency(YAxis.AxisDependency.LEFT);
        setLow.setColor(Color.parseColor("#30CBFE"));
        setLow.setCircleColor(Color.WHITE);
        setLow.setLineWidth(3f);
        setLow.setCircleRadius(4f);
        setLow.setDrawCircleHole(true);
        setLow.setHighlightEnabled(false);
        setLow.setDrawValues(true);
        setLow.setValueTextSize(9f);
        setLow.setValueTextColor(Color.parseColor("#30CBFE"));
        setLow.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) value + "℃";
            }
        });


        // The high series goes in first and the low series second.
        ArrayList<ILineDataSet> setList = new ArrayList<>();
        setList.add(setHigh);
        setList.add(setLow);

        return new LineData(xVals, setList);
    }


    /**
     * Finds every view, wires the tab and scroll listeners and sets the starting state. The fine
     * tab is checked before the listener is attached, so that first check does not run the
     * listener.
     */
    private void bindViews(View root) {
        RadioGroup tabs = (RadioGroup) root.findViewById(R.id.rg_forecast);
        fineRadio = (RadioButton) root.findViewById(R.id.rb_fine_forecast);
        fineRadio.setChecked(true);
        oneWeekRadio = (RadioButton) root.findViewById(R.id.rb_one_week_forecast);
        // Checking a tab shows its layout and hides the other one; this is also how loadCity and
        // selectOneWeekTab switch layouts.
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_fine_forecast:
                        fineLayout.setVisibility(View.VISIBLE);
                        oneWeekLayout.setVisibility(View.GONE);
                        break;
                    case R.id.rb_one_week_forecast:
                        fineLayout.setVisibility(View.GONE);
                        oneWeekLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        oneWeekLayout = (LinearLayout) root.findViewById(R.id.ll_one_week_forecast);
        topOneWeekLayout = (LinearLayout) root.findViewById(R.id.ll_top_one_week_forecast);
        chart = (LineChart) root.findViewById(R.id.chart_one_week_forecast);
        // The chart's look is set once here; data arrives later from OneWeekForecastTask.
        setupChart(chart);

        fineLayout = (LinearLayout) root.findViewById(R.id.ll_fine_forecast);
        hour12Layout = (LinearLayout) root.findViewById(R.id.ll_hour12_fine_forecast);

        arrowLeft = (ImageView) root.findViewById(R.id.iv_arrow_l_hour12);
        arrowLeft.setVisibility(View.GONE);
        arrowRight = (ImageView) root.findViewById(R.id.iv_arrow_r_hour12);
        arrowRight.setVisibility(View.GONE);
        ObservableHorizontalScrollView hourScrollView = (ObservableHorizontalScrollView) root.findViewById(R.id.hsv_hour12_fine_forecast);
        // show the scroll arrows depending on whether more items lie to the left or right
        hourScrollView.setScrollViewListener(new ObservableHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY) {
                // The farthest scroll offset is the content width minus the visible width; e.g.
                // 1200 px of items in a 700 px view gives 500. At offset 0 only the right arrow
                // shows, at 500 only the left arrow shows, and in between both show.
                int maxScrollX = (scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getMeasuredWidth());
                if (x == 0) {
                    arrowLeft.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.VISIBLE);
                } else if (scrollView.getScrollX() == maxScrollX) {
                    arrowLeft.setVisibility(View.VISIBLE);
                    arrowRight.setVisibility(View.GONE);
                } else {
                    arrowLeft.setVisibility(View.VISIBLE);
                    arrowRight.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sets the chart to a fixed, label-free look: no axis lines, white horizontal grid lines from
     * the left axis only, no legend, no description and no touch, drag or zoom.
     */
    private void setupChart(LineChart chart) {
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.WHITE);
        leftAxis.setXOffset(12f);
        // Both y axes format every value as an empty string, so no axis numbers are drawn and the
        // values appear only beside the points.
        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return "";
            }
        });
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setXOffset(12f);
        rightAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return "";
            }
        });

        XAxis xAxis = chart.getXAxis();
        xAxis.setYOffset(0);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setSpaceBetweenLabels(1);

        chart.setDescription("");
        chart.setNoDataText("");
        chart.setNoDataTextDescription("暂无数据");

        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.setDescription("");
        chart.setDrawGridBackground(false);
        // With touch off, the chart cannot be scrolled or zoomed, so all days stay in view at the
        // scale set below.
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setScaleMinima(1f, 1f);
    }

    /**
     * Replaces the contents of hour12Layout with one inflated item per forecast, in list order.
     * The layout is passed in separately, and items are added to it while hour12Layout is the one
     * cleared first.
     */
    private void addFineItems(final List<WeatherFineForecast> forecasts, LinearLayout layout, int i) {
        hour12Layout.removeAllViews();
        for (int j = 0; j < forecasts.size(); j++) {
            WeatherFineForecast forecast = forecasts.get(j);
            View item = View.inflate(getContext(), R.layout.item_rv_fine_forecast, null);
            final int width = MyApplication.getDisplayMetrics().widthPixels;
            // Each item is one fifth of the screen width less AppUtils.dpToPx(20f); if the screen
            // is 1080 px and that call returns 60, every item is 204 px wide, so about five fit on
            // screen at once.
            item.setLayoutParams(new LinearLayout.LayoutParams((width - AppUtils.dpToPx(20f)) / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout mainLayout = (LinearLayout) item.findViewById(R.id.ll_main_item_rv_fine_forecast);

            TextView dateTextView = (TextView) item.findViewById(R.id.tv_date_item_rv_fine_forecast);
            AppUtils.setTextIfNotEmpty(dateTextView, forecast.getTime());

            ImageView weatherLogoImageView = (ImageView) item.findViewById(R.id.iv_weather_item_rv_fine_forecast);
            weatherLogoImageView.setImageResource(AppUtils.getDrawableResId("d" + forecast.getTempCode()));

            TextView weatherTextView = (TextView) item.findViewById(R.id.tv_weather_item_rv_fine_forecast);
            AppUtils.setTextIfNotEmpty(weatherTextView, forecast.getTempDescDay());

            TextView tempTextView = (TextView) item.findViewById(R.id.tv_temp_item_rv_fine_forecast);
            AppUtils.setTextIfNotEmpty(tempTextView, (int) forecast.getTemperature() + "℃");

            // Items alternate backgrounds: even positions are fully transparent and odd positions
            // are white at alpha 0x78 (120 of 255), giving a striped strip.
            if (j % 2 == 0) {
                mainLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            } else {
                mainLayout.setBackgroundColor(Color.parseColor("#78FFFFFF"));
            }

            layout.addView(item);
        }
    }

    /**
     * Checking the one-week radio runs the tab listener, which shows the one-week layout; this
     * needs bindViews to have run first.
     */
    public void selectOneWeekTab() {
        oneWeekRadio.setChecked(true);
    }

    /**
     * Starts both forecast loads for the city code once the views exist, or keeps the code until
     * they do. Calling it before onCreateView stores only the latest code, since each call
     * overwrites pendingCity.
     */
    public void loadCity(String citycode) {
        if (ready) {
            fineRadio.setChecked(true);
            // Both tasks go on the thread pool so the fine and weekly requests run at the same
            // time instead of queuing behind each other on the default serial executor. Checking
            // the fine tab first shows the fine layout through the tab listener whenever the
            // one-week tab was selected. A load still running is cancelled, so only this one's
            // results are shown.
            cancelTasks();
            fineTask = new FineForecastTask(citycode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            oneWeekTask = new OneWeekForecastTask(citycode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // views are not created yet; load once onCreateView has run
            pendingCity = citycode;
        }
    }

    /**
     * Both tasks are started together in loadCity, so a non-null fineTask means oneWeekTask is set
     * as well.
     */
    private void cancelTasks() {
        if (fineTask != null) {
            // cancel(false) lets a running fetch finish its request, but a cancelled AsyncTask
            // calls onCancelled instead of onPostExecute, so its result never reaches the views.
            fineTask.cancel(false);
            oneWeekTask.cancel(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten by every new fragment instance.
        instance = this;
        cities = CacheStore.getCustomCity();
        // A "city" argument, when arguments exist, takes precedence; otherwise the first cached
        // city is used, which needs the cached list to hold at least one city.
        city = getArguments() != null ? (SearchCity) getArguments().getSerializable("city") : cities.get(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forecast, container, false);
        bindViews(root);
        // ready must be set before the replay below, or loadCity would just store the city again.
        ready = true;
        if (!TextUtils.isEmpty(pendingCity)) {
            loadCity(pendingCity);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // a request still running must not reach this fragment once it is gone
        cancelTasks();
    }
}
