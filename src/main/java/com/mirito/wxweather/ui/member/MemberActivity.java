/*
 * Member menu screen. The header shows the cached user's phone number, or a login prompt when no
 * user is cached. Each menu click is turned into an Intent, mostly a WebViewActivity page built
 * from a server path with WeatherApi.buildUrl, plus native activities and a store link. Some
 * entries go through ensureLoggedIn, which swaps the target for LoginActivity when CacheStore
 * holds no user. Every launch uses request code 1, and onActivityResult refreshes the header from
 * the returned "user" extra, so logging in from any menu entry updates the display.
 */
package com.mirito.wxweather.ui.member;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirito.wxweather.R;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.bean.User;
import com.mirito.wxweather.cache.CacheStore;
import com.mirito.wxweather.ui.WebViewActivity;
import com.mirito.wxweather.ui.member.weibo.WeiboActivity;
import com.mirito.wxweather.ui.member.weibo.WeiboWebViewActivity;

public class MemberActivity extends Activity implements View.OnClickListener {

	private TextView userPhoneView;

	/**
	 * Returns the given Intent when a user is cached, and otherwise a new LoginActivity Intent.
	 * The original target is dropped, so after logging in the user must tap the entry again to
	 * open it.
	 */
	private Intent ensureLoggedIn(Intent openIntent) {
		User user = CacheStore.getUser();
		if (user == null) {
			openIntent = new Intent(this, LoginActivity.class);
		}
		return openIntent;
	}

	/**
	 * Every menu view routes its clicks to onClick. Only userPhoneView is kept as a field, because
	 * showUser changes it later.
	 */
	private void initViews() {
		ImageButton leftBtn = (ImageButton) findViewById(R.id.header_btn_back);
		leftBtn.setOnClickListener(this);
		userPhoneView = (TextView) findViewById(R.id.tv_user_phone);
		TextView authorizedUserSignature = (TextView) findViewById(R.id.authorized_user_signature);
		authorizedUserSignature.setOnClickListener(this);
		TextView authorizedUserThread = (TextView) findViewById(R.id.tv_thread_list);
		authorizedUserThread.setOnClickListener(this);

		TextView decision_service_important_weather = (TextView) findViewById(R.id.tv_important_forecast);
		decision_service_important_weather.setOnClickListener(this);
		TextView decision_service_weeklyWeather = (TextView) findViewById(R.id.tv_weekly_weather);
		decision_service_weeklyWeather.setOnClickListener(this);
		TextView decision_service_taihuWeather = (TextView) findViewById(R.id.tv_taihu_weather);
		decision_service_taihuWeather.setOnClickListener(this);

		TextView lifeRemind_history_today = (TextView) findViewById(R.id.tv_history_today);
		lifeRemind_history_today.setOnClickListener(this);
		TextView lifeRemind_lifeIndex = (TextView) findViewById(R.id.tv_life_index);
		lifeRemind_lifeIndex.setOnClickListener(this);
		TextView lifeRemind_season = (TextView) findViewById(R.id.tv_season);
		lifeRemind_season.setOnClickListener(this);
		TextView lifeRemind_lifeWeather = (TextView) findViewById(R.id.tv_life_weather);
		lifeRemind_lifeWeather.setOnClickListener(this);

		TextView weather_service_typhoonWeather = (TextView) findViewById(R.id.tv_typhoon_discover);
		weather_service_typhoonWeather.setOnClickListener(this);
		TextView weather_service_vacationWeather = (TextView) findViewById(R.id.tv_vacation_discover);
		weather_service_vacationWeather.setOnClickListener(this);
		TextView weather_service_farmWeather = (TextView) findViewById(R.id.tv_agriculture_discover);
		weather_service_farmWeather.setOnClickListener(this);

		TextView weather_live_video = (TextView) findViewById(R.id.tv_weather_video);
		weather_live_video.setOnClickListener(this);

		TextView weibo = (TextView) findViewById(R.id.tv_weibo);
		weibo.setOnClickListener(this);
		TextView weiboTimeline = (TextView) findViewById(R.id.tv_weibo_timeline);
		weiboTimeline.setOnClickListener(this);

		TextView feedback = (TextView) findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
		TextView disclaimer = (TextView) findViewById(R.id.disclaimer);
		disclaimer.setOnClickListener(this);
		TextView external_link = (TextView) findViewById(R.id.external_link);
		external_link.setOnClickListener(this);
	}

	/**
	 * With no user, the header becomes a prompt that starts LoginActivity with request code 1.
	 * With a user, it shows the phone number and the click listener is removed, so tapping it does
	 * nothing.
	 */
	private void showUser(User user) {
		if (user == null) {
			userPhoneView.setText("授权用户登录");
			userPhoneView.setTextColor(getResources().getColor(
					R.color.mainpage_web_linkstate));
			userPhoneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MemberActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 1);

				}
			});
		} else {
			userPhoneView.setText(user.getPhoneNum());
			userPhoneView.setTextColor(getResources().getColor(
					R.color.mainpage_web_savename));
			userPhoneView.setOnClickListener(null);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 登陆
			// LoginActivity sets RESULT_OK only after a successful login, and it puts the User
			// into the "user" extra.
			if (resultCode == RESULT_OK && data != null) {
				User user = (User) data.getSerializableExtra("user");
				showUser(user);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null for the back button and unknown ids, so the launch step below does nothing
		// for them.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.header_btn_back:
			finish();
			break;
		case R.id.authorized_user_signature:
			// With no cached user the uuid stays empty, giving "/share/sign/list?uuid=". That
			// Intent is then replaced by the login Intent in ensureLoggedIn anyway.
			String uuid = "";
			User queryUser = CacheStore.getUser();
			if (queryUser != null) {
				uuid = queryUser.getUuid();
			}
			String uri = String.format("/share/sign/list?uuid=%s", uuid);
			intent = new Intent(this, WebViewActivity.class);
			intent.setData(Uri.parse(WeatherApi.buildUrl(uri)));
			intent = ensureLoggedIn(intent);
			break;
		case R.id.tv_thread_list:
			// The thread list, signature and decision-service pages require a cached user. The
			// life-reminder, weather-service, video, weibo and about entries below open without
			// one.
			intent = ensureLoggedIn(new Intent(this, ThreadListActivity.class));
			break;
		case R.id.tv_important_forecast:
			intent = new Intent(this, WebViewActivity.class);
			intent.setData(Uri.parse(WeatherApi
					.buildUrl("/share/decisionService/importantWeather")));
			intent = ensureLoggedIn(intent);
			break;
		case R.id.tv_weekly_weather:
			intent = new Intent(this, WebViewActivity.class);
			intent.setData(Uri.parse(WeatherApi
					.buildUrl("/share/decisionService/weeklyWeather")));
			intent = ensureLoggedIn(intent);
			break;
		case R.id.tv_taihu_weather:
			intent = new Intent(this, WebViewActivity.class);
			intent.setData(Uri.parse(WeatherApi
					.buildUrl("/share/decisionService/taihuWeather")));
			intent = ensureLoggedIn(intent);
			break;
		case R.id.tv_history_today:
			intent = new Intent(this, WebViewActivity.class);
			intent.setData(Uri.parse(WeatherApi
					.buildUrl("/share/lifeRemind/histroyToday")));
			break;
		case R.id.tv_life_index:
			intent = new Intent(this, WebViewActivity.class);
			intent.setData(Uri.parse(WeatherApi
					.buildUrl("/share/lifeRemind/exponent")));
			break;
		case R.id.tv_season:
			intent = new Intent(this, WebViewActivity.class);
			intent.setData(Uri.parse(WeatherApi
					.buildUrl("/share/lifeRemind/24term")));
			break;
		case R.id.tv_life_weather:
			// A native screen with no server URL, and it is not gated by login.
			intent = new Intent(this, LifeWeatherActivity.class);
			break;
		case R.id.tv_typhoon_discover:
			intent = new Intent(this, WebViewActivity.class);
			intent.setData(Uri.parse(WeatherApi
					.buildUrl("/share/weatherService/typhoonWeather")));
			break;
		case R.id.tv_vacation_discover:
			intent = new Intent(this, WebViewActivity.class);
			intent.setData(Uri.parse(WeatherApi
					.buildUrl("/share/weatherService/holidayWeather")));
			break;
		case R.id.tv_agriculture_discover:
			intent = new Intent(this, WebViewActivity.class);
			intent.setData(Uri.parse(WeatherApi
					.buildUrl("/share/weatherService/farmWeather")));
			break;
		case R.id.tv_weather_video:
			intent = new Intent(this, WebViewActivity.class);
			intent.setData(Uri.parse(WeatherApi.buildUrl("/share/video/list")));
			break;
		case R.id.tv_weibo:
			intent = new Intent(this, WeiboWebViewActivity.class);
			break;
		case R.id.tv_weibo_timeline:
			intent = new Intent(this, WeiboActivity.class);
			break;
		case R.id.feedback:
			// Opens this app's listing through the market: scheme. If no installed app handles
			// that scheme, the ActivityNotFoundException below is swallowed.
			String url = "market://details?id=" + getApplication().getPackageName();
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			break;
		case R.id.disclaimer:
			intent = new Intent(this, WebViewActivity.class);
			intent.setData(Uri.parse(WeatherApi.buildUrl("/share/about/clause")));
			break;
		case R.id.external_link:
			intent = new Intent(this, WebViewActivity.class);
			intent.setData(Uri.parse(WeatherApi.buildUrl("/share/about/link")));
			break;
		default:
			break;
		}
		// All targets are started with request code 1, so a LoginActivity launched through
		// ensureLoggedIn reports back to the same case in onActivityResult as the header prompt
		// does.
		if (intent != null) {
			try {
				startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException e) {
				// no app (such as a store for the market: link) takes it
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		initViews();
		// The header reflects the cache only at creation. Later logins update it only through
		// onActivityResult.
		showUser(CacheStore.getUser());
	}

}
