/*
 * Holds the satellite cloud images as two ImageInfo lists, one for visible-light and one for
 * infrared, stored and returned as given by plain accessors.
 */
package com.mirito.wxweather.bean;

import java.util.List;

/**
 * 卫星云图
 */
public class Cloud {

    /** 卫星可见光云图 */
    private List<ImageInfo> lightcloud;
    /** 卫星红外云图 */
    private List<ImageInfo> redcloud;

    public List<ImageInfo> getLightcloud() {
        return lightcloud;
    }

    public List<ImageInfo> getRedcloud() {
        return redcloud;
    }

    public void setLightcloud(List<ImageInfo> lightcloud) {
        this.lightcloud = lightcloud;
    }

    public void setRedcloud(List<ImageInfo> redcloud) {
        this.redcloud = redcloud;
    }
}
