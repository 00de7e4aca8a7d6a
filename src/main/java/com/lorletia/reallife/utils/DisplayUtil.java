/*
 * Converts dip to pixels and holds a compile-time debug switch.
 */
package com.lorletia.reallife.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算与调试开关
 */
public class DisplayUtil {

	// 调试日志开关
	public static final boolean DEBUG = false;

	/**
	 * dip转换为像素
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 7 dip at density 1.5 gives
		// 10.5 + 0.5 = 11.
		return (int) (dipValue * scale + 0.5f);
	}
}
