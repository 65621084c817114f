/*
 * Describes a city chosen in search by station id and name, with a flag and coordinates for the
 * located city. The type parameter T is the weather object cached for that city, attached later
 * through setWeather. The class is Serializable, but Java serialization of an instance succeeds
 * only when the weather object held in it is serializable too.
 */
package com.mirito.wxweather.bean;

import java.io.Serializable;

/**
 * 搜索城市对象
 * 
 * <pre>
 * 泛型对象，T weather表示每个城市需要缓存的天气对象
 * </pre>
 */
public class SearchCity<T> implements Serializable {

    private String stationId;
    private String cityname;
    private int id;
    /** 标示是否定位城市 */
    private boolean isLocCity;

    /** 定位城市的经度 */
    private float longitude;
    /** 定位城市的纬度 */
    private float latitude;

    /** 对应天气对象 */
    private T weather;

    /**
     * Constructor for SearchCity
     */
    public SearchCity() {
        super();
    }

    /**
     * Overloaded constructor for SearchCity
     */
    public SearchCity(String stationId, String cityname) {
        // This constructor leaves id at 0, isLocCity false, both coordinates at 0.0 and weather
        // null until their setters run.
        super();
        this.stationId = stationId;
        this.cityname = cityname;
    }

    public String getCityname() {
        return cityname;
    }

    public int getId() {
        return id;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getStationId() {
        return stationId;
    }

    public T getWeather() {
        return weather;
    }

    public boolean isLocCity() {
        return isLocCity;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLocCity(boolean isLocCity) {
        // Setting the flag changes no coordinates; longitude and latitude keep their values, 0.0
        // by default, until their own setters run.
        this.isLocCity = isLocCity;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setWeather(T t) {
        this.weather = t;
    }

}
