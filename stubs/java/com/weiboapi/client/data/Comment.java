// Stand-in for the microblog API client's comment (the service can't be had here).
package com.weiboapi.client.data;

import java.util.Date;

public class Comment {

	private final long id;
	private final String text;
	private final UserInfo user;
	private final Date createdAt;

	public Comment(long id, String text, UserInfo user, Date createdAt) {
		this.id = id;
		this.text = text;
		this.user = user;
		this.createdAt = createdAt;
	}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public UserInfo getUser() {
		return user;
	}

	public Date getCreatedAt() {
		return createdAt;
	}
}
