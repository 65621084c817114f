/*
 * The nearest station, given as id, name and distance.
 */
package com.mirito.wxweather.bean;

import java.io.Serializable;

/**
 * 最近的站点
 */
public class Station implements Serializable {

    private String stationId;
    private String stationName;
    /**
     * Kept as a String, so it is not usable in arithmetic as it stands.
     */
    private String distance;

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public String getDistance() {
        return distance;
    }

}
