/*
 * Screen for searching cities by name and handing the chosen one back to its caller. The search
 * button trims the text. Empty text gets a toast, and otherwise a SearchTask calls
 * WeatherApi.searchCity off the main thread, then refills the list in onPostExecute. Tapping a row
 * appends that city to the cached custom cities and returns it under the "add_city" extra with
 * RESULT_OK, then finishes. A null result from the API is treated as a network failure.
 */
package com.mirito.wxweather.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.lib.ui.ToastUtil;
import com.mirito.wxweather.R;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.bean.WxResult;
import com.mirito.wxweather.cache.CacheStore;
import com.mirito.wxweather.ui.base.BaseTitleActivity;
import com.mirito.wxweather.util.AppUtils;
import com.mirito.wxweather.view.SearchEditText;

import java.util.List;

/**
 * 搜索并添加定制城市
 */
public class AddCityActivity extends BaseTitleActivity {

    private SearchEditText searchText;
    private ArrayAdapter<SearchCity> cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_city);
        setTitleText("添加城市");

        searchText = (SearchEditText) findViewById(R.id.et_search_add_city);
        // Overrides getView so each row shows getCityname instead of the item's toString;
        // super.getView inflates or reuses the row.
        cityAdapter = new ArrayAdapter<SearchCity>(this, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds because simple_list_item_1's root view is a TextView.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getCityname());
                return view;
            }
        };
        ListView cityListView = (ListView) findViewById(R.id.lv_add_city);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callers add the city to their lists but rebuild them from the cache, so the
                // pick is appended to the cached custom cities too.
                SearchCity city = cityAdapter.getItem(position);
                List<SearchCity> cities = CacheStore.getCustomCity();
                // There is no duplicate check, so picking a city that is already saved appends a
                // second copy.
                cities.add(city);
                CacheStore.saveCustomCity(cities);

                Intent data = new Intent();
                // The city travels as a serializable extra, and AddCityTest reads it back with
                // getSerializableExtra.
                data.putExtra("add_city", city);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        findViewById(R.id.btn_search_add_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty.
                String text = searchText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(AddCityActivity.this, "请输入城市名称");
                } else {
                    // Each click needs a new task, because an AsyncTask instance can run only
                    // once.
                    new SearchTask(text).execute();
                }
            }
        });
    }

    private class SearchTask extends AsyncTask<Void, Void, WxResult<List<SearchCity>>> {

        String text;

        public SearchTask(String text) {
            this.text = text;
        }

        @Override
        protected WxResult<List<SearchCity>> doInBackground(Void... params) {
            // searchCity puts the text into the query string as it is
            return WeatherApi.searchCity(Uri.encode(text));
        }

        @Override
        protected void onPostExecute(WxResult<List<SearchCity>> result) {
            super.onPostExecute(result);
            // A null result never reaches the list, and only the network toast is shown.
            if (result != null) {
                if (result.isResultOk()) {
                    // The list is cleared only on an OK result, so a failed search keeps the old
                    // rows, while an OK result with null info leaves the list empty.
                    cityAdapter.clear();
                    if (result.getInfo() != null) {
                        cityAdapter.addAll(result.getInfo());
                    }
                } else {
                    // For a non-OK result the service's own message is shown.
                    ToastUtil.show(AddCityActivity.this, result.getMessage());
                }
            } else {
                AppUtils.checkNetwork();
            }
        }
    }

}
