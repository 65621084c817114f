/*
 * Tests of publishing a photo post. Gallery answers media store queries with a file path for row
 * 7. located() starts the app at a fixed location so the home page has the weather a post takes.
 * choose() drives the photo chooser dialog and returns the intent it started for a result. The
 * tests cover a gallery picture posted with text and the feed reloading, a post refused for lack
 * of a picture, and camera shots, including one returned after the screen was recreated.
 */
package com.mirito.wxweather.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirito.wxweather.R;
import com.mirito.wxweather.TestSupport;
import com.mirito.wxweather.bean.ThreadInfo;
import com.mirito.wxweather.ui.MainActivity;
import com.mirito.wxweather.ui.home.HomeFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	/**
	 * A file under the directory named by the wxweather.data system property. Camera tests copy it
	 * to the shot's path, and Gallery hands out its path.
	 */
	private static final File PICTURE = new File(System.getProperty("wxweather.data"), "images/post_1.png");

	/** The device's gallery: the picture is row 7 of the media store. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Columns follow the caller's projection. The row has a single value, so a projection
			// of any other width would make addRow throw.
			MatrixCursor rows = new MatrixCursor(projection);
			// Only the query for _id 7 finds the picture; any other query gets an empty cursor.
			if ("_id=?".equals(selection) && "7".equals(args[0])) {
				rows.addRow(new Object[] {PICTURE.getPath()});
			}
			return rows;
		}

		/**
		 * Returning true lets the provider be used once registered.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The location city's page (at station 1393) gets the weather that a post takes. */
	private static void located() {
		// The location is set only while the app starts, and is cleared in finally so later tests
		// don't inherit it.
		System.setProperty("wxweather.location", "31.5689,120.2886");
		try {
			TestSupport.startService();
			Robolectric.buildActivity(MainActivity.class).setup();
			HomeFragment home = MainActivity.getInstance().getCurrentFragment();
			// A post needs both the real state and the forecast, so the wait is for both.
			TestSupport.waitFor(() -> home.getRealState() != null && home.getForecast() != null);
		} finally {
			System.clearProperty("wxweather.location");
		}
	}

	/** Taps the photo button, picks the chooser's item and returns what it started. */
	private static IntentForResult choose(PublishActivity publish, int item) {
		// In these tests, chooser item 0 is the camera and item 1 the gallery.
		publish.findViewById(R.id.btn_photo_publish).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(publish).getNextStartedActivityForResult();
	}

	@Test
	public void galleryPhotoAndTextArePostedForTheUserAndTheFeedReloads() {
		located();
		MemberTest.logIn(null, "13900000041");
		ThreadListActivity feed = Robolectric.buildActivity(ThreadListActivity.class).setup().get();
		// Starts the publish screen for a result, which is handed back to the feed later.
		feed.getSettingsButton().performClick();
		IntentForResult add = shadowOf(feed).getNextStartedActivityForResult();
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, add.intent).setup().get();
		IntentForResult pick = choose(publish, 1);
		// Registered before the result arrives, so the media store lookup the screen makes for the
		// document reaches Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// Document id image:7 names media row 7, the only row Gallery answers.
		Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7");
		shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(document));
		((EditText) publish.findViewById(R.id.et_content_publish)).setText("太湖边的晚霞 t4");
		publish.findViewById(R.id.btn_share_publish).performClick();
		TestSupport.waitFor(publish::isFinishing);

		// Gives the feed the publish screen's own result code and intent, as the system would, and
		// the feed then reloads.
		shadowOf(feed).receiveResult(add.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		ArrayAdapter<ThreadInfo> posts = ThreadListTest.items((PullToRefreshListView) feed.findViewById(R.id.lv_thread_list));
		// Waits until the top post, the newest, is the one just sent.
		TestSupport.waitFor(() -> !posts.isEmpty() && "太湖边的晚霞 t4".equals(posts.getItem(0).getThreadAbstract()));
		ThreadInfo post = posts.getItem(0);
		// The city of the location set in located().
		assertEquals("无锡", post.getLocation());
		// read by the service from the bytes it got
		assertEquals("40", post.getImagewidth());
	}

	@Test
	public void withoutPhotoThePostIsRefusedAndACameraShotIsTaken() throws Exception {
		located();
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
		// With no picture, the post is refused with a toast and the screen stays open.
		publish.findViewById(R.id.btn_share_publish).performClick();
		assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());

		ImageView photo = (ImageView) publish.findViewById(R.id.iv_photo_publish);
		IntentForResult camera = choose(publish, 0);
		// The camera intent names where the shot must be written, and the test writes the picture
		// there itself.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(PICTURE.toPath(), new File(shot.getPath()).toPath());
		// A camera that writes to EXTRA_OUTPUT returns no data, hence null, so the screen must
		// find the file through the output location.
		shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(photo.getDrawable() != null);
	}

	@Test
	public void aCameraShotReturnedAfterTheScreenWasRecreatedIsShown() throws Exception {
		located();
		ActivityController<PublishActivity> screen = Robolectric.buildActivity(PublishActivity.class).setup();
		IntentForResult camera = choose(screen.get(), 0);
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(PICTURE.toPath(), new File(shot.getPath()).toPath());
		// Recreating yields a new PublishActivity and the result arrives there. The shot's
		// location must survive the recreation for the picture to show.
		PublishActivity publish = screen.recreate().get();
		shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(((ImageView) publish.findViewById(R.id.iv_photo_publish)).getDrawable() != null);
	}
}
