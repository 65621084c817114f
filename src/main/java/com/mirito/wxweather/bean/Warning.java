/*
 * A warning signal made of type, level and description strings.
 */
package com.mirito.wxweather.bean;

import java.io.Serializable;

/**
 * 预警信号
 */
public class Warning implements Serializable {

    /** 预警类型 */
    private String type;
    /** 预警级别 */
    private String level;
    /** 预警内容 */
    private String desc;

    /**
     * Only getters exist, so values arrive through parsing; Serializable lets it travel in Intent
     * extras.
     */
    public String getType() {
        return type;
    }

    public String getLevel() {
        return level;
    }

    public String getDesc() {
        return desc;
    }

}
