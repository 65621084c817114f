// Stand-in for the microblog API client's user (the service can't be had here).
package com.weiboapi.client.data;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private long id;
	private String name;
	private String screenName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
}
