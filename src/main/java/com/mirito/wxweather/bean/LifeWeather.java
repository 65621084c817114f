/*
 * Carries one life-weather post as plain fields: text content, poster name and icon, a creation
 * time and a web link, keyed by an int id.
 */
package com.mirito.wxweather.bean;

/**
 * 生活天气
 */
public class LifeWeather {

    private String content;
    /**
     * Kept as raw text; nothing in this class parses it, so its format is whatever the data source
     * supplied, and it may be null if never set.
     */
    private String createtime;
    private int id;
    private String usericon;
    private String username;
    private String weblink;

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getId() {
        return id;
    }

    public String getUsericon() {
        return usericon;
    }

    public String getUsername() {
        return username;
    }

    public String getWeblink() {
        return weblink;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWeblink(String weblink) {
        this.weblink = weblink;
    }

}
