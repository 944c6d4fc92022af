/*
 * Converts dp to pixels by the screen density, adding 0.5 before truncating so that positive
 * values round to the nearest pixel, e.g. 10 dp at density 1.5 gives 15.
 */
package com.drarivio;

import android.content.Context;

/**
 * dp 与像素换算
 */
final class DensityUtil {
	static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}
}
