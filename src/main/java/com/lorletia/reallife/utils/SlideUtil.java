/*
 * Static helpers for clamping a float into a range and converting density-independent pixels to
 * screen pixels.
 */
package com.lorletia.reallife.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class SlideUtil {
	public static float Clamp(float range, float min, float max) {
		if (range < min)
			range = min;
		if (range > max)
			range = max;
		return range;

	}

	public static DisplayMetrics DisplayMetrics;

	public static int DPtoPX(Context context, int DP) {
		// Scales by the context's display density and rounds to the nearest pixel.
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, DP, context.getResources()
						.getDisplayMetrics()));
	}
}
