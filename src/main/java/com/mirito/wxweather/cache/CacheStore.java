/*
 * Keeps the user's chosen cities and the logged-in User through CacheManager, each under its own
 * fixed key and tied to the application instance.
 */
package com.mirito.wxweather.cache;

import com.framework.core.cache.CacheManager;
import com.mirito.wxweather.MyApplication;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.bean.User;

import java.util.List;

public class CacheStore {
	
	/**
	 * Casts whatever is stored under "custom_city"; the list holds whatever saveCustomCity last
	 * wrote.
	 */
	public static List<SearchCity> getCustomCity(){
		return (List<SearchCity>) CacheManager.readObject(MyApplication.getInstance(), "custom_city");
	}
	
	public static boolean saveCustomCity(List<SearchCity> cities){
		return CacheManager.saveObject(MyApplication.getInstance(), cities, "custom_city");
	}
	
	public static boolean saveUser(User user) {
        return CacheManager.saveObject(MyApplication.getInstance(), user, "cache_user");
    }

    public static User getUser() {
        return (User) CacheManager.readObject(MyApplication.getInstance(), "cache_user");
    }

}
