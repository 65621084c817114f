/*
 * Shows a paged list of life-weather posts from WeatherApi.getLifeWeather. Pulling down reloads
 * page 1, and pulling up fetches the next page. Each load runs in its own LoadLifeWeatherTask. The
 * task clears the adapter before a page-1 request, and afterwards appends the returned items and
 * ends the refresh animation. The activity's page field is shared by the refresh callbacks and
 * onCreate, which set it before starting a task, and by the task, which steps it back after a
 * failed or empty page. Tapping a row with a non-empty weblink opens that link in WebViewActivity.
 */
package com.mirito.wxweather.ui.member;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.common.lib.ui.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirito.wxweather.R;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.bean.LifeWeather;
import com.mirito.wxweather.bean.WxResult;
import com.mirito.wxweather.ui.WebViewActivity;
import com.mirito.wxweather.ui.base.BaseTitleActivity;
import com.mirito.wxweather.util.AppUtils;

import java.util.List;

public class LifeWeatherActivity extends BaseTitleActivity {

	private PullToRefreshListView listView;
	private LifeWeatherAdapter adapter;

	/**
	 * Last requested page number, counted from 1. Both refresh callbacks and onCreate change it
	 * before starting a load, and a load that fails or brings no items steps it back.
	 */
	private int page;

	/**
	 * Wires the adapter and listeners. This must run before the first task starts, because the
	 * task's callbacks use both adapter and listView.
	 */
	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.lv_life_weather);
		adapter = new LifeWeatherAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The task sees page 1, so its onPreExecute empties the list before the fresh
				// results arrive.
				page = 1;
				new LoadLifeWeatherTask(page).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pre-increment stores the new number before the task copies it. For example, with
				// page 2 shown, a pull-up requests 3; if 3 is empty, showResult sets the field
				// back to 2, so the next pull-up asks for 3 again.
				new LoadLifeWeatherTask(++page).execute();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				LifeWeather info = (LifeWeather) parent.getItemAtPosition(position);
				// The row object may be null, and a blank weblink leaves the tap without effect.
				if (info!=null) {
					String url = info.getWeblink();
					if (!TextUtils.isEmpty(url)) {
						Intent intent = new Intent(parent.getContext(), WebViewActivity.class);
						// The weblink is passed through WeatherApi.buildUrl before parsing, as
						// with the other server paths in this package.
						intent.setData(Uri.parse(WeatherApi.buildUrl(url)));
						startActivity(intent);
					}
				}

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_weather);
		setTitleText("生活气象");
		initViews();

		// First load. It runs after initViews so that adapter and listView already exist.
		page = 1;
		new LoadLifeWeatherTask(page).execute();
	}

	/**
	 * Passes 0 as the layout resource because getView inflates item_lv_life_weather itself and
	 * never relies on the base class's layout.
	 */
	class LifeWeatherAdapter extends ArrayAdapter<LifeWeather> {

		public LifeWeatherAdapter(Context context) {
			super(context, 0);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// once per inflated row.
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_lv_life_weather,parent,false);
				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.iv_left_item_lv_life_weather);
				holder.userName = (TextView) view.findViewById(R.id.tv_username_item_lv_life_weather);
				holder.date = (TextView) view.findViewById(R.id.tv_date_item_lv_life_weather);
				holder.content = (TextView) view.findViewById(R.id.tv_text_item_lv_life_weather);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			LifeWeather info = getItem(position);
			if (info!=null) {
				// The user icon path is also expanded with WeatherApi.buildUrl before ImageLoader
				// fetches it into the row.
				ImageLoader.getInstance().displayImage(WeatherApi.buildUrl(info.getUsericon()), holder.icon);
				holder.userName.setText(info.getUsername());
				holder.date.setText(info.getCreatetime());
				holder.content.setText(info.getContent());
			}
			return view;
		}

		class ViewHolder {
			ImageView icon;
			TextView userName;
			TextView content;
			TextView date;
		}
	}

	/**
	 * Captures the page number at construction, so later changes to the activity's page field do
	 * not alter this request.
	 */
	class LoadLifeWeatherTask extends
			AsyncTask<Void, Void, WxResult<List<LifeWeather>>> {

		int page;

		public LoadLifeWeatherTask(int page) {
			this.page = page;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a first-page load clears the list; any other page is appended after the rows
			// already shown.
			if (page ==1) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected WxResult<List<LifeWeather>> doInBackground(Void... params) {
			// Runs off the main thread. A null result here is read below as a network failure.
			return loadPage(params);
		}

		protected WxResult<List<LifeWeather>> loadPage(Void... params) {
			return WeatherApi.getLifeWeather(page);
		}

		@Override
		protected void onPostExecute(WxResult<List<LifeWeather>> result) {
			showResult(result);
		}

		protected void showResult(WxResult<List<LifeWeather>> result) {
			super.onPostExecute(result);
			// Stops the pull indicator on every outcome, including failure.
			listView.onRefreshComplete();
			// A page that failed or came back empty is not counted, so the next pull asks for it again.
			if (result == null || result.getInfo() == null || result.getInfo().isEmpty()) {
				LifeWeatherActivity.this.page = page - 1;
			}
			// A null result triggers a network check. A result with a null info list shows the
			// server's message instead.
			if (result != null) {
				List<LifeWeather> reports = result.getInfo();
				if (reports != null) {
					// Appends the items after existing rows. An empty list appends nothing, but
					// the page counter has already been stepped back above.
					adapter.addAll(reports);
					adapter.notifyDataSetChanged();
				}else {
					ToastUtil.show(result.getMessage());
				}
			} else {
				AppUtils.checkNetwork();
			}
		}

	}

}
