/*
 * Converts dp to pixels by scaling with screen density.
 */
package com.common.util.display;

import android.content.Context;

public class DisplayUtil {

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 rounds to nearest: 3dp at density 1.5 gives 4.5+0.5, which is 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

}
