package com.pribevan.idongyang.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to the screen's pixels.
 */
public class DensityUtils {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel. At density 1.5, 3 dp gives 4.5 + 0.5, which is
		// 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
