/*
 * Drives the scanner screen under Robolectric and checks what it starts or shows. scanner() builds
 * the activity and fires each registered surfaceCreated callback on the preview's fake holder,
 * which the scan and zoom tests need before they can reach the activity's camera by reflection.
 * The scan test pushes synthetic NV21 frames through the shadow camera's preview callback. The
 * zoom test sets max-zoom on a camera opened before the scanner and expects that limit on the
 * scanner's own camera. The toolbar test reads started intents from the app's queue in the order
 * the clicks made them.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.HomeActivity;
import com.lorletia.reallife.module.MoreActivity;
import com.lorletia.reallife.module.ScanCompletedActivity;
import com.lorletia.reallife.module.ScanHelpActivity;
import com.lorletia.reallife.module.ScannerActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** J4: the scanner's camera frames, zoom slider, toolbar, help and back. */
public class ScanTest extends AppHost {
	/**
	 * Frame size in pixels: the 300×300 code is placed at (170, 90), which centres it, since
	 * (640−300)/2 = 170 and (480−300)/2 = 90.
	 */
	private static final int W = 640, H = 480;

	/** the scanner with its preview surface created, as the phone does once the screen shows */
	private ScannerActivity scanner() {
		// setup() runs the activity through create, start and resume, but the preview surface's
		// callbacks still have to be fired by hand below.
		ScannerActivity a = Robolectric.buildActivity(ScannerActivity.class).setup().get();
		// The fake holder keeps the callbacks the activity registered on the preview view.
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : h.getCallbacks())
			c.surfaceCreated(h);
		return a;
	}

	private static Camera camera(ScannerActivity a) {
		// Reads the activity's private field named camera, so renaming that field breaks these
		// tests at run time rather than at compile time.
		return ReflectionHelpers.getField(a, "camera");
	}

	/** an NV21 preview frame: a white picture, with the QR code of text in its middle when text is given */
	private static byte[] frame(String text) throws Exception {
		// NV21 is a full-size luma plane followed by interleaved chroma at quarter size:
		// 640·480·3/2 = 460800 bytes.
		byte[] nv21 = new byte[W * H * 3 / 2];
		// Luma 0xff everywhere makes every pixel white.
		Arrays.fill(nv21, (byte) 0xff);
		// Chroma 128 is the neutral value, so the picture carries no colour.
		Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
		if (text != null) {
			// The UTF-8 hint lets the Chinese characters in the test text be encoded into the
			// code.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			// Each dark module sets its luma byte to 0 at (y+90)·W + x+170; module (0,0), for
			// example, lands at 90·640 + 170 = 57770.
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					if (m.get(x, y))
						nv21[(y + 90) * W + x + 170] = 0;
		}
		return nv21;
	}

	@Test
	public void qrCodeFrameOpensItsText() throws Exception {
		ScannerActivity a = scanner();
		// A blank frame must start no activity.
		shadowOf(camera(a)).invokePreviewCallback(frame(null));
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf(camera(a)).invokePreviewCallback(frame("http://example.com/真知码"));
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(ScanCompletedActivity.class.getName(), i.getComponent().getClassName());
		// The result intent marks a QR code with codetype "1".
		assertEquals("1", i.getStringExtra("codetype"));
		ScanCompletedActivity done = start(ScanCompletedActivity.class, i);
		assertEquals("http://example.com/真知码", ((TextView) done.findViewById(R.id.txt_msg)).getText().toString());
		assertEquals("QR码信息", ((TextView) done.findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void zoomSliderSetsCameraZoom() throws Exception {
		// Opened and released only to set max-zoom to 30; the later assertions expect the
		// scanner's camera to report that same limit.
		Camera pre = Camera.open();
		pre.getParameters().set("max-zoom", "30");
		pre.release();
		ScannerActivity a = scanner();
		View bar = a.findViewById(R.id.seekbar);
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear_seekbar).getVisibility());
		// Draws the bar once onto a bitmap of its own measured size before it is touched.
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		// Touching at the bottom edge gives the full 30, and at half height 15 (30 · ½), so zoom
		// grows with the touch's distance from the top.
		touch(bar, bar.getHeight());
		assertEquals(30, camera(a).getParameters().getZoom());
		touch(bar, bar.getHeight() / 2);
		assertEquals(15, camera(a).getParameters().getZoom());
	}

	private static void touch(View v, float y) {
		long t = SystemClock.uptimeMillis();
		// Sends only ACTION_DOWN, with no matching UP, at the view's horizontal middle.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2, y, 0));
	}

	@Test
	public void toolbarHelpAndBack() throws Exception {
		ScannerActivity a = scanner();
		a.findViewById(R.id.linear_home).performClick();
		// getNextStartedActivity removes each intent it returns, so each click is checked against
		// its own intent.
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.linear_more).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_titlebar_right).performClick();
		Intent help = shadowOf(app).getNextStartedActivity();
		assertEquals(ScanHelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("file:///android_asset/scan_help.html", help.getStringExtra("url"));
		assertEquals("扫码帮助", help.getStringExtra("title"));

		// Back only asks for confirmation: the dialog shows and the activity is not finishing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("确定要退出吗？", dialog.getMessage().toString());
		assertFalse(a.isFinishing());
	}
}
