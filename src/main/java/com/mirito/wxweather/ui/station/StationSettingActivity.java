/*
 * Shows the user's custom cities in a swipe list, lets them delete, open or add a city, and fills
 * each row with live weather. initCityList builds the list from CacheStore.getCustomCity and
 * starts a WeatherLoadTask. That task fetches weather for every station id in one request, writes
 * each result onto the city objects the adapter already holds, and then redraws the list. A delete
 * is written to CacheStore and to MainActivity by row position, and an add goes to this list and
 * to MainActivity. Positions here, in the cached list and in MainActivity's pages are therefore
 * taken to be in the same order.
 */
package com.mirito.wxweather.ui.station;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.NoScrollSwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.common.lib.ui.ToastUtil;
import com.mirito.wxweather.R;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.bean.WeatherRealState;
import com.mirito.wxweather.bean.WxResult;
import com.mirito.wxweather.cache.CacheStore;
import com.mirito.wxweather.ui.AddCityActivity;
import com.mirito.wxweather.ui.MainActivity;
import com.mirito.wxweather.ui.base.BaseTitleActivity;
import com.mirito.wxweather.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 区域天气定制
 */
public class StationSettingActivity extends BaseTitleActivity {

    /**
     * Points at the live activity from onCreate until onDestroy, and is null at any other time.
     */
    private static StationSettingActivity instance;
    /**
     * Holds the same SearchCity objects that each WeatherLoadTask updates, so redrawing it after a
     * load shows the new weather.
     */
    private CityListAdapter cityAdapter;

    /**
     * Wires the list, its swipe menu and the add button, then fills the list from the cache and
     * starts one weather load. Rows first appear without weather until the load returns.
     */
    private void initCityList() {
        NoScrollSwipeMenuListView cityListView = (NoScrollSwipeMenuListView) findViewById(R.id.lv_custom_city);
        cityAdapter = new CityListAdapter(this);
        cityListView.setAdapter(cityAdapter);

        // 设置menu
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Every row gets a single swipe item, a red delete button 90dp wide, so the click
                // handler never needs the menu index.
                SwipeMenuItem deleteItem = new SwipeMenuItem(StationSettingActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setWidth(AppUtils.dpToPx(90.0F));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(android.graphics.Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        cityListView.setMenuCreator(menuCreator);

        cityListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                // At least one city must remain, so deleting the last row is refused with a toast.
                if (cityAdapter.getCount() == 1) {
                    ToastUtil.show("至少定制一个城市");

                } else {
                    final SearchCity city = cityAdapter.getItem(position);
                    // The located city is never removed from this screen.
                    if (city.isLocCity()) {
                        ToastUtil.show("定位城市不能删除");

                    } else {
                        // The cached list loses the entry at the row's position, which holds only
                        // while the cache and the adapter keep the same order. The trimmed list is
                        // saved before the row leaves the screen.
                        List<SearchCity> customCities = CacheStore.getCustomCity();
                        customCities.remove(position);
                        CacheStore.saveCustomCity(customCities);
                        cityAdapter.remove(city);
                        cityAdapter.notifyDataSetChanged();

                        // MainActivity drops the page at the same index, so its pages must follow
                        // this list's order.
                        MainActivity.getInstance().removeCity(position);
                    }
                }
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row's position is used directly as MainActivity's page index, and then this
                // screen closes.
                MainActivity.getInstance().setCurrentPage(position);
                StationSettingActivity.this.finish();
            }
        });

        ImageButton btnAdd = (ImageButton) findViewById(R.id.btn_add_city_more);
        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StationSettingActivity.this, AddCityActivity.class);
                // 1000 is the request code that onActivityResult matches to receive the chosen
                // city.
                startActivityForResult(intent, 1000);
            }
        });

        List<SearchCity> customCities = CacheStore.getCustomCity();
        // Copies the cached cities into a typed list; the adapter and the load task share these
        // same objects.
        List<SearchCity<WeatherRealState>> cityList = new ArrayList<SearchCity<WeatherRealState>>();
        for (SearchCity city : customCities) {
            cityList.add(city);
        }
        cityAdapter.addAll(cityList);
        cityAdapter.notifyDataSetChanged();

        // 加载天气数据
        WeatherLoadTask weatherTask = new WeatherLoadTask(cityList);
        // Runs on the shared thread pool rather than the default serial executor, so it is not
        // queued behind other AsyncTasks.
        weatherTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 添加新定制城市
    public void addCity(SearchCity<WeatherRealState> city) {
        // Before onCreate has built the adapter, the call does nothing. The new city is appended
        // at the end, and weather is reloaded for every row, because one request covers all
        // station ids.
        if (cityAdapter != null) {
            // 添加到列表
            cityAdapter.add(city);
            cityAdapter.notifyDataSetChanged();

            // 重新加载所有城市天气数据
            List<SearchCity<WeatherRealState>> cityList = new ArrayList<SearchCity<WeatherRealState>>();
            for (int i = 0; i < cityAdapter.getCount(); i++) {
                cityList.add(cityAdapter.getItem(i));
            }
            WeatherLoadTask weatherTask = new WeatherLoadTask(cityList);
            weatherTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1000: {
                if (Activity.RESULT_OK == resultCode && data != null) {
                    // The chosen city arrives as the serializable add_city extra; it is added to
                    // this list and then handed to MainActivity.
                    SearchCity city = (SearchCity) data.getSerializableExtra("add_city");
                    addCity(city);

                    MainActivity.getInstance().addCity(city);
                }

                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.activity_station_setting);
        // The layout must be set first, because initCityList looks up its views by id.
        initCityList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    class CityListAdapter extends ArrayAdapter<SearchCity<WeatherRealState>> {

        /**
         * Reassigned on each getView call, so it only refers to the row being bound at that
         * moment.
         */
        ViewHolder holder;

        public CityListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered. Its child views are cached
            // in a ViewHolder tag, so reuse skips the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lv_custom_city, parent, false);

                holder = new ViewHolder();
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_main_item_lv);
                holder.cityImage = (ImageView) convertView.findViewById(R.id.iv_main_item_lv);
                holder.cityName = (TextView) convertView.findViewById(R.id.tv_city_name_item_lv);
                holder.locIcon = (ImageView) convertView.findViewById(R.id.iv_loc_item_lv);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time_item_lv);
                holder.tempText = (TextView) convertView.findViewById(R.id.tv_temp_item_lv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SearchCity city = getItem(position);
            if (city != null) {
                // 设置城市名称
                AppUtils.setTextIfNotEmpty(holder.cityName, city.getCityname());
                // 设置是否定位城市
                if (city.isLocCity()) {
                    holder.locIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.locIcon.setVisibility(View.GONE);
                }

                // This is null for a city whose weather has not loaded yet.
                WeatherRealState ws = (WeatherRealState) city.getWeather();
                if (ws != null) {
                    // 设置天气小图标
                    String weatherIconUrl = WeatherApi.buildUrl(ws.getSmallImage());
                    ImageLoader.getInstance().displayImage(weatherIconUrl, holder.cityImage);
                    // 设置更新时间
                    AppUtils.setTextIfNotEmpty(holder.timeText, ws.getFormattedUpdateTime());
                    // 设置城市气温
                    AppUtils.setTextIfNotEmpty(holder.tempText, ws.getTemperature() + "℃");

                } else {
                    // Clearing the icon, time and temperature keeps a recycled row from showing
                    // the weather of the city it held before.
                    holder.cityImage.setImageDrawable(null);

                    holder.timeText.setText("");
                    holder.tempText.setText("");
                }
            }
            return convertView;
        }

        class ViewHolder {

            RelativeLayout itemLayout;
            ImageView cityImage;
            TextView cityName;
            ImageView locIcon;
            TextView timeText;
            TextView tempText;
        }
    }

    /**
     * 天气数据加载
     */
    class WeatherLoadTask extends AsyncTask<Void, Integer, WxResult<List<WeatherRealState>>> {

        /**
         * These are the same objects the adapter holds; onPostExecute writes weather onto them in
         * place.
         */
        private List<SearchCity<WeatherRealState>> cities;

        public WeatherLoadTask(List<SearchCity<WeatherRealState>> cities) {
            this.cities = cities;
        }

        @Override
        protected WxResult<List<WeatherRealState>> doInBackground(Void... params) {
            // All station ids go into one JSON array, in list order, and its string form is sent
            // as a single request, so two cities give a two-element array.
            JSONArray stationIds = new JSONArray();
            for (SearchCity<WeatherRealState> city : cities) {
                stationIds.put(city.getStationId());
            }
            return WeatherApi.getRealState(stationIds.toString());
        }

        @Override
        protected void onPostExecute(WxResult<List<WeatherRealState>> result) {
            super.onPostExecute(result);

            // A null result is treated as a network problem, and a failed result shows the server
            // message. An ok result with a null or empty list changes nothing.
            if (result != null) {

                if (result.isResultOk()) {
                    List<WeatherRealState> weathers = result.getInfo();
                    if (weathers != null && weathers.size() > 0) {
                        // Each weather is written to the city at its index in the result list, so
                        // the results are taken to arrive in the order the ids were sent.
                        for (WeatherRealState weather : weathers) {
                            int index = weathers.indexOf(weather);
                            cities.get(index).setWeather(weather);
                        }
                        cityAdapter.notifyDataSetChanged();
                    }

                } else {
                    ToastUtil.show(result.getMessage());
                }

            } else {
                AppUtils.checkNetwork();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
