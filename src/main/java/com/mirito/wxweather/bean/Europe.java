/*
 * Holds the first and second editions of the European upper-air charts as two ImageInfo lists,
 * exposed through plain getters and setters.
 */
package com.mirito.wxweather.bean;

import java.util.List;

/**
 * 欧洲高空图
 */
public class Europe {

    /** 欧洲高空图第1版 */
    private List<ImageInfo> ozzx1;
    /** 欧洲高空图第2版 */
    private List<ImageInfo> ozzx2;

    public List<ImageInfo> getOzzx1() {
        return ozzx1;
    }

    public List<ImageInfo> getOzzx2() {
        return ozzx2;
    }

    public void setOzzx1(List<ImageInfo> ozzx1) {
        this.ozzx1 = ozzx1;
    }

    public void setOzzx2(List<ImageInfo> ozzx2) {
        this.ozzx2 = ozzx2;
    }
}
