/*
 * Tests the radar image viewer. Tapping the home radar captures the image list and start position
 * from the intent, and BigImageActivity is built from that same intent. The pager must start at
 * the tapped frame and show a 1-based "n / 6" counter. The visible page must hold the matching URL
 * and replace its loading picture with the 32 px frame. Save must insert a MediaStore row named
 * after the page number, and back must finish the activity.
 */
package com.mirito.wxweather.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirito.wxweather.R;
import com.mirito.wxweather.TestSupport;
import com.mirito.wxweather.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BigImageTest {

	@Test
	public void opensAtTheTappedFrameCountsPagesAndSavesThePageShown() {
		TestSupport.startService();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View radar = activity.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.fl_radar).getView();
		// Radar progress above zero means the frames have arrived, so the tap has images to pass
		// on.
		TestSupport.waitFor(() -> ((ProgressBar) radar.findViewById(R.id.pb_radar)).getProgress() > 0);
		radar.findViewById(R.id.iv_home_radar).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		String[] images = intent.getStringArrayExtra("image_list");
		// The default of -1 makes a missing position extra fail the pager check below.
		int at = intent.getIntExtra("image_position", -1);

		BigImageActivity big = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) big.findViewById(R.id.show_pic_viewpager);
		TextView count = (TextView) big.findViewById(R.id.show_pic_count_text);
		assertEquals(at, pager.getCurrentItem());
		// The counter is 1-based: position 2 reads "3 / 6".
		assertEquals((at + 1) + " / 6", count.getText().toString());
		// The next page wraps, so from position 5 it goes to 0.
		int next = (at + 1) % 6;
		pager.setCurrentItem(next);
		assertEquals((next + 1) + " / 6", count.getText().toString());
		Fragment shown = null;
		// The shown page is the fragment with a true user-visible hint; if several had one, the
		// last would win.
		for (Fragment page : big.getSupportFragmentManager().getFragments()) {
			shown = page.getUserVisibleHint() ? page : shown;
		}
		assertEquals(images[next], shown.getArguments().getString("url"));
		// the service's 32 px frame replaces the 48 px loading picture
		ImageView image = (ImageView) shown.getView();
		TestSupport.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 32);

		big.findViewById(R.id.show_pic_save).performClick();
		TestSupport.waitFor(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The file name uses the 1-based page number, so page 0 is saved as qsradar_1.png; only
		// the first insert is checked.
		assertEquals("qsradar_" + (next + 1) + ".png", shadowOf(big.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		big.findViewById(R.id.show_pic_back).performClick();
		assertTrue(big.isFinishing());
	}
}
