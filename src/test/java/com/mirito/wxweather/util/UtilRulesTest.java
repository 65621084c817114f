/*
 * Robolectric tests of rules in WarningMapper and AppUtils: which warning keys map to an icon,
 * where day turns to night, and how a past time is shown relative to now. Each test works only
 * through these utility calls and restores any JVM-wide state it changes.
 */
package com.mirito.wxweather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void everyWarningKeyHasItsIconAndOthersNone() {
		for (int type = 1; type <= 14; type++) {
			for (int level = 1; level <= 4; level++) {
				// A key is the type then the level, two digits each. Type 3 level 2 gives "0302",
				// which must map to "w0302" and to an existing drawable, meaning an id other than
				// 0.
				String key = String.format("%02d%02d", type, level);
				assertEquals("w" + key, WarningMapper.getWarningIconName(key));
				assertNotEquals(key, 0, AppUtils.getDrawableResId(WarningMapper.getWarningIconName(key)));
			}
		}
		// Type 15, level 5, type 00, level 00, a short key, an empty key and null all give the
		// empty name.
		for (String key : new String[] {"1501", "0105", "0001", "0100", "12", "", null}) {
			assertEquals("", WarningMapper.getWarningIconName(key));
		}
	}

	@Test
	public void dayRunsFromSixToEighteen() {
		TimeZone zone = TimeZone.getDefault();
		try {
			int[] hours = {5, 6, 17, 18};
			for (int i = 0; i < hours.length; i++) {
				// a zone where it is now half past the hour
				int minutes = Math.floorMod(hours[i] * 60 + 30 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60, 1440);
				TimeZone.setDefault(new SimpleTimeZone(minutes * 60000, "test"));
				// The expected flag is the character of "nddn" at the same index: 05:30 n, 06:30
				// d, 17:30 d, 18:30 n.
				assertEquals(hours[i] + ":30", "nddn".substring(i, i + 1), AppUtils.getDayNightFlag());
			}
		} finally {
			// The default zone is JVM-wide, so it is restored even when an assert fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void timeAgoTurnsToTheDateAfterADay() {
		long now = System.currentTimeMillis();
		// 30 s ago gives 刚刚, 5 min 1 s gives 5分钟前 and 3 h 1 s gives 3小时前. 25 h is past a day, so
		// the result must equal formatDate of that time.
		assertEquals("刚刚", AppUtils.formatTimeAgo(new Date(now - 30 * 1000)));
		assertEquals("5分钟前", AppUtils.formatTimeAgo(new Date(now - 5 * 60 * 1000 - 1000)));
		assertEquals("3小时前", AppUtils.formatTimeAgo(new Date(now - 3 * 3600 * 1000 - 1000)));
		Date old = new Date(now - 25 * 3600 * 1000);
		assertEquals(AppUtils.formatDate(old), AppUtils.formatTimeAgo(old));
	}
}
