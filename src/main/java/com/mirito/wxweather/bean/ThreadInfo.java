/*
 * Carries one post shown on a life-weather card: poster, location, weather and degree text, an
 * abstract, an optional image with its size, and like state and count. Every field except the int
 * id is a String, so numeric values reach callers unparsed.
 */
package com.mirito.wxweather.bean;

/**
 * 生活天气名片帖子信息
 */
public class ThreadInfo {

    private String createtime;
    private String degree;
    /**
     * The field is named tid while its accessors are getId and setId, so code mapping by field
     * name and code mapping by accessor name see different names for it.
     */
    private int tid;
    private String image;
    /**
     * Image height and width are strings; a caller needing pixel sizes must parse them and handle
     * null or non-numeric text itself.
     */
    private String imageheight;
    private String imagewidth;
    /**
     * iszan is text rather than a boolean, and this class defines no value meaning true or false
     * for it.
     */
    private String iszan;
    private String location;
    private String threadAbstract;
    private String username;
    private String userphoto;
    private String weather;
    private String weblink;
    /**
     * Any arithmetic on zancount means parsing the string first and writing the result back as
     * text through setZancount.
     */
    private String zancount;

    public String getCreatetime() {
        return createtime;
    }

    public String getDegree() {
        return degree;
    }

    public int getId() {
        return tid;
    }

    public String getImage() {
        return image;
    }

    public String getImageheight() {
        return imageheight;
    }

    public String getImagewidth() {
        return imagewidth;
    }

    public String getIszan() {
        return iszan;
    }

    public String getLocation() {
        return location;
    }

    public String getThreadAbstract() {
        return threadAbstract;
    }

    public String getUsername() {
        return username;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public String getWeather() {
        return weather;
    }

    public String getWeblink() {
        return weblink;
    }

    public String getZancount() {
        return zancount;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setId(int id) {
        this.tid = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageheight(String imageheight) {
        this.imageheight = imageheight;
    }

    public void setImagewidth(String imagewidth) {
        this.imagewidth = imagewidth;
    }

    public void setIszan(String iszan) {
        this.iszan = iszan;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setThreadAbstract(String threadAbstract) {
        this.threadAbstract = threadAbstract;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void setWeblink(String weblink) {
        this.weblink = weblink;
    }

    public void setZancount(String zancount) {
        this.zancount = zancount;
    }

}
