/*
 * Holds one entry of the fine-grained forecast: a time label, a temperature code and day
 * description, and a float temperature, all set and read without conversion.
 */
package com.mirito.wxweather.bean;

/**
 * 天气预报-精细天气预报
 */
public class WeatherFineForecast {

    private String tempCode;
    private String tempDescDay;
    private float temperature;
    /**
     * The time is plain text and never parsed here, unlike the float temperature beside it.
     */
    private String time;

    public String getTempCode() {
        return tempCode;
    }

    public String getTempDescDay() {
        return tempDescDay;
    }

    public float getTemperature() {
        return temperature;
    }

    public String getTime() {
        return time;
    }

    public void setTempCode(String tempCode) {
        this.tempCode = tempCode;
    }

    public void setTempDescDay(String tempDescDay) {
        this.tempDescDay = tempDescDay;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
