/*
 * Application entry point that initialises the map SDK, a shared context holder, push messaging,
 * app config and the image loader, and keeps the currently selected city in memory. On the very
 * first launch it saves a default city list through CacheStore, then clears the first-launch flag
 * so the list is written only once.
 */
package com.mirito.wxweather;

import cn.jpush.android.api.JPushInterface;

import com.base.app.AppConfig;
import com.base.app.BaseApplication;
import com.base.app.util.PreferenceUtil;
import com.baidu.mapapi.SDKInitializer;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.cache.CacheStore;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.applib.core.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends BaseApplication{

	private static MyApplication instance;

	private SearchCity currentCity;

	/**
	 * Returns null until onCreate has run.
	 */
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
		// Set first so code reached from the later initialisers can already use getInstance.
		instance = this;
		SDKInitializer.initialize(getApplicationContext());   

		AppContextHolder.setContext(this);

		// JPush
		JPushInterface.setDebugMode(false);
		// A stopped push service is resumed rather than initialised again.
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		} else {
			JPushInterface.init(this); // 初始化
		}

		AppConfig.setDebugMode(false); // 设置是否开启debug模式
		AppConfig.setAppDir(".wxweather"); // 设置模块的存储目录

		// image loading: display defaults and a disk cache in the external cache dir
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageOnLoading(R.drawable.ic_picture_loading)
			.showImageOnFail(R.drawable.ic_picture_loading)
			.cacheOnDisk(true).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
		// Image loading threads run at priority 3.
		builder.threadPriority(3);
		builder.denyCacheImageMultipleSizesInMemory();
		builder.defaultDisplayImageOptions(options);
		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		builder.diskCacheSize(50 * 1024 * 1024); // 50Mb
		builder.diskCache(new UnlimitedDiskCache(getExternalCacheDir()));
		// LIFO loads the most recently requested images first.
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(builder.build());
		
		// Placeholder with empty fields, flagged as the location-based city.
		currentCity = new SearchCity("", "");
		currentCity.setLocCity(true);
		
		// The flag defaults to true, so a missing key counts as a first launch.
		boolean first = PreferenceUtil.getBoolean(getApplicationContext(), "first_launch", true);
		if (first) {
			SearchCity wuxi = new SearchCity();
			wuxi.setStationId("1393");
			wuxi.setCityname("无锡");
			wuxi.setLocCity(false);
			List<SearchCity> cities = new ArrayList<SearchCity>();
			// The location entry is placed first, followed by a fixed city entry with its own
			// station id.
			cities.add(currentCity);
			cities.add(wuxi);
			CacheStore.saveCustomCity(cities);
			PreferenceUtil.putBoolean(getApplicationContext(), "first_launch", false);
		}
	}

}
