/*
 * One animation frame, made of an image URL and a time string.
 */
package com.mirito.wxweather.bean;

import java.io.Serializable;

/**
 * 动画图片的一帧
 */
public class ImageInfo implements Serializable {

    /**
     * No setters exist, so only parsing or deserialization fills these fields.
     */
    private String imageurl;
    private String time;

    public String getImageurl() {
        return imageurl;
    }

    public String getTime() {
        return time;
    }

}
