/*
 * Groups radar image lists per station, Changzhou and Nanjing among them, as three ImageInfo lists
 * with plain getters and setters.
 */
package com.mirito.wxweather.bean;

import java.util.List;

/**
 * 雷达图
 */
public class Radar {

    /** 常州雷达 */
    private List<ImageInfo> czradar;
    /** 南京雷达 */
    private List<ImageInfo> njradar;
    /**
     * A third radar image list, stored and returned by its accessors the same way as the other
     * two.
     */
    private List<ImageInfo> qsradar;

    public List<ImageInfo> getCzradar() {
        return czradar;
    }

    public List<ImageInfo> getNjradar() {
        return njradar;
    }

    public List<ImageInfo> getQsradar() {
        return qsradar;
    }

    public void setCzradar(List<ImageInfo> czradar) {
        this.czradar = czradar;
    }

    public void setNjradar(List<ImageInfo> njradar) {
        this.njradar = njradar;
    }

    public void setQsradar(List<ImageInfo> qsradar) {
        this.qsradar = qsradar;
    }

}
