/*
 * An ImageView that draws one picture of a known pixel size scaled to fit whole inside the view
 * and centred in it. The fitting matrix is recomputed from the view's size whenever that size
 * changes.
 */
package com.lorletia.reallife.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * 图片浏览中的单张图片，按比例完整显示在视图中央
 */
public class MyImageView extends ImageView {
	private int imageWidth;
	private int imageHeight;

	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setScaleType(ScaleType.MATRIX);
	}

	// 视图大小变化(包括两指缩放改变布局)时重新计算缩放比例
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero or negative size would divide by zero in the scale below, so the matrix is then
		// left as it is.
		if (imageWidth <= 0 || imageHeight <= 0) {
			return;
		}
		// The smaller ratio makes the whole picture fit. Example: a 400x300 view and an 800x400
		// image give min(0.5, 0.75) = 0.5, so the image is drawn at 400x200.
		float scale = Math.min((float) w / imageWidth, (float) h / imageHeight);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Centres the leftover space. In the same example the shift is ((400-400)/2, (300-200)/2)
		// = (0, 50).
		matrix.postTranslate((w - imageWidth * scale) / 2, (h - imageHeight * scale) / 2);
		setImageMatrix(matrix);
	}
}
