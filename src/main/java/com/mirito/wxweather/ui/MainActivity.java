/*
 * Shows a swipeable set of weather pages, one HomeFragment per saved city. The page list is built
 * at startup from the cached custom-city list, seeded with the current city when that list is
 * empty. Other screens reach the running activity through getInstance to add or remove pages, jump
 * to a page or lock swiping. Each change re-syncs the adapter, the page indicator and the
 * offscreen limit in the same order. On create it also registers a push tag and starts an update
 * check, and a push timeout re-sends the tags through the handler a minute later.
 */
package com.mirito.wxweather.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.common.lib.log.Logger;
import com.mirito.update.AppUpdater;
import com.mirito.wxweather.MyApplication;
import com.mirito.wxweather.R;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.cache.CacheStore;
import com.mirito.wxweather.ui.home.HomeFragment;
import com.mirito.wxweather.view.IndexerView;
import com.mirito.wxweather.view.SuperViewPager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 主Activity界面
 */
public class MainActivity extends FragmentActivity {

    /**
     * Assigned in onCreate, so it is null before any instance is created and afterwards refers to
     * the most recently created one.
     */
    private static MainActivity instance;
    private RelativeLayout realTimeLayout;
    private CityPagerAdapter pagerAdapter;
    private SuperViewPager viewPager;
    private IndexerView indexerView;

    /**
     * 获取当前Activity实例
     *
     * @return MainActivity
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Called from onCreate after setContentView, since every findViewById here needs the inflated
     * layout.
     */
    private void initViews() {
        realTimeLayout = (RelativeLayout) findViewById(R.id.rl_main_fragment_real_time);

        viewPager = (SuperViewPager) findViewById(R.id.view_pager_fragment_real_time);
        indexerView = (IndexerView) findViewById(R.id.indexer_fragment_real_time);
        // Starts hidden; the indicator is only refreshed once the pages are added at the end of
        // this method.
        indexerView.setVisibility(View.GONE);
        indexerView.setMargins(10);
        pagerAdapter = new CityPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indexerView.setViewPager(viewPager);

        List<SearchCity> customCities = CacheStore.getCustomCity();
        List<HomeFragment> homeFragments = new ArrayList<HomeFragment>();

        // With no cached cities, a one-item list holding the current city is saved, so later
        // launches read it back as the custom list.
        if (customCities == null || customCities.size() <= 0) {
            SearchCity currentCity = MyApplication.getInstance().getCurrentCity();
            List<SearchCity> saveCities = new ArrayList<SearchCity>();
            saveCities.add(currentCity);
            CacheStore.saveCustomCity(saveCities);
            homeFragments.add(HomeFragment.newInstance(currentCity));
        }else{
            for (int i=0;i<customCities.size();i++) {
                SearchCity customCity = customCities.get(i);
                //判断缓存中是否包含地理位置的城市，如果包含，更新地理位置的城市
                if(customCity != null){
                    // A located-city entry is replaced by the fresh current city both in the page
                    // list and in the cache, and the cache is rewritten each time such an entry is
                    // found. Null entries get no page but stay in the cache.
                    if(customCity.isLocCity()){
                        SearchCity currentCity = MyApplication.getInstance().getCurrentCity();
                        homeFragments.add(HomeFragment.newInstance(currentCity));
                        customCities.set(i,currentCity);
                        //更新缓存
                        CacheStore.saveCustomCity(customCities);
                    }else{
                        homeFragments.add(HomeFragment.newInstance(customCity));
                    }
                }
            }
        }

        pagerAdapter .addItems(homeFragments);
        pagerAdapter.notifyDataSetChanged();
        indexerView.refresh();
        // A limit equal to the page count keeps every city page alive while swiping. For example,
        // 3 cities give a limit of 3, so no page is destroyed and rebuilt.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        initViews();
        setTags();
        //检测是否有新版本
        new AppUpdater(this, false,true,getString(R.string.app_name))
                .checkUpdate(System.getProperty("wxweather.server", "http://updates.example:81/") + "/ANDROID_NEWEST_VERSION.txt");

    }

    /**
     * Message 1002 carries the tag set in obj and re-sends it with a null alias. The result
     * returns to tagAliasCallback, so each further timeout schedules another retry while the
     * network is up.
     */
    private final Handler handler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1002:
                    Logger.d("WxWeather","Set tags in handler.");
                    JPushInterface.setAliasAndTags(MainActivity.this, null, (Set<String>) msg.obj, tagAliasCallback);
                    break;

                default:
                    Logger.i("WxWeather", "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Only code 0 is logged as success and 6002 as a timeout; every other code is just logged as
     * an error.
     */
    private final TagAliasCallback tagAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

            switch(code) {
                case 0:
                    Logger.i("WxWeather","Set tag success");
                    break;

                case 6002:
                    Logger.i("WxWeather","Failed to set alias and tags due to timeout. Try again after 60s.");
                    if(MyApplication.getInstance().isNetworkAvailable()){
                        // 1000 * 60 = 60,000 ms. The tags are passed as the message obj so the
                        // handler can re-send the same set.
                        handler.sendMessageDelayed(handler.obtainMessage(1002, tags), 1000 * 60);
                    }else{
                        Logger.i("WxWeather","No network");
                    }
                    break;

                default:
                    Logger.e("WxWeather","Failed with errorCode = " + code);
            }


        }
    };

    /**
     * Registers a single fixed tag; a timeout result is retried through tagAliasCallback and the
     * handler.
     */
    private void setTags() {
        Set<String> tagSet = new LinkedHashSet<String>();
        tagSet.add("wxqx_warning");
        JPushInterface.setTags(this, tagSet, tagAliasCallback);
    }
    /**
     * Appends a page, then syncs the views in the same order as initViews. The cache is not
     * touched here.
     */
    public void addCity(SearchCity city) {
        pagerAdapter.addItem(HomeFragment.newInstance(city));
        pagerAdapter.notifyDataSetChanged();
        indexerView.refresh();
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // Targets the index just past the previous last page, which is where the new page was
        // appended.
        viewPager.setCurrentItem(pagerAdapter.getCount(), true);
    }

    /**
     * An index at or beyond the page count is ignored by the adapter, yet the views are still
     * refreshed and the pager returns to page 0.
     */
    public void removeCity(int i) {
        pagerAdapter.removeItem(i);
        pagerAdapter.notifyDataSetChanged();
        indexerView.refresh();
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setCurrentItem(0, true);
    }

    public void setPagerEnabled(boolean enable) {
        viewPager.setEnabled(enable);
    }

    public void setCurrentPage(int i) {
        viewPager.setCurrentItem(i, true);
    }

    /**
     * Reads from the adapter's list, so ArrayList.get throws if there are no pages.
     */
    public HomeFragment getCurrentFragment() {
        return pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
    }

    /**
     * Keeps the fragment instances in its own list, and getItem hands back these stored objects
     * instead of creating new ones.
     */
    private class CityPagerAdapter extends FragmentStatePagerAdapter {

        List<HomeFragment> items = new ArrayList<HomeFragment>();
        FragmentManager fragmentManager;

        public CityPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        /**
         * POSITION_NONE makes the ViewPager drop and re-request every page on
         * notifyDataSetChanged, so pages shift correctly after a removal.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE，数据变化时重建页面
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int index) {
            return getFragmentAt(index);
        }

        public void addItem(HomeFragment item) {
            items.add(item);
        }

        public void addItems(List<HomeFragment> items) {
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Only indexes below the size are removed; a negative index would still throw from
         * ArrayList.remove.
         */
        public void removeItem(int location) {
            if (items.size() > location) {
                items.remove(location);
            }
        }

        public HomeFragment getFragmentAt(int index) {
            return items.get(index);
        }
    }
}
