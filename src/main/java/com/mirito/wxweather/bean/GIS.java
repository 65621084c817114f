/*
 * Describes a map station.
 */
package com.mirito.wxweather.bean;

import com.baidu.mapapi.map.Marker;
import com.google.gson.annotations.Expose;

/**
 * 地图上的站点
 */
public class GIS {

    @Expose
    private String stationId;
    @Expose
    private String address;
    @Expose
    private double latitude;
    @Expose
    private double longitude;

    /** 地图上的标注 */
    private Marker marker;
    /** 站点实况 */
    private WeatherRealState realState;

    public String getStationId() {
        return stationId;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Marker getMarker() {
        return marker;
    }

    public WeatherRealState getRealState() {
        return realState;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setRealState(WeatherRealState realState) {
        this.realState = realState;
    }

}
