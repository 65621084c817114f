/*
 * Wraps the system DownloadManager in a lazily created shared instance that queues downloads into
 * the public Downloads folder and looks up a download's status, content URI or local file path by
 * id. AppUpdater uses it to enqueue APKs and to decide whether a stored download id is finished,
 * failed or still running.
 */
package com.mirito.update;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

public class DownloadHelper {

	private static DownloadHelper instance;
	private DownloadManager downloadManager;
	private Context appContext;

	private DownloadHelper(Context context) {
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		appContext = context.getApplicationContext();
	}

	/**
	 * The first caller's context creates the instance; later calls ignore their context and return
	 * the same object.
	 */
	public static DownloadHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadHelper(context);
		}
		return instance;
	}
	
	public long enqueueDownload(String downloadUrl, String title,
			String description, String filename) {

		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(downloadUrl));
		// Downloads are restricted to Wi-Fi, so on mobile data they stay pending.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

		// The notification shows while downloading and remains after completion.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, filename);

		request.setTitle(title);
		request.setDescription(description);

		return downloadManager.enqueue(request);
	}
	
	public DownloadManager getDownloadManager() {
		return downloadManager;
	}
	
	public Uri getDownloadedUri(long id) {
		return downloadManager.getUriForDownloadedFile(id);
	}
	
	/**
	 * Converts the row's local URI to a file path; returns null when the id has no row.
	 */
	public String getDownloadedPath(long id) {
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
		try {
			return cursor.moveToFirst() ? Uri.parse(cursor.getString(cursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).getPath() : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns a DownloadManager STATUS_ constant, or -1 when the cursor is null or the id has no
	 * row.
	 */
	public int getDownloadStatus(long id) {
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(id);
		int status = -1;
		Cursor cursor = downloadManager.query(query);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor
							.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
					status = cursor.getInt(columnIndex);
				}
			} finally {
				cursor.close();
			}
		}
		return status;
	}
}
