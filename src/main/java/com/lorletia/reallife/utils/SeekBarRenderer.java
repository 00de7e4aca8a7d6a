/*
 * Draws a horizontal zoom slider on a Canvas and turns touches on it back into a value between min
 * and max. Init must run first: it loads the drawables, their sizes, the range and the starting
 * progress. DrawZoom lays out the track and the square slider and caches the pixel positions of
 * min and max. OnTouch uses those cached positions to convert a touch x into a whole-number
 * progress, which GetProgress and SetProgress expose.
 */
package com.lorletia.reallife.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.lorletia.core.client.android.R;

public class SeekBarRenderer {
	private Context context;

	private Drawable m_drwSeekbarBg;
	private Drawable m_drwSeekbarBgProgress;
	private Drawable m_drwSeekbarThumb;
	private int m_heightBg;
	private int m_widthThumb;

	private Drawable m_drwZoomSlider;
	private Drawable m_drwZoomBackground;
	private int m_widthZoomSlider;
	private int m_heightZoomBg;

	/**
	 * Slider centre in pixels, rewritten by DrawZoom and GetPtThumb.
	 */
	public Point m_ptThumb;
	private int m_paddingLeft;
	private int m_paddingRight;

	private float m_default = 0;
	private float m_max = 100;
	private float m_min = 0;

	private Paint m_paintTickMinor;
	private Paint m_paintTickMajor;

	/**
	 * Inset in pixels kept at each end of the track, from 8dp.
	 */
	private int m_padAtEnds; 
	/**
	 * Pixel positions cached by DrawZoom. OnTouch reads them, so touches are only meaningful after
	 * a draw.
	 */
	private float m_posMin;
	private float m_posDefault;
	private float m_posMax;

	private float m_progress = 0;

	private int m_zoomSliderMargin;

	public SeekBarRenderer(Context context) {
		this.m_paintTickMinor = new Paint();
		this.m_ptThumb = new Point();
		this.context = context;

		m_paintTickMinor.setColor(Color.DKGRAY);
		m_paintTickMinor.setStyle(Style.STROKE);
		m_paintTickMinor.setStrokeWidth(2);

		m_paintTickMajor = new Paint();
		m_paintTickMajor.setColor(0xff666666);
		m_paintTickMajor.setStyle(Style.STROKE);
		m_paintTickMajor.setStrokeWidth(2);

		m_zoomSliderMargin = SlideUtil.DPtoPX(context, 4);
		m_padAtEnds = SlideUtil.DPtoPX(context, 8);
	}

	public void DrawZoom(Canvas canvas, int widthControl, int heightControl) {
		int width = 25;
		int paddingLeftPx = m_paddingLeft;
		int paddingRightPx = m_paddingRight;
		// A left padding of -1 means no drawing. Before Init the background drawable is null, so
		// nothing draws then either.
		if (paddingLeftPx == -1)
			return;
		int paddingRightRightPx = SlideUtil.DPtoPX(context, width);

		if (m_drwZoomBackground == null)
			return;

		if (widthControl <= 0 || heightControl <= 0)
			return;

		canvas.translate(0, 2);
		{
			// The right side reserves a fixed 25dp, and each end also loses m_padAtEnds.
			int widthUseable = widthControl - paddingLeftPx
					- paddingRightRightPx - m_padAtEnds - m_padAtEnds;

			int y = heightControl / 2;
			m_ptThumb.x = (int) GetPos(m_progress, paddingLeftPx, widthUseable);
			m_ptThumb.y = y;

			int xSliderLeft = m_ptThumb.x - m_widthZoomSlider / 2;
			int ySliderTop = m_ptThumb.y - m_widthZoomSlider / 2;

			m_posMin = GetPos(m_min, paddingLeftPx, widthUseable);
			m_posDefault = GetPos(m_default, paddingLeftPx, widthUseable);
			m_posMax = GetPos(m_max, paddingLeftPx, widthUseable);

			int yBgTop = (heightControl - m_heightZoomBg) / 2;
			{
				// The track is drawn as two pieces with a gap of m_zoomSliderMargin on each side
				// of the slider. Each piece is drawn only if it would have positive width.
				if (xSliderLeft - m_zoomSliderMargin > paddingLeftPx) {
					int xBgLeft = paddingLeftPx;
					int xBgRight = xSliderLeft - m_zoomSliderMargin;
					int yBgBottom = yBgTop + m_heightZoomBg;
					Rect rectBgLeft = new Rect(xBgLeft, yBgTop, xBgRight,
							yBgBottom);
					m_drwZoomBackground.setBounds(rectBgLeft);
					m_drwZoomBackground.draw(canvas);
				}
				if (widthControl - paddingRightRightPx > xSliderLeft
						+ m_widthZoomSlider + m_zoomSliderMargin) {
					int xBgLeft = xSliderLeft + m_widthZoomSlider
							+ m_zoomSliderMargin;
					int xBgRight = widthControl - paddingRightRightPx;
					int yBgBottom = yBgTop + m_heightZoomBg;
					Rect rectBgRight = new Rect(xBgLeft, yBgTop, xBgRight,
							yBgBottom);
					m_drwZoomBackground.setBounds(rectBgRight);
					m_drwZoomBackground.draw(canvas);
				}
			}
			// The slider is a square with side m_widthZoomSlider, centred on the thumb point.
			m_drwZoomSlider.setBounds(xSliderLeft, ySliderTop, xSliderLeft
					+ m_widthZoomSlider, ySliderTop + m_widthZoomSlider);
			m_drwZoomSlider.draw(canvas);

		}
	}

	public float GetProgress() {
		return m_progress;
	}

	public void SetProgress(float progress) {
		m_progress = progress;
	}

	/**
	 * Maps a value linearly onto pixels. For example, with min 0, max 100, m_padAtEnds 8,
	 * paddingLeft 10 and width 200, the value 50 gives 18 + 100 = 118.
	 */
	private float GetPos(float range, int paddingLeft, float width) {
		return (m_padAtEnds + paddingLeft)
				+ (int) ((range - m_min) / (m_max - m_min) * (width));
	}

	public void GetPtThumb(int widthControl, int heightControl) {
		// Only one end pad is subtracted here, and the second is subtracted in the call below.
		// Unlike DrawZoom, this uses m_paddingRight.
		int widthUseable = widthControl - m_paddingLeft - m_paddingRight
				- m_padAtEnds;

		m_ptThumb.x = (int) GetPos(m_progress, m_paddingLeft, widthUseable
				- m_padAtEnds);
		m_ptThumb.y = heightControl / 2;
	}

	public boolean OnTouch(MotionEvent e, float x, float y, Matrix matrix) {

		boolean bTouched = false;
		// A null event is treated as a touch. Any action other than down, move or up returns
		// false.
		if (e != null && e.getAction() != MotionEvent.ACTION_DOWN
				&& e.getAction() != MotionEvent.ACTION_MOVE
				&& e.getAction() != MotionEvent.ACTION_UP)
			return bTouched;

		float[] fTouch = new float[] { x, y };
		matrix.mapPoints(fTouch);
		// The fraction along the track. With m_posMin 18 and m_posMax 218, a touch at 228 gives
		// 1.05.
		float range = (fTouch[0] - m_posMin) / (m_posMax - m_posMin);
		float fSoftLimitPercent = 0.1f;

		bTouched = true;

		// Up to 10% beyond either end is accepted and clamped, so 1.05 becomes max. A touch at
		// 1.11 leaves the progress unchanged but still returns true.
		if (range >= 0 - fSoftLimitPercent
				&& range <= 1 + fSoftLimitPercent) {
			range = SlideUtil.Clamp(range, 0, 1);
			float fRange = m_min + range * (m_max - m_min);
			fRange = Math.round(fRange);
			m_progress = fRange;
		}

		return bTouched;
	}

	public void Init(Context contextActivity, float min, float max,
			float defaultVal, float val, int paddingLeft, int paddingRight,
			boolean bTextEditable, boolean bSnapToGrid) {
		m_drwSeekbarBg = contextActivity.getResources().getDrawable(
				R.drawable.seekbar_background);
		m_drwSeekbarBgProgress = contextActivity.getResources().getDrawable(
				R.drawable.seekbar_background_progress);
		m_drwSeekbarThumb = contextActivity.getResources().getDrawable(
				R.drawable.seekbar_thumb);
		m_drwZoomSlider = contextActivity.getResources().getDrawable(
				R.drawable.zoom_slider);
		m_drwZoomBackground = contextActivity.getResources().getDrawable(
				R.drawable.zoom_background);
		// 128 of 255 draws both zoom drawables at about half opacity.
		m_drwZoomSlider.setAlpha(128);
		m_drwZoomBackground.setAlpha(128);

		m_heightBg = m_drwSeekbarBg.getIntrinsicHeight();
		m_widthThumb = m_drwSeekbarThumb.getIntrinsicWidth();
		m_widthZoomSlider = m_drwZoomSlider.getIntrinsicWidth();
		m_heightZoomBg = m_drwZoomBackground.getIntrinsicHeight();
		m_min = min;
		m_max = max;
		m_default = defaultVal;

		m_progress = val;

		m_paddingLeft = paddingLeft;
		m_paddingRight = paddingRight;
	}

}
