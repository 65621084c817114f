/*
 * Wraps a network response: a string code, a message and a payload of type T.
 */
package com.mirito.wxweather.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 网络请求返回新建对象
 */
public class WxResult<T> implements Serializable {

    private String code;
    private T info;
    private String message;

    public String getCode() {
        return code;
    }

    public T getInfo() {
        return info;
    }

    public String getMessage() {
        return message;
    }

    public boolean isResultMsgEmpty() {
        // A message that is null, empty or the literal text "null" all count as empty.
        return TextUtils.isEmpty(message) || "null".equals(message);
    }

    public boolean isResultOk() {
        // Only the exact string "1" passes; calling equals on the literal makes a null code return
        // false instead of throwing.
        return "1".equals(code);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInfo(T info) {
        this.info = info;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
