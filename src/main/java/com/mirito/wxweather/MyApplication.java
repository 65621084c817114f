package com.mirito.wxweather;

import cn.jpush.android.api.JPushInterface;

import com.base.app.AppConfig;
import com.base.app.BaseApplication;
import com.base.app.util.PreferenceUtil;
import com.baidu.mapapi.SDKInitializer;
import com.c.a.b.a.g;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.cache.CacheStore;

import common.app.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends BaseApplication{

	private static MyApplication instance;

	private SearchCity currentCity;

	public static MyApplication getInstance() {
		return instance;
	}
	
	public void setCurrentCity(SearchCity city) {
		currentCity = city;
	}
	
	public SearchCity getCurrentCity() {
		return currentCity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SDKInitializer.initialize(getApplicationContext());   

		AppContextHolder.setContext(this);

		// JPush
		JPushInterface.setDebugMode(false);
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		} else {
			JPushInterface.init(this); // 初始化
		}

		AppConfig.setDebugMode(false); // 设置是否开启debug模式
		AppConfig.setAppDir(".wxweather"); // 设置模块的存储目录

		// image loading: display defaults and a disk cache in the external cache dir
		c_2 options = new c_2.a_2()
			.a(true)
			.a(R.drawable.ic_picture_loading)
			.b(R.drawable.ic_picture_loading)
			.b(true).a();
		e_2.a_2 builder = new e_2.a_2(getApplicationContext());
		builder.a(3);
		builder.a();
		builder.a(options);
		builder.a(new com.c.a.a.a.b.c_2());
		builder.b(50 * 1024 * 1024); // 50Mb
		builder.a(new com.c.a.a.a.a.b_2(getExternalCacheDir()));
		builder.a(g.LIFO);
		d_2.a().a(builder.b());
		
		currentCity = new SearchCity("", "");
		currentCity.setLocCity(true);
		
		boolean first = PreferenceUtil.getBoolean(getApplicationContext(), "first_launch", true);
		if (first) {
			SearchCity wuxi = new SearchCity();
			wuxi.setStationId("1393");
			wuxi.setCityname("无锡");
			wuxi.setLocCity(false);
			List<SearchCity> cities = new ArrayList<SearchCity>();
			cities.add(currentCity);
			cities.add(wuxi);
			CacheStore.saveCustomCity(cities);
			PreferenceUtil.putBoolean(getApplicationContext(), "first_launch", false);
		}
	}

}
