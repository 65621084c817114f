/*
 * Shared by the tests and StartApp to start the local weather service and to wait for the app's
 * background work.
 */
package com.mirito.wxweather;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.net.URI;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import wxservice.WeatherService;

/** What the tests and the start share: the service stand-in on this machine, and waiting for the app's background work. */
public class TestSupport {

	/** Starts the weather-service stand-in at the address the setting wxweather.server names. */
	public static void startService() {
		// Only the port of the wxweather.server URL is used.
		WeatherService.start(URI.create(System.getProperty("wxweather.server")).getPort());
	}

	/** Runs the main looper until the condition holds, while the app's background tasks run; fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling delivers the results that background tasks have posted back to the main
			// thread, such as onPostExecute, so each round can change what the condition sees.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a condition that becomes true right
			// at the deadline still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				// The sleep gives background threads time to run between polls.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interruption becomes a test failure.
				throw new AssertionError(e);
			}
		}
	}

	/** The app's background tasks have all finished. */
	public static boolean tasksDone() {
		// Counts only tasks running in the thread pool, so tasks still queued on SERIAL_EXECUTOR
		// and not yet handed over are not counted.
		return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
	}
}
