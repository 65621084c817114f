/*
 * Holds one day of the week-long forecast: an id, the day's highest and lowest temperatures as
 * floats, a temperature code and day description, and the day's name in two string forms.
 * Accessors store and return values as given, and nothing checks that the minimum stays at or
 * below the maximum.
 */
package com.mirito.wxweather.bean;

/**
 * 天气预报-一周天气预报
 */
public class WeatherOneWeekForecast {

    private float temperaturemax;
    private int id;
    private float temperaturemin;
    private String tempCode;
    private String tempDescDay;
    private String weatherDay;
    /**
     * weatherDayCHN is independent of weatherDay; neither setter touches the other field, so each
     * has to be set on its own.
     */
    private String weatherDayCHN;

    public int getId() {
        return id;
    }

    public String getTempCode() {
        return tempCode;
    }

    public String getTempDescDay() {
        return tempDescDay;
    }

    public float getTemperaturemax() {
        return temperaturemax;
    }

    public float getTemperaturemin() {
        return temperaturemin;
    }

    public String getWeatherDay() {
        return weatherDay;
    }

    public String getWeatherDayCHN() {
        return weatherDayCHN;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTempCode(String tempCode) {
        this.tempCode = tempCode;
    }

    public void setTempDescDay(String tempDescDay) {
        this.tempDescDay = tempDescDay;
    }

    public void setTemperaturemax(float temperaturemax) {
        this.temperaturemax = temperaturemax;
    }

    public void setTemperaturemin(float temperaturemin) {
        this.temperaturemin = temperaturemin;
    }

    public void setWeatherDay(String weatherDay) {
        this.weatherDay = weatherDay;
    }

    public void setWeatherDayCHN(String weatherDayCHN) {
        this.weatherDayCHN = weatherDayCHN;
    }

}
