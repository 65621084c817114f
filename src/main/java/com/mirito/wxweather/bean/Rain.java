/*
 * Holds the rainfall forecast images as two ImageInfo lists, one for one-hour and one for six-hour
 * rainfall, with plain getters and setters.
 */
package com.mirito.wxweather.bean;

import java.util.List;

/**
 * 降雨预报
 */
public class Rain {

    /** 一小时降雨 */
    private List<ImageInfo> hdh1;
    /** 六小时降雨 */
    private List<ImageInfo> hdh6;

    public List<ImageInfo> getHdh1() {
        return hdh1;
    }

    public List<ImageInfo> getHdh6() {
        return hdh6;
    }

    public void setHdh1(List<ImageInfo> hdh1) {
        this.hdh1 = hdh1;
    }

    public void setHdh6(List<ImageInfo> hdh6) {
        this.hdh6 = hdh6;
    }

}
