/*
 * Reads an entity as UTF-8 text. A null entity, such as HttpHelper's failure result, or any read
 * error gives null.
 */
package com.framework.core.http;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class ResponseReader {

	public static String readString(HttpEntity entity) {
		if (entity == null) {
			return null;
		}
		try {
			return EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

}
