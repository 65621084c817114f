/*
 * Pairs a title with a URL, filled either directly by constructor or setters, or from a JSON
 * object whose "name" and "html" keys supply them.
 */
package com.mirito.wxweather.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DataModel implements Serializable {

    private String title;
    private String url;

    /**
     * Constructor for DataModel
     */
    public DataModel() {
        super();
    }

    /**
     * Overloaded constructor for DataModel
     */
    public DataModel(String title, String url) {
        super();
        this.title = title;
        this.url = url;
    }

    /**
     * Overloaded constructor for DataModel
     */
    public DataModel(JSONObject object) throws JSONException {
        super();
        // A null object leaves both fields null, and each key is read only when present, so a
        // missing key leaves its field null rather than making getString throw JSONException.
        if (object != null) {
            if (object.has("name"))
                this.title = object.getString("name");

            if (object.has("html"))
                this.url = object.getString("html");
        }
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
