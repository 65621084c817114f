/*
 * Starts the app under Robolectric against the local weather service and captures its home screen.
 * After launch, the pager is switched to page 1, and the code waits until the real-time
 * temperature text shows, then pauses. The visible texts are printed and the window is drawn into
 * a 720x1280 PNG. layout measures and lays out the window at that fixed size, and texts walks the
 * view tree depth-first collecting the visible TextViews.
 */
package com.mirito.wxweather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirito.wxweather.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test: the README's start command runs it). Robolectric creates MyApplication and
 * launches MainActivity as Android would, against the weather-service stand-in started on this machine; then
 * the home page's texts are printed and the screen is written to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startService();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// page 0 is the location city, page 1 the default city (station 1393)
		((ViewPager) activity.findViewById(R.id.view_pager_fragment_real_time)).setCurrentItem(1, false);
		// The decor view is the whole window, including the title and pager.
		View screen = activity.getWindow().getDecorView();
		// The check matches any temperature text starting with 1, such as "1" or "18".
		TestSupport.waitFor(() -> layout(screen).contains("tv_temperature_real_time: 1"));
		Thread.sleep(2000);
		System.out.print(layout(screen));
		// 720x1280 is the configured 360x640 dp at xhdpi, where 1 dp is 2 px.
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			// PNG is lossless, so the quality argument is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/home.png");
	}

	/** Lays the screen out at 720x1280 and returns the texts shown on it, one "id: text" a line. */
	private static String layout(View screen) {
		// EXACTLY forces the window to the full bitmap size, whatever its own size request would
		// be.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
		StringBuilder texts = new StringBuilder();
		texts(screen, texts);
		return texts.toString();
	}

	private static void texts(View view, StringBuilder texts) {
		// Skips views that aren't shown or are wholly clipped, such as pager pages off screen, and
		// with them their whole subtree.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Views with no id print an empty name, so their line starts with ": ".
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			texts.append(id).append(": ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
