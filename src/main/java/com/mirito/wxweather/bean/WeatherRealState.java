/*
 * Holds the current observed conditions for a station, mostly as strings taken as given, plus a
 * list of Warning entries and a float wind angle. Beyond accessors it builds display text: the two
 * formatted-time getters parse updatetime with one input pattern and print it as a 12-hour clock
 * time or as a day-and-time title, and getWindFormat joins direction and speed. Each instance owns
 * three date formatters that the time getters reuse on every call.
 */
package com.mirito.wxweather.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 首页天气-实况
 */
public class WeatherRealState implements Serializable {

    private String aqi;
    private String aqidescription;
    private String hour;
    private String hum;
    private String largeImage;
    private String pa;
    private String rain;
    private String smallImage;
    private String stationId;
    private String tempCode;
    private String tempDescDay;
    private String temperature;
    private String updatetime;
    private String vdescription;
    private String visibility;
    private List<Warning> warning;
    private float windAngle;

    private String windDirection;
    /**
     * The field is spelled windSpreed but is reached only through getWindSpeed and setWindSpeed,
     * so accessor-based mapping sees "windSpeed" while field-based mapping sees "windSpreed".
     */
    private String windSpreed;

    // yyyy-MM-dd HH:mm
    private SimpleDateFormat sourceSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    // 2:04 PM
    private SimpleDateFormat destSdf = new SimpleDateFormat("h:mm a", Locale.US);
    // 21日 13:00 
    private SimpleDateFormat destCnSdf = new SimpleDateFormat("d日 HH:mm", Locale.CHINA);
    
    public String getAqi() {
        return aqi;
    }

    public String getAqidescription() {
        return aqidescription;
    }

    /**
     * 获取 yyyy-MM-dd HH:mm 格式到  h:mm PM(AM) 格式的时间转化
     */
    public String getFormattedUpdateTime() {
        // Null or empty updatetime is returned as is. Otherwise sourceSdf parses from the start of
        // the string and is lenient by default, so trailing text is ignored and out-of-range
        // fields roll over; destSdf then prints with English AM/PM, so a time part of 14:04
        // becomes 2:04 PM.
        if (!TextUtils.isEmpty(updatetime)) {
            Date date = null;
            try {
                // A ParseException only prints its stack trace and leaves date null, so the method
                // returns the raw updatetime instead of throwing.
                date = sourceSdf.parse(updatetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {

                // The formatters are instance fields reused on every call, and SimpleDateFormat
                // keeps mutable state, so concurrent calls on one instance can garble the result.
                return destSdf.format(date);
            }
        }

        return updatetime;
    }

    /**
     * 获取 yyyy-MM-dd HH:mm 格式到  d日 HH:mm 实况数据格式的时间转化
     */
    public String getFormattedUpdateTimeTitle() {
        // Same parse and fallbacks as getFormattedUpdateTime; destCnSdf prints the unpadded day, a
        // literal 日 and a 24-hour time, then the suffix is appended, so day 5 at 09:00 gives "5日
        // 09:00 实况数据".
        if (!TextUtils.isEmpty(updatetime)) {
            Date date = null;
            try {
                date = sourceSdf.parse(updatetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {
               return destCnSdf.format(date) + " 实况数据"; 
            }
        }

        return updatetime;
    }
    
    public String getHour() {
        return hour;
    }

    public String getHum() {
        return hum;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public String getPa() {
        return pa;
    }

    public String getRain() {
        return rain;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public String getStationId() {
        return stationId;
    }

    public String getTempCode() {
        return tempCode;
    }

    public String getTempDescDay() {
        return tempDescDay;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getVdescription() {
        return vdescription;
    }

    public String getVisibility() {
        return visibility;
    }

    public List<Warning> getWarning() {
        return warning;
    }

    public float getWindAngle() {
        return windAngle;
    }

    public String getWindDirection() {
        return windDirection;
    }

    /**
     * 获取风向标注 “东北风 4m/s”
     */
    public String getWindFormat() {
        // String concatenation turns an unset direction or speed into the text "null", giving
        // "null null m/s" when neither is set; the speed goes directly before "m/s" with no space.
        return getWindDirection() + " " + getWindSpeed() + "m/s";
    }

    public String getWindSpeed() {
        return windSpreed;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public void setAqidescription(String aqidescription) {
        this.aqidescription = aqidescription;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setHum(String hum) {
        this.hum = hum;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public void setPa(String pa) {
        this.pa = pa;
    }

    public void setRain(String rain) {
        this.rain = rain;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setTempCode(String tempCode) {
        this.tempCode = tempCode;
    }

    public void setTempDescDay(String tempDescDay) {
        this.tempDescDay = tempDescDay;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setVdescription(String vdescription) {
        this.vdescription = vdescription;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setWarning(List<Warning> warning) {
        this.warning = warning;
    }

    public void setWindAngle(float windAngle) {
        this.windAngle = windAngle;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpreed = windSpeed;
    }
}
