// Stand-in for the microblog API client (the service can't be had here): a small working replacement that keeps the
// statuses, comments and favourites itself, in memory, seeded at first use with a few statuses of the one account
// it serves (id 1234567890), which whoever signs in writes as. Reading is open; writing needs the access token
// that SessionManager stored.
package com.weiboapi.client;

import android.content.Context;

import com.weiboapi.client.data.Comment;
import com.weiboapi.client.data.StatusModel;
import com.weiboapi.client.data.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WeiboApi {

	public static final String AUTHORIZE_URL = "http://weibo-auth.example/oauth2/authorize";
	public static final String APP_KEY = "3000000001";

	private static WeiboApi instance;

	private final UserInfo account;
	// Newest first.
	private final List<StatusModel> statuses = new ArrayList<StatusModel>();
	private final Map<Long, List<Comment>> comments = new HashMap<Long, List<Comment>>();
	private long nextId = 1;
	private AccessToken accessToken;

	public static synchronized WeiboApi getInstance() {
		if (instance == null) {
			instance = new WeiboApi();
		}
		return instance;
	}

	private WeiboApi() {
		account = newUser(1234567890L, "示例账号");
		UserInfo observatory = newUser(1234567891L, "市气象台");
		long hour = 3600 * 1000L;
		long now = System.currentTimeMillis();
		StatusModel warning = addStatus(observatory, "【暴雨蓝色预警】预计未来12小时本市有大到暴雨，请注意防范。", null, now - 5 * hour);
		addStatus(account, "今天白天多云转阴，最高气温26℃，夜间有小雨，出门请带伞。", null, now - 4 * hour);
		addStatus(account, "大家注意出行安全。", warning, now - 2 * hour);
		addStatus(account, "明天雨停，气温回升，适宜晾晒。", null, now - hour);
	}

	private UserInfo newUser(long id, String name) {
		UserInfo user = new UserInfo();
		user.setId(id);
		user.setName(name);
		user.setScreenName(name);
		return user;
	}

	private StatusModel addStatus(UserInfo user, String text, StatusModel retweeted, long time) {
		StatusModel status = new StatusModel();
		status.setId(nextId++);
		status.setUser(user);
		status.setText(text);
		status.setCreatedAt(new Date(time));
		if (retweeted != null) {
			status.setRetweetedStatus(retweeted);
			status.setRetweetId(retweeted.getId());
		}
		statuses.add(0, status);
		comments.put(status.getId(), new ArrayList<Comment>());
		return status;
	}

	private StatusModel find(long id) throws WeiboApiException {
		for (StatusModel status : statuses) {
			if (status.getId() == id) {
				return status;
			}
		}
		throw new WeiboApiException(404, "target status does not exist");
	}

	/**
	 * Only whether a token is set is checked, not its value or expiry.
	 */
	private void checkToken() throws WeiboApiException {
		if (accessToken == null) {
			throw new WeiboApiException(401, "no access token");
		}
	}

	public synchronized void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Ignores the context and calls no service: any non-empty code, real or not, yields a fresh
	 * random token and refresh token, with an expires_in of 2592000 (30 days) that nothing here
	 * checks.
	 */
	public AccessToken requestAccessToken(Context context, String code) throws WeiboApiException {
		if (code == null || code.length() == 0) {
			throw new WeiboApiException(400, "invalid authorization code");
		}
		return new AccessToken(UUID.randomUUID().toString(), String.valueOf(30 * 24 * 3600),
				UUID.randomUUID().toString());
	}

	public synchronized List<StatusModel> getUserTimeline(String userId) {
		List<StatusModel> timeline = new ArrayList<StatusModel>();
		for (StatusModel status : statuses) {
			if (status.getUser().getId() == Long.parseLong(userId)) {
				int reposts = 0;
				for (StatusModel other : statuses) {
					if (other.getRetweetId() == status.getId()) {
						reposts++;
					}
				}
				status.setRepostCount(reposts);
				status.setCommentCount(comments.get(status.getId()).size());
				timeline.add(status);
			}
		}
		return timeline;
	}

	public synchronized List<Comment> getComments(String statusId) throws WeiboApiException {
		return new ArrayList<Comment>(comments.get(find(Long.parseLong(statusId)).getId()));
	}

	public synchronized StatusModel addFavorite(long statusId) throws WeiboApiException {
		checkToken();
		StatusModel status = find(statusId);
		status.setFavorited(true);
		return status;
	}

	public synchronized StatusModel removeFavorite(long statusId) throws WeiboApiException {
		checkToken();
		StatusModel status = find(statusId);
		status.setFavorited(false);
		return status;
	}

	public synchronized StatusModel repost(String text, String statusId) throws WeiboApiException {
		checkToken();
		return addStatus(account, text, find(Long.parseLong(statusId)), System.currentTimeMillis());
	}

	public synchronized Comment comment(String text, String statusId) throws WeiboApiException {
		checkToken();
		Comment comment = new Comment(nextId++, text, account, new Date());
		comments.get(find(Long.parseLong(statusId)).getId()).add(0, comment);
		return comment;
	}

	public synchronized StatusModel postStatus(String text) throws WeiboApiException {
		checkToken();
		return addStatus(account, text, null, System.currentTimeMillis());
	}

	public synchronized StatusModel postStatusWithImage(String text, File image) throws WeiboApiException {
		checkToken();
		StatusModel status = addStatus(account, text, null, System.currentTimeMillis());
		// Nothing is uploaded; all three picture URLs of the status point at the local file.
		status.setPictureUrl("file://" + image.getAbsolutePath());
		return status;
	}
}
