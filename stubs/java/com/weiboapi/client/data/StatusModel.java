// Stand-in for the microblog API client's status (the service can't be had here). The retweet id is the id of the
// status reposted, -1 for an original status. The stand-in keeps one size of a picture, so the thumbnail, middle
// and full URLs are the same; the counts are text, as the detail screen shows them.
package com.weiboapi.client.data;

import java.io.Serializable;
import java.util.Date;

public class StatusModel implements Serializable {

	private long id;
	private String text;
	private Date createdAt;
	private UserInfo user;
	private StatusModel retweetedStatus;
	private long retweetId = -1;
	private boolean favorited;
	private String pictureUrl;
	private int repostCount;
	private int commentCount;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public StatusModel getRetweetedStatus() {
		return retweetedStatus;
	}

	public void setRetweetedStatus(StatusModel retweetedStatus) {
		this.retweetedStatus = retweetedStatus;
	}

	public long getRetweetId() {
		return retweetId;
	}

	public void setRetweetId(long retweetId) {
		this.retweetId = retweetId;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public String getThumbnailUrl() {
		return pictureUrl;
	}

	public String getMiddleUrl() {
		return pictureUrl;
	}

	public String getImageUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getRepostCount() {
		return String.valueOf(repostCount);
	}

	public void setRepostCount(int repostCount) {
		this.repostCount = repostCount;
	}

	public String getCommentCount() {
		return String.valueOf(commentCount);
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
