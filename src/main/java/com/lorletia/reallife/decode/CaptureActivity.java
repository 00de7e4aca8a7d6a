/*
 * Scans codes from a live camera preview and passes the first decoded result to the subclass
 * through handleDecodeForWeb. The camera opens only once the activity is resumed and the preview
 * surface exists, whichever happens later, and closeCamera releases it in onPause. Each preview
 * frame goes to onPreviewFrame, which tries the native ZZMJni decoder first and then the ZXing
 * QRCodeReader. The shared camera field is used by the zoom listener, the autofocus
 * callback/Runnable loop on handler, and the decoders. After a hit, frames stop arriving until the
 * camera is reopened.
 */
package com.lorletia.reallife.decode;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorletia.core.client.android.R;
import com.lorletia.reallife.frame.RotaSeekBar;
import com.lorletia.reallife.listener.SeekBarEvent;
import com.lorletia.reallife.listener.SeekBarEventListener;
import com.lorletia.reallife.module.InputCodeActivity;
import com.lorletia.reallife.pojo.CodeType;
import com.lorletia.reallife.utils.PhoneModel;
import com.lorletia.zzmandroid.ZZMJni;

import java.io.IOException;

/**
 * 扫码界面基类：相机预览、变焦条，预览帧先按Z码（本地库）再按二维码（ZXing）解码
 */
public abstract class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Delay in milliseconds between one autofocus finishing and the next autoFocus request.
	 */
	private static final long AUTO_FOCUS_INTERVAL = 1500L;

	/**
	 * Null whenever no camera is held; openCamera and closeCamera use this as their guard.
	 */
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Lets onResume and surfaceCreated agree on who opens the camera, so it opens only when both
	 * the surface exists and the activity is resumed.
	 */
	private boolean hasSurface = false;
	/**
	 * Read from the camera parameters in openCamera; decodeQRCode needs these to match the size of
	 * each frame buffer.
	 */
	private int previewWidth;
	private int previewHeight;

	private ZZMJni zzmJni;
	private QRCodeReader qrCodeReader;

	private LinearLayout linear_seekbar;
	private RotaSeekBar seekBar;

	/**
	 * Created with the activity on the main thread and used only to schedule autoFocusTask.
	 */
	private Handler handler = new Handler();

	/**
	 * 解码成功：barText为码内容，codeType为编码类型（"0" Z码，"1" 二维码）
	 */
	protected abstract void handleDecodeForWeb(String barText, String codeType);

	/**
	 * Sets up the preview surface, the zoom bar and both decoders; the camera itself is opened
	 * later.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.capture);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push-buffer surface type, which camera preview needs on older Android releases.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		linear_seekbar = (LinearLayout) findViewById(R.id.linear_seekbar);
		seekBar = (RotaSeekBar) findViewById(R.id.seekbar);
		// 拖动变焦条设置相机焦距
		seekBar.EventListeners.add(new SeekBarEventListener() {
			@Override
			public void OnEvent(View view, SeekBarEvent event) {
				// The event source is a Float zoom level that intValue truncates toward zero, so
				// 3.7 becomes zoom 3.
				Camera.Parameters parameters = camera.getParameters();
				parameters.setZoom(((Float) event.getSource()).intValue());
				camera.setParameters(parameters);
			}
		});

		// Both decoders are created once here and reused for every frame.
		zzmJni = new ZZMJni();
		qrCodeReader = new QRCodeReader();
	}

	/**
	 * 手动输入按钮（布局中android:onClick）：打开产品编码录入界面
	 */
	public void inputCode(View v) {
		startActivity(new Intent(this, InputCodeActivity.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 预览界面已存在时直接打开相机，否则等surfaceCreated
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening twice if the callback repeats.
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared here; the camera itself is released in onPause.
		hasSurface = false;
	}

	private void openCamera() {
		// Already open, so no second Camera.open.
		if (camera != null) {
			return;
		}
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			// A failure to attach the display is only logged, and setup continues.
			e.printStackTrace();
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Only the on-screen image is rotated in portrait; frame data stays in sensor
			// orientation, which is why decodeQRCode uses the unrotated preview size.
			camera.setDisplayOrientation(90);
		}

		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = parameters.getPreviewSize();
		// Dimensions of the frames that onPreviewFrame receives.
		previewWidth = size.width;
		previewHeight = size.height;

		// 变焦条：最大焦距为0时相机不支持变焦，隐藏
		int maxZoom = parameters.getMaxZoom();
		if (maxZoom > 0) {
			seekBar.Init(maxZoom, 0, 0);
			linear_seekbar.setVisibility(View.VISIBLE);
		} else {
			linear_seekbar.setVisibility(View.GONE);
		}

		// The callback is registered before startPreview so the first frames already reach
		// onPreviewFrame.
		camera.setPreviewCallback(this);
		camera.startPreview();
		// Starts the autofocus loop only on models PhoneModel allows; autoFocusCallback and
		// autoFocusTask then keep it running.
		if (PhoneModel.isCanAutoFocus()) {
			camera.autoFocus(autoFocusCallback);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The pending focus task is dropped first so it cannot request focus on a camera that
			// is being released.
			handler.removeCallbacks(autoFocusTask);
			// Detaching the callback before stopping prevents frames from arriving for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// 对焦完成后隔一段时间再次对焦
	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Posts the next request whether focusing succeeded or not, giving a cycle of one
			// request per completed focus plus 1500 ms.
			handler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL);
		}
	};

	private final Runnable autoFocusTask = new Runnable() {
		@Override
		public void run() {
			// The camera may have been closed between posting and running.
			if (camera != null) {
				camera.autoFocus(autoFocusCallback);
			}
		}
	};

	/**
	 * Runs once per preview frame while the callback is set; frames with no code just return.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// 先识别Z码，再识别二维码
		String result = zzmJni.decode(data, 0, data.length);
		if (result != null) {
			// CodeType keeps the type in static state, which is read back below through
			// getCodeType.
			CodeType.setZCodeType();
		} else {
			result = decodeQRCode(data);
			if (result == null) {
				return;
			}
			CodeType.setQRCodeType();
		}
		// 识别成功后停止解码，重新进入界面时再开始
		camera.setPreviewCallback(null);
		handleDecodeForWeb(result, String.valueOf(CodeType.getCodeType()));
	}

	/**
	 * Returns the QR text, or null if this frame holds no readable QR code.
	 */
	private String decodeQRCode(byte[] data) {
		// The default NV21 preview format starts with the width*height luminance plane, which this
		// source reads. A 640x480 frame uses its first 307200 bytes, cropped to the whole frame
		// and not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
				0, 0, previewWidth, previewHeight, false);
		// HybridBinarizer turns the luminance values into the black-and-white bitmap the reader
		// needs.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			return qrCodeReader.decode(bitmap).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
