/*
 * Checks a remote JSON endpoint for a newer build of this app and, if one is found, offers an
 * update dialog that either downloads the APK through DownloadHelper or opens the market page. The
 * flow is checkUpdate, then VersionCheckTask fetching with readUrl off the main thread, then
 * onPostExecute comparing against the installed version and calling showUpdateDialog. The id of
 * the last queued download is kept in default shared preferences, so downloadApk can reuse a
 * finished file, wait on a running one or start again. The constructor loads the local version
 * before any check runs.
 */
package com.mirito.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class AppUpdater {
	
	/**
	 * Log tag taken from the runtime class name.
	 */
	private final String tag = getClass().getSimpleName();

	public Context context = null;
	/**
	 * Filled by loadLocalVersion from the installed package; stays 0 if the lookup fails.
	 */
	public int versionCode = 0;
	public String versionName = "";
	/**
	 * When true, a check that finds no newer version shows a toast instead of staying silent.
	 */
	private boolean notifyIfLatest = false;
	/**
	 * When true and the server gives a URL, the dialog downloads the APK directly instead of
	 * opening the market.
	 */
	private boolean autoDownload = false;
	private String downloadTitle;

	/**
	 * loadLocalVersion reads the package through context, so context must be assigned before it is
	 * called.
	 */
	public AppUpdater(Context context, boolean notifyIfLatest, boolean autoDownload, String downloadTitle) {
		this.context = context;
		loadLocalVersion();
		this.notifyIfLatest = notifyIfLatest;
		this.autoDownload = autoDownload;
		this.downloadTitle = downloadTitle;
	}
	
	/**
	 * Parses the APK file at path without installing it; the result is null if the file cannot be
	 * read as a package.
	 */
	private PackageInfo getArchivePackageInfo(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		return pm.getPackageArchiveInfo(path,
		        PackageManager.GET_ACTIVITIES);
	}
	
	/**
	 * Returns true only when an active network exists and reports connected; any exception, such
	 * as a missing service, yields false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean state = false;
		try {
		    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo info = cm.getActiveNetworkInfo(); 
		    if (info != null && info.isConnected()) {
		    	state = true;
		    } else {
		    	state = false;
		    }
		} catch (Exception e) {
		}
		return state;
	}
	
	/**
	 * True only when the archive has the same package name as this app and a strictly higher
	 * versionCode than the installed one; a null archive or failed lookup gives false.
	 */
	private boolean isNewerVersion(PackageInfo info, Context context) {
		boolean state = false;
		if (info == null) {
			return state;
		}
		String packageName = context.getPackageName();
		if (info.packageName.equals(packageName)) {
			// 先检查包名，确保是同一应用
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
				if (info.versionCode > packageInfo.versionCode) {
					state = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return state;
	}
	
	/**
	 * Queues the APK and overwrites the stored download id, so downloadApk later inspects only the
	 * latest request.
	 */
	private void startDownload(Context context, String url, String title, String fileName) {
		DownloadHelper helper = DownloadHelper.getInstance(context);
		String message = "下载完成后点击打开";
		long id = helper.enqueueDownload(url, title, message, fileName);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so the id is stored before this method returns.
		pref.edit().putLong(DownloadManager.EXTRA_DOWNLOAD_ID, id).commit();
		Log.d(tag, "apk start download " + id);
	}

	public void loadLocalVersion() {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
			Log.d(tag, "versionCode : " + versionCode);
			Log.d(tag, "versionName : " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(tag, e.getMessage(), e);
		}
	}

	public void installApk(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Decides from the stored id whether to install, wait or download again.
	 */
	public void downloadApk(Context context, String url, String title, String fileName) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// -1 means no download has been recorded yet.
		long id = pref.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (id != -1) {
			DownloadHelper helper = DownloadHelper.getInstance(context);
			int status = helper.getDownloadStatus(id);
			// A finished file is installed only if it is still newer than the installed app;
			// otherwise its record is removed and a fresh download starts.
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				Uri uri = helper.getDownloadedUri(id);
				if (uri != null) {
					PackageInfo info = getArchivePackageInfo(context, helper.getDownloadedPath(id));
					if (isNewerVersion(info, context)) {
						installApk(context, uri);
						return;
					}
					helper.getDownloadManager().remove(id);
				}
				startDownload(context, url, title, fileName);
			} else if (status == DownloadManager.STATUS_FAILED || status == -1){
				startDownload(context, url, title, fileName);
			} else {
				Log.d(tag, "apk is already downloading");
			}
		} else {
			startDownload(context, url, title, fileName);
		}
	}

	/**
	 * Builds the dialog on the stored context, so it must run on the main thread with a context
	 * that can show a window.
	 */
	public void showUpdateDialog(final UpdateInfo info){
		new AlertDialog.Builder(context)
		.setTitle("版本更新")
		.setMessage("发现新版本，是否现在更新?")
		.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					String url = info.url;
					if (!TextUtils.isEmpty(url) && autoDownload) {
						// The file name is the package name plus the server's version string, e.g.
						// "com.example_12".
						downloadApk(context, url, downloadTitle, context.getPackageName() + "_" + info.versionCode);
					} else {
						// Used when there is no URL or autoDownload is off.
						String marketUrl = "market://details?id=" + context.getPackageName();
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
						context.startActivity(marketIntent);
					}
				} catch (Exception ex) {
					Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).show();		
	}
	
	/**
	 * Without a connection nothing happens, and no toast is shown even if notifyIfLatest is set.
	 */
	public void checkUpdate(final String url) {
		if (isNetworkAvailable(context)) {
			new VersionCheckTask(url).execute();
		}
	}
	
	/**
	 * Lines are joined with no separators; on any exception the text read so far, possibly an
	 * empty string, is returned.
	 */
	public String readUrl(String url) {
		BufferedReader in = null;
		String data = "";
		try {
			URL realUrl = new URL(url);
			URLConnection conn = realUrl.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			conn.connect();
			conn.getHeaderFields();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				data += line;
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return data;
	}
	
	@SuppressWarnings("rawtypes")
	class VersionCheckTask extends AsyncTask {

		private String url;

		public VersionCheckTask(String url) {
			this.url = url;
		}

		@Override
		protected UpdateInfo doInBackground(Object... params) {
			UpdateInfo info = null;
			try {
				String data = readUrl(url);
				// readUrl never returns null, so an empty body reaches JSONObject, which throws;
				// the exception is swallowed and an UpdateInfo with null fields is returned.
				if (data != null) {
					data = data.trim();
					info = new UpdateInfo();
					JSONObject top = new JSONObject(data);
					info.versionCode = top.getString("versioncode");
					info.description = top.getString("desc");
					info.url = top.getString("url");
				}
			} catch (Exception e) {
			}
			return info;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			UpdateInfo info = (UpdateInfo) result;
			try {
				if (info != null && info.versionCode != null) {
					// Both sides are parsed as floats, e.g. server "12" against local 11 gives
					// 12.0 > 11.0 and opens the dialog; a non-numeric string throws and is only
					// logged.
					if (Float.valueOf(info.versionCode) > Float.valueOf(versionCode)) {
						Log.i(tag, "Newest Version: " + info + ", Local Version: " + versionName);
						showUpdateDialog(info);
					} else if (notifyIfLatest) {
						Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				Log.e(tag, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Holds the server's versioncode, desc and url fields as strings.
	 */
	static class UpdateInfo implements Serializable {
		
		public String versionCode;
		public String description;
		public String url;
		
	}
}
