/*
 * Shows the live weather page for one city: current conditions, a video or image background,
 * weather warning icons, an animated wind arrow, a three-day summary and a set of child fragments.
 * onCreate reads the city from the arguments, and onCreateView builds the views and children and
 * then calls refreshData. refreshData takes one of three paths. A known station id starts the
 * live-state and forecast tasks at once. Coordinates without a station id first resolve a station.
 * With no coordinates, a fresh location fix is taken and then the station is resolved. Each task's
 * onPostExecute runs on the main thread, fills the views and stores realState and todayForecast
 * for the public getters.
 */
package com.mirito.wxweather.ui.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.common.lib.log.Logger;
import com.common.lib.ui.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mirito.wxweather.MyApplication;
import com.mirito.wxweather.R;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.bean.Station;
import com.mirito.wxweather.bean.Warning;
import com.mirito.wxweather.bean.WeatherOneWeekForecast;
import com.mirito.wxweather.bean.WeatherRealState;
import com.mirito.wxweather.bean.WxResult;
import com.mirito.wxweather.cache.CacheStore;
import com.mirito.wxweather.ui.MainActivity;
import com.mirito.wxweather.ui.forecast.WeatherForecastFragment;
import com.mirito.wxweather.ui.gis.GISFragment;
import com.mirito.wxweather.ui.member.MemberActivity;
import com.mirito.wxweather.ui.station.StationSettingActivity;
import com.mirito.wxweather.util.AppUtils;
import com.mirito.wxweather.util.WarningMapper;
import com.mirito.wxweather.view.MyVideoView;

import java.util.List;

import org.json.JSONArray;

/**
 * Serves as the click listener for the add-city and member buttons, which are routed by view id in
 * onClick.
 */
public class HomeFragment extends Fragment implements OnClickListener {

    /**
     * Set in onCreate, so it holds the most recently created home fragment and is null until one
     * has been created.
     */
    private static HomeFragment instance;
    /**
     * Read from the "city" argument and may be null. StationLocateTask writes the resolved station
     * id and name into this same object, so a later refresh takes the station-id path.
     */
    private SearchCity city;
    private MyVideoView videoView;
    private ImageView coverImage;
    /**
     * Empty or null means no video is wanted. The prepared listener checks it so that a late
     * prepare does not hide the cover or start playback after resetVideo.
     */
    private String videoUrl;
    private PullToRefreshScrollView scrollView;
    private ImageButton addCityButton;
    private ImageView locationIcon;
    private TextView cityNameText;
    private TextView distanceText;
    private TextView temperatureText;
    private TextView updateTimeText;
    private TextView weatherDescText;
    private TextView pollutionText;
    private TextView windDescText;
    private TextView visibilityText;
    private TextView airPressureText;
    private ImageView windDirectionImage;
    /**
     * Kept as a field because the delayed runnable reads it when it fires. If showRealState runs
     * again within the one-second delay, the runnable starts the newer animation.
     */
    private RotateAnimation windAnimation;

    private TextView dateDay1Text;
    private ImageView iconDay1;
    private TextView weatherDay1Text;
    private TextView tempRangeDay1Text;

    private TextView dateDay2Text;
    private ImageView iconDay2;
    private TextView weatherDay2Text;
    private TextView tempRangeDay2Text;

    private TextView dateDay3Text;
    private ImageView iconDay3;
    private TextView weatherDay3Text;
    private TextView tempRangeDay3Text;

    private LinearLayout warningLayout;
    private LinearLayout forecastLayout;
    private WeatherForecastFragment forecastFragment;
    private RadarFragment radarFragment;
    private CloudFragment cloudFragment;
    private RainFragment rainFragment;
    private EuropeFragment europeFragment;
    private ImageView upButton;
    private ImageButton memberButton;
    /**
     * Screen height minus the status bar and title bar, in pixels, computed once in initViews.
     */
    private int contentHeight;
    /**
     * First entry of the last successful live-state response; null until one arrives.
     */
    private WeatherRealState realState;
    /**
     * Entry 0 of the last forecast list that had at least four entries; null until then.
     */
    private WeatherOneWeekForecast todayForecast;

    public static HomeFragment getInstance() {
        return instance;
    }

    /**
     * The city is stored under the key "city", which onCreate reads back, so SearchCity must be
     * Serializable.
     */
    public static HomeFragment newInstance(SearchCity city) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable("city", city);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View rootView) {
        coverImage = (ImageView) rootView.findViewById(R.id.iv_cover);
        videoView = (MyVideoView) rootView.findViewById(R.id.video_view);
        // Playback loops. The cover is hidden and playback starts only when a video URL is still
        // set at prepare time.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.setLooping(true);
                if (!TextUtils.isEmpty(videoUrl)) {
                    coverImage.setVisibility(View.INVISIBLE);
                    player.start();
                }
            }
        });

        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.sv_main);
        // Only a pull down from the top of the content starts a refresh.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull refreshes this page and every child fragment; refreshData asks the
                // forecast child to load once the station is known.
                refreshData();
                radarFragment.loadData();
                cloudFragment.loadData();
                rainFragment.loadData();
                europeFragment.loadData();
            }
        });

        // 根据各部分的高度动态设置最上部分的高度
        int bottomPartHeight = AppUtils.measureViewHeight((LinearLayout) rootView.findViewById(R.id.ll_home_bottom_part));
        // Worked example: heightPixels 1920, status bar 72 and title bar 144 give 1704; a measured
        // bottom part of 904 leaves 800 pixels for the top part, so the top part fills the first
        // screen.
        contentHeight = MyApplication.getDisplayMetrics().heightPixels - AppUtils.getStatusBarHeight() - (int) getResources().getDimension(R.dimen.title_bar_height);
        int topPartHeight = contentHeight - bottomPartHeight;

        LinearLayout topPartLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_top_part);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topPartLayout.getLayoutParams();
        params.height = topPartHeight;
        topPartLayout.setLayoutParams(params);

        addCityButton = (ImageButton) rootView.findViewById(R.id.btn_add_city);
        addCityButton.setOnClickListener(this);
        updateTimeText = (TextView) rootView.findViewById(R.id.tv_update_time_real_time);
        memberButton = (ImageButton) rootView.findViewById(R.id.btn_mem);
        memberButton.setOnClickListener(this);
        locationIcon = (ImageView) rootView.findViewById(R.id.iv_loc_real_time);
        cityNameText = (TextView) rootView.findViewById(R.id.tv_city_name_real_time);
        distanceText = (TextView) rootView.findViewById(R.id.tv_distance);
        temperatureText = (TextView) rootView.findViewById(R.id.tv_temperature_real_time);
        weatherDescText = (TextView) rootView.findViewById(R.id.tv_home_weather_desc);
        warningLayout = (LinearLayout) rootView.findViewById(R.id.ll_warning);
        pollutionText = (TextView) rootView.findViewById(R.id.tv_pollution_real_time);
        windDescText = (TextView) rootView.findViewById(R.id.tv_wind_desc_real_time);
        windDirectionImage = (ImageView) rootView.findViewById(R.id.iv_wind_direction);
        visibilityText = (TextView) rootView.findViewById(R.id.tv_visibility_real_time);
        airPressureText = (TextView) rootView.findViewById(R.id.tv_air_pressure_real_time);

        forecastLayout = (LinearLayout) rootView.findViewById(R.id.ll_forecast_real_time);
        // A tap scrolls toward the bottom, using the scroll view's own height as the target y, and
        // switches the forecast child to its one-week tab.
        forecastLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.getRefreshableView().smoothScrollTo(0,
                        scrollView.getRefreshableView().getHeight());
                forecastFragment.selectOneWeekTab();
            }
        });
        dateDay1Text = (TextView) rootView.findViewById(R.id.tv_date_day1_real_time);
        iconDay1 = (ImageView) rootView.findViewById(R.id.iv_weather_day1_real_time);
        weatherDay1Text = (TextView) rootView.findViewById(R.id.tv_weather_day1_real_time);
        tempRangeDay1Text = (TextView) rootView.findViewById(R.id.tv_temp_range_day1_real_time);

        dateDay2Text = (TextView) rootView.findViewById(R.id.tv_date_day2_real_time);
        iconDay2 = (ImageView) rootView.findViewById(R.id.iv_weather_day2_real_time);
        weatherDay2Text = (TextView) rootView.findViewById(R.id.tv_weather_day2_real_time);
        tempRangeDay2Text = (TextView) rootView.findViewById(R.id.tv_temp_range_day2_real_time);

        dateDay3Text = (TextView) rootView.findViewById(R.id.tv_date_day3_real_time);
        iconDay3 = (ImageView) rootView.findViewById(R.id.iv_weather_day3_real_time);
        weatherDay3Text = (TextView) rootView.findViewById(R.id.tv_weather_day3_real_time);
        tempRangeDay3Text = (TextView) rootView.findViewById(R.id.tv_temp_range_day3_real_time);

        // Scrolls to the same target as the forecast row, without changing the tab.
        upButton = (ImageView) rootView.findViewById(R.id.iv_home_up);
        upButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.getRefreshableView().smoothScrollTo(0,
                        scrollView.getRefreshableView().getHeight());
            }
        });

        // The six child fragments are added in one transaction. They are referenced by field, so
        // their loadData and loadCity calls reach these exact instances.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        forecastFragment = new WeatherForecastFragment();
        transaction.add(R.id.fl_forecast, forecastFragment);

        radarFragment = new RadarFragment();
        transaction.add(R.id.fl_radar, radarFragment);

        cloudFragment = new CloudFragment();
        transaction.add(R.id.fl_cloud, cloudFragment);

        rainFragment = new RainFragment();
        transaction.add(R.id.fl_rain, rainFragment);

        europeFragment = new EuropeFragment();
        transaction.add(R.id.fl_europe, europeFragment);

        // The GIS child has no field, so pull-to-refresh never asks it to reload.
        transaction.add(R.id.fl_gis, new GISFragment());

        // The commit is scheduled rather than run at once, so the children are attached after this
        // method returns.
        transaction.commit();
    }

    /**
     * Fills the three fixed day rows from entries 1 to 3 of the forecast list. Each icon's
     * drawable name is the current day/night flag followed by the entry's code. The int casts
     * truncate toward zero: min 12.7 and max 25.3 become "12℃~25℃", and -3.6 becomes -3.
     */
    private void showForecast(WeatherOneWeekForecast day1Forecast,
            WeatherOneWeekForecast day2Forecast, WeatherOneWeekForecast day3Forecast) {
        String dayNightFlag = AppUtils.getDayNightFlag();
        // The two day values are joined with no separator.
        AppUtils.setTextIfNotEmpty(dateDay1Text, day1Forecast.getWeatherDay()
                + day1Forecast.getWeatherDayCHN());
        AppUtils.setTextIfNotEmpty(tempRangeDay1Text, (int) day1Forecast.getTemperaturemin()
                + "℃" + "~" + (int) day1Forecast.getTemperaturemax() + "℃");
        AppUtils.setTextIfNotEmpty(weatherDay1Text, day1Forecast.getTempDescDay());
        iconDay1.setImageResource(AppUtils.getDrawableResId(dayNightFlag
                + day1Forecast.getTempCode()));

        AppUtils.setTextIfNotEmpty(dateDay2Text, day2Forecast.getWeatherDay()
                + day2Forecast.getWeatherDayCHN());
        AppUtils.setTextIfNotEmpty(tempRangeDay2Text, (int) day2Forecast.getTemperaturemin()
                + "℃" + "~" + (int) day2Forecast.getTemperaturemax() + "℃");
        AppUtils.setTextIfNotEmpty(weatherDay2Text, day2Forecast.getTempDescDay());
        iconDay2.setImageResource(AppUtils.getDrawableResId(dayNightFlag
                + day2Forecast.getTempCode()));

        AppUtils.setTextIfNotEmpty(dateDay3Text, day3Forecast.getWeatherDay()
                + day3Forecast.getWeatherDayCHN());
        AppUtils.setTextIfNotEmpty(tempRangeDay3Text, (int) day3Forecast.getTemperaturemin()
                + "℃" + "~" + (int) day3Forecast.getTemperaturemax() + "℃");
        AppUtils.setTextIfNotEmpty(weatherDay3Text, day3Forecast.getTempDescDay());
        iconDay3.setImageResource(AppUtils.getDrawableResId(dayNightFlag
                + day3Forecast.getTempCode()));
    }

    /**
     * Redraws the live conditions. Warning icons are only appended here;
     * RealStateTask.onPreExecute empties the warning row before each load, so icons do not pile
     * up.
     */
    private void showRealState(WeatherRealState realState) {
        String largeImage = realState.getLargeImage();
        if (!TextUtils.isEmpty(largeImage)) {
            // Any value containing "mp4" anywhere is treated as video. The relative path is turned
            // into a full URL by WeatherApi.buildUrl.
            if (largeImage.contains("mp4")) {
                videoUrl = WeatherApi.buildUrl(largeImage);
                Logger.log("dev", "mMp4Url:" + videoUrl);
                videoView.setVisibility(View.VISIBLE);
                playVideo(videoUrl);
            } else {
                // resetVideo clears videoUrl first, so a prepare callback from an earlier video
                // cannot start playback over the image.
                resetVideo();
                coverImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(WeatherApi.buildUrl(largeImage), coverImage);
            }
        } else {
            // With no background value, the cover keeps whatever image it last showed.
            resetVideo();
        }

        if (!TextUtils.isEmpty(realState.getTemperature())) {
            AppUtils.setTextIfNotEmpty(temperatureText, realState.getTemperature() + "°C");
        } else {
            AppUtils.setTextIfNotEmpty(temperatureText, "N/A");
        }
        // The title is written only when an update time exists. A located city uses a fixed label.
        // Otherwise the last space-separated part of the name is used: "A B C" gives "C", and a
        // name with no spaces is used whole.
        if (!TextUtils.isEmpty(realState.getFormattedUpdateTimeTitle())) {
            String cityName = "定位位置";
            if (!city.isLocCity() && city.getCityname() != null) {
                String[] nameParts = city.getCityname().split(" ");
                cityName = nameParts[nameParts.length - 1];
            }
            AppUtils.setTextIfNotEmpty(updateTimeText, cityName + " "
                    + realState.getFormattedUpdateTimeTitle());
        }

        // Set directly, unlike the other fields, so a null description clears the text instead of
        // leaving the old value.
        weatherDescText.setText(realState.getTempDescDay());
        List<Warning> warningList = realState.getWarning();
        if (warningList != null && warningList.size() > 0) {
            for (final Warning warning : warningList) {
                // Type and level are joined into one lookup key. A key that maps to no icon name
                // adds nothing.
                String key = warning.getType() + warning.getLevel();
                if (!TextUtils.isEmpty(key)) {
                    String warningId = WarningMapper.getWarningIconName(key);
                    if (!TextUtils.isEmpty(warningId)) {
                        // Each icon is 71 by 60 dp with 5 dp of margin on the left and right,
                        // converted to pixels.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                AppUtils.dpToPx(71), AppUtils.dpToPx(60));
                        layoutParams
                                .setMargins(AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5), 0);
                        ImageView imageView = new ImageView(getContext());
                        imageView.setLayoutParams(layoutParams);
                        imageView.setImageResource(AppUtils.getDrawableResId(warningId));
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // show() runs before setContentView because AlertDialog installs
                                // its own layout when it is shown; setting the window content
                                // afterwards replaces that layout with the warning layout.
                                final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                        .create();
                                dialog.setCancelable(true);
                                dialog.show();
                                Window window = dialog.getWindow();
                                window.setContentView(R.layout.dlg_warning);
                                View doneButton = window.findViewById(R.id.btn_finish);
                                doneButton.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                TextView warningContent = (TextView) window
                                        .findViewById(R.id.tv_warning_content);
                                // The warning is final per loop pass, so each icon's dialog shows
                                // its own description.
                                warningContent.setText(warning.getDesc());
                            }
                        });
                        warningLayout.addView(imageView);
                    }
                }
            }
        }

        AppUtils.setTextIfNotEmpty(windDescText, realState.getWindDirection() + " "
                + realState.getWindSpeed() + "m/s");
        // Turns the angle by half a circle: 90 becomes 270, and 200 becomes 20. Inputs from 0 up
        // to 360 stay in that range.
        float windAngle = realState.getWindAngle();
        if (windAngle >= 180) {
            windAngle = windAngle - 180;
        } else {
            windAngle = 180 + windAngle;
        }
        // Rotates from 0 to the computed angle about the image's centre. fillAfter keeps the final
        // pose after the 3-second run.
        windAnimation = new RotateAnimation(0, windAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        windAnimation.setFillAfter(true);
        windAnimation.setDuration(3000);
        // The Handler is created on the main thread, since onPostExecute calls this method, so the
        // arrow starts turning one second later on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                windDirectionImage.startAnimation(windAnimation);
            }
        }, 1000);

        // The AQI value and its description are joined by a space.
        AppUtils.setTextIfNotEmpty(pollutionText, realState.getAqi() + " "
                + realState.getAqidescription());
        AppUtils.setTextIfNotEmpty(visibilityText,
                TextUtils.isEmpty(realState.getHum()) ? "" : realState.getHum());
        AppUtils.setTextIfNotEmpty(airPressureText, realState.getPa() + " hpa");
    }

    /**
     * The prepared listener on the video view controls looping and hides the cover once playback
     * is ready.
     */
    private void playVideo(String fileName) {
        Logger.log("dev", "playMp4~");
        videoView.setVideoURI(Uri.parse(fileName));
        videoView.start();
    }

    /**
     * Station-id path first; otherwise coordinates; otherwise a fresh location fix. The two later
     * paths end in StationLocateTask, which starts the same tasks as the first path.
     */
    private void refreshData() {
        String stationId = city.getStationId();
        if (!TextUtils.isEmpty(stationId)) {
            // executeOnExecutor uses the thread pool, so the live-state and forecast requests run
            // at the same time instead of one after the other.
            new RealStateTask(stationId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new ForecastTask(stationId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            forecastFragment.loadCity(stationId);
        } else {
            float latitude = city.getLatitude();
            float longitude = city.getLongitude();
            // A zero in either coordinate counts as no position. The task itself is built from the
            // application's current city coordinates, not from this fragment's city.
            if (latitude != 0 && longitude != 0) {
                new StationLocateTask(MyApplication.getInstance().getCurrentCity().getLatitude(),
                        MyApplication.getInstance().getCurrentCity().getLongitude())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastUtil.show("定位失败,重新定位");
                // A new location client is created for this one fix, with address lookup turned
                // on.
                final LocationClient locationClient = new LocationClient(getContext());
                LocationClientOption locationClientOption = new LocationClientOption();
                locationClientOption.setIsNeedAddress(true);
                locationClient.setLocOption(locationClientOption);
                locationClient.registerLocationListener(new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        StringBuffer sb = new StringBuffer(256);
                        // Three location type codes each add a message for a toast; any other code
                        // leaves the buffer empty, so no toast appears. The received coordinates
                        // are used in every case.
                        if (location.getLocType() == 167) {
                            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                        } else if (location.getLocType() == 63) {
                            sb.append("网络不通导致定位失败，请检查网络是否通畅");
                        } else if (location.getLocType() == 62) {
                            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                        }
                        final String locError = sb.toString();
                        if (!TextUtils.isEmpty(locError)) {
                            ToastUtil.show(locError);
                        }
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        // The new coordinates are written into the application's current city and
                        // stored back through setCurrentCity.
                        SearchCity searchCity = MyApplication.getInstance().getCurrentCity();
                        searchCity.setLatitude((float) latitude);
                        searchCity.setLongitude((float) longitude);
                        MyApplication.getInstance().setCurrentCity(searchCity);

                        // Plain execute() uses the default serial executor, unlike the other tasks
                        // here. The client is stopped after the first callback, so one fix is
                        // used.
                        new StationLocateTask((float) latitude, (float) longitude).execute();
                        locationClient.stop();
                    }
                });
                locationClient.start();
            }
        }
    }

    /**
     * Clears the URL so the prepared listener will not start playback, hides the video and shows
     * the cover.
     */
    private void resetVideo() {
        videoUrl = "";
        videoView.setVisibility(View.GONE);
        coverImage.setVisibility(View.VISIBLE);
    }

    /**
     * Both the pull-to-refresh wrapper and its inner ScrollView are told the same flag. The main
     * pager is disabled while the flag is set.
     */
    public void setDisallowIntercept(boolean disallowIntercept) {
        scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
        scrollView.getRefreshableView().requestDisallowInterceptTouchEvent(disallowIntercept);
        MainActivity.getInstance().setPagerEnabled(!disallowIntercept);
    }

    /**
     * Looks up the station nearest to the given coordinates, then saves it and loads the weather
     * for it.
     */
    private class StationLocateTask extends AsyncTask<Void, Void, WxResult<Station>> {

        double latitude;
        double longitude;

        public StationLocateTask(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected WxResult<Station> doInBackground(Void... params) {
            return WeatherApi.getStation(latitude, longitude);
        }

        @Override
        protected void onPostExecute(WxResult<Station> result) {
            super.onPostExecute(result);
            // Ends the pull-to-refresh indicator whatever the result, including failure.
            scrollView.onRefreshComplete();
            if (result != null) {
                if (result.isResultOk()) {
                    Station station = result.getInfo();
                    if (station != null) {
                        // 把查询的city 塞进cache中
                        city.setStationId(station.getStationId());
                        city.setCityname(station.getStationName());
                        List<SearchCity> customCities = CacheStore.getCustomCity();
                        // Only slot 0 of the saved list is replaced, and only when the list is not
                        // empty. saveCustomCity is called even when the list is null or empty.
                        if (customCities != null && customCities.size() > 0) {
                            customCities.set(0, city);
                        }
                        CacheStore.saveCustomCity(customCities);
                        cityNameText.setText(station.getStationName());
                        // The distance is shown only for a located city.
                        if (city.isLocCity()) {
                            distanceText.setText(station.getDistance());
                        }
                        // Starts the same live-state and forecast tasks, and the forecast child
                        // load, as refreshData's station-id path.
                        new RealStateTask(station.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        new ForecastTask(station.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        forecastFragment.loadCity(station.getStationId());
                    }
                }
            } else {
                // A null result triggers the network check. A non-OK result does nothing in this
                // task.
                AppUtils.checkNetwork();
            }
        }
    }

    /**
     * Loads the live state for one station. The id is wrapped in a one-element JSON array string:
     * 123 is sent as ["123"].
     */
    private class RealStateTask extends AsyncTask<Void, Void, WxResult<List<WeatherRealState>>> {

        String stationId;

        public RealStateTask(String stationId) {
            this.stationId = stationId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a placeholder temperature, stops the wind arrow and removes the old warning
            // icons before the request runs.
            temperatureText.setText("--°C");
            windDirectionImage.clearAnimation();
            warningLayout.removeAllViews();
        }

        @Override
        protected WxResult<List<WeatherRealState>> doInBackground(Void... params) {
            JSONArray id = new JSONArray();
            id.put(stationId);
            return WeatherApi.getRealState(id.toString());
        }

        @Override
        protected void onPostExecute(WxResult<List<WeatherRealState>> result) {
            super.onPostExecute(result);
            scrollView.onRefreshComplete();
            if (result != null) {
                if (result.isResultOk()) {
                    List<WeatherRealState> realStates = result.getInfo();
                    if (realStates != null && realStates.size() > 0) {
                        // Only the first state in the list is used and kept.
                        realState = realStates.get(0);
                        showRealState(realState);
                    }
                } else {
                    // A non-OK result shows the server message as a toast; a null result runs the
                    // network check.
                    ToastUtil.show(result.getMessage());
                }
            } else {
                AppUtils.checkNetwork();
            }
        }
    }

    /**
     * Loads the week forecast for one station. It does not end the pull-to-refresh indicator;
     * RealStateTask does that.
     */
    private class ForecastTask extends AsyncTask<Void, Void, WxResult<List<WeatherOneWeekForecast>>> {

        String stationId;

        public ForecastTask(String stationId) {
            this.stationId = stationId;
        }

        @Override
        protected WxResult<List<WeatherOneWeekForecast>> doInBackground(Void... params) {
            return WeatherApi.getOneWeekForecast(stationId);
        }

        @Override
        protected void onPostExecute(WxResult<List<WeatherOneWeekForecast>> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.isResultOk()) {
                    List<WeatherOneWeekForecast> forecasts = result.getInfo();
                    // At least four entries are needed. Entry 0 is kept as today's forecast and
                    // entries 1 to 3 fill the rows. A shorter list leaves the views and
                    // todayForecast unchanged.
                    if (forecasts != null && forecasts.size() >= 4) {
                        todayForecast = forecasts.get(0);
                        showForecast(forecasts.get(1), forecasts.get(2), forecasts.get(3));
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
     * Null until a live-state load succeeds.
     */
    public WeatherRealState getRealState() {
        return realState;
    }

    /**
     * Null until a forecast with at least four entries has loaded.
     */
    public WeatherOneWeekForecast getForecast() {
        return todayForecast;
    }

    @Override
    public void onClick(View v) {
        // Any other view id is ignored.
        switch (v.getId()) {
            case R.id.btn_add_city:
                startActivity(new Intent(getContext(), StationSettingActivity.class));
                break;
            case R.id.btn_mem:
                startActivity(new Intent(getContext(), MemberActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Null when there are no arguments or no "city" entry; onCreateView then skips the data
        // load.
        city = getArguments() != null ? (SearchCity) getArguments().getSerializable("city") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_home, container, false);
        initViews(rootView);
        // Without a city, the views and children are still built, but no data is loaded.
        if (city != null) {
            if (city.isLocCity()) {
                locationIcon.setVisibility(View.VISIBLE);
            } else {
                locationIcon.setVisibility(View.GONE);
            }
            AppUtils.setTextIfNotEmpty(cityNameText, city.getCityname());
            refreshData();
        }
        return rootView;
    }
}
