// Stand-in for the microblog SDK's WeiboException (a sign-in service; can't be had here).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
