/*
 * Turns a warning type-and-level key into a drawable name by prefixing "w", but only after
 * checking the key against the allowed ranges.
 */
package com.mirito.wxweather.util;

/**
 * 预警信号图标
 */
public class WarningMapper {

    /**
     * key 为预警类型加级别，如 "0102"；类型 01～14，级别 01～04。
     * 返回该预警图标的drawable名称，未知的key返回空串。
     */
    public static String getWarningIconName(String key) {
        if (key != null && key.matches("(0[1-9]|1[0-4])0[1-4]")) {
            return "w" + key;
        }
        return "";
    }

}
