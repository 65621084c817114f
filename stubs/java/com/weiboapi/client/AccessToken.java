// Stand-in for the microblog API client's AccessToken (the service can't be had here): a token, its lifetime in
// seconds and its refresh token, as text.
package com.weiboapi.client;

public class AccessToken {

	private final String token;
	private final String expiresIn;
	private final String refreshToken;

	public AccessToken(String token, String expiresIn, String refreshToken) {
		this.token = token;
		this.expiresIn = expiresIn;
		this.refreshToken = refreshToken;
	}

	public String getToken() {
		return token;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
