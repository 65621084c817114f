/*
 * Reports a string as non-empty when it is not null and has at least one character; whitespace
 * counts.
 */
package com.toolkit.core.text;

public class StringUtils {

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

}
