// Stand-in for the microblog API client's exception (the service can't be had here): an HTTP-like status code and
// the service's JSON error body as the message.
package com.weiboapi.client;

public class WeiboApiException extends Exception {

	private final int statusCode;

	public WeiboApiException(int statusCode, String error) {
		super("{\"error\":\"" + error + "\"}");
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
