/*
 * Sends GET and POST requests through one shared pooled client, which handles only the http
 * scheme.
 */
package com.framework.core.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class HttpHelper {

	// Plain http only: the default https factory clashes with the old org.apache.http.conn.ssl
	// classes that Android ships.
	private static final CloseableHttpClient client = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.build();

	public static HttpEntity get(String url) {
		return execute(new HttpGet(url));
	}

	/**
	 * Sends the pairs as a form body encoded in UTF-8.
	 */
	public static HttpEntity post(String url, List<NameValuePair> params) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
		return execute(post);
	}

	/**
	 * Sends a prepared body as it is.
	 */
	public static HttpEntity post(String url, HttpEntity entity) {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return execute(post);
	}

	/**
	 * Every caller goes through here, so a null result covers any non-200 status as well as any
	 * exception from connecting or reading.
	 */
	private static HttpEntity execute(HttpUriRequest request) {
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				// Only exactly 200 counts as success; other 2xx codes such as 204 also give null.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return null;
				}
				// Copies the body into memory before the finally closes the response, so callers
				// can still read it after the connection has gone back to the pool.
				return new BufferedHttpEntity(response.getEntity());
			} finally {
				response.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

}
