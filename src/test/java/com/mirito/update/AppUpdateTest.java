/*
 * Robolectric tests of the update offer that MainActivity makes on launch against the local
 * weather service. Answering the dialog enqueues a DownloadManager request and saves its id in
 * default preferences under EXTRA_DOWNLOAD_ID. A later offer with that download finished starts
 * the install instead of downloading again. A stored id with no download record leads to a fresh
 * download, and no dialog appears when the installed version is not older than the service's.
 */
package com.mirito.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mirito.wxweather.TestSupport;
import com.mirito.wxweather.ui.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	/** Launches the app, waits for the update offer and answers "更新". */
	private static MainActivity launchAndUpdate() {
		// Clears earlier dialogs so the wait below can only be satisfied by this launch's offer;
		// otherwise the second launch in the first test would find the first launch's dialog
		// straight away.
		ShadowAlertDialog.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否现在更新?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click handling that the button posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void updateDownloadsThePackageAndInstallsItOnceDownloaded() throws Exception {
		TestSupport.startService();
		MainActivity main = launchAndUpdate();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
		// Exactly one download was enqueued.
		assertEquals(1, downloads.getRequestCount());
		// Reads the id the app saved; -1 means none was saved.
		long id = PreferenceManager.getDefaultSharedPreferences(main).getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		DownloadManager.Request request = downloads.getRequest(id);
		String url = shadowOf(request).getUri().toString();
		assertEquals(System.getProperty("wxweather.server") + "download/wxweather.apk", url);
		// Nothing is started before the download finishes, so the install has to wait.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// the host's download manager fetches nothing: do its part, then mark the download done
		File file = new File(shadowOf(request).getDestination().getPath());
		// The destination folder may not exist yet, and Files.copy fails if its parent is missing.
		file.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, file.toPath());
		}
		// Marks the download finished so that the next offer finds the file ready.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

		// the next offer installs the downloaded package (version 2, newer than this app)
		MainActivity again = launchAndUpdate();
		// The second offer starts a package install view whose data is the downloaded file's URI
		// for the same id.
		Intent install = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(id),
				install.getData());
		// The count is still 1, so the finished download was reused and not fetched again.
		assertEquals(1, downloads.getRequestCount());
	}

	@Test
	public void updateDownloadsAgainWhenTheDownloadRecordIsGone() {
		TestSupport.startService();
		// the id of an earlier download, whose record the user has since deleted
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong(DownloadManager.EXTRA_DOWNLOAD_ID, 42).commit();
		// Id 42 was never enqueued in this DownloadManager, so the app finds no record for it.
		MainActivity main = launchAndUpdate();
		// One fresh request replaces the missing one.
		assertEquals(1, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void noOfferWhenTheServiceHasNoNewerVersion() {
		TestSupport.startService();
		Context app = RuntimeEnvironment.getApplication();
		// Raises the installed versionCode to 2, so the service's version is no longer newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		ShadowAlertDialog.reset();
		// Launches without keeping the activity; only the dialog state matters here.
		Robolectric.buildActivity(MainActivity.class).setup();
		// the version check runs on the serial executor: a task queued after it ends after it
		boolean[] checked = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> checked[0] = true);
		TestSupport.waitFor(() -> checked[0]);
		// Idles once more so any result the check posted to the main thread is handled before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
