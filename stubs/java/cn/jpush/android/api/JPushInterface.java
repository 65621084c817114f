// Stand-in for the JPush SDK's JPushInterface (a push service; can't be had here): keeps the alias and tags set and
// answers through the callback on the main thread with result code 0 (success). No pushes arrive.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static boolean debugMode;
	private static String alias;
	private static Set<String> tags = new LinkedHashSet<String>();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * This does nothing here, unlike JPush, whose init starts the push service.
	 */
	public static void init(Context context) {
	}

	// Nothing here stops push (no stopPush), so it is never stopped.
	public static boolean isPushStopped(Context context) {
		return false;
	}

	public static void resumePush(Context context) {
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		setAliasAndTags(context, null, tags, callback);
	}

	// A null alias or null tags leave the ones set before.
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = new LinkedHashSet<String>(tags);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
