/*
 * A dialog with no title bar, showing the progress layout, for use while something loads. The
 * caller supplies the theme.
 */
package com.lorletia.reallife.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lorletia.core.client.android.R;

/**
 * 加载时显示的转圈进度框
 */
public class ProgressCircle extends Dialog {

	public ProgressCircle(Context context, int theme) {
		super(context, theme);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress);
	}
}
