/*
 * Holds a user's phone number and a unique identifier as two strings with plain accessors, and
 * implements Serializable so instances can be serialized whole.
 */
package com.mirito.wxweather.bean;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * 手机号码
     */
    private String  phoneNum;
    /**
     * 唯一标示Id
     */
    private String uuid;


    public String getPhoneNum() {
        return phoneNum;
    }
    public String getUuid() {
        return uuid;
    }
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    
    
}
