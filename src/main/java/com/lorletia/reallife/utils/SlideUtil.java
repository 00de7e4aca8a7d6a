package com.lorletia.reallife.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class SlideUtil {
	public static float Clamp(float range, float f, float g) {
		if (range < f)
			range = f;
		if (range > g)
			range = g;
		return range;

	}

	public static DisplayMetrics DisplayMetrics;

	public static int DPtoPX(Context context, int DP) {
		float dimension = DP;
		return (int) Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dimension, context.getResources()
						.getDisplayMetrics()));
	}
}
