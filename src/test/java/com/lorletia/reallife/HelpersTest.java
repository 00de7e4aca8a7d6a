package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.ScannerActivity;
import com.lorletia.reallife.pojo.CodeType;
import com.lorletia.reallife.utils.AddressUtil;
import com.lorletia.reallife.utils.FormatUtil;
import com.lorletia.reallife.utils.PhoneModel;
import com.lorletia.reallife.utils.ToastDialog;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J19: the helpers, through their callers where they have one. */
public class HelpersTest extends AppHost {

	// the GB2312 assets: provinces by id; a province's cities by id
	@Test
	public void provincesAndCitiesFromAssets() {
		Map<String, String> provinces = new AddressUtil(app).getProvinces();
		assertEquals(7, provinces.size());
		assertEquals("河北省", provinces.get("13"));
		Map<String, String> cities = new AddressUtil(app).getCitysByProvinceId(" 13 ");
		assertEquals(3, cities.size());
		assertEquals("石家庄市", cities.get("1301"));
		assertEquals("保定市", cities.get("1306"));
		assertTrue(new AddressUtil(app).getCitysByProvinceId("99").isEmpty());
	}

	@Test
	public void textToHtml() {
		assertEquals("a&nbsp;&lt;b&gt;<br>&nbsp;&nbsp;&nbsp;&nbsp;c", FormatUtil.toHtml("a <b>\n\tc"));
		assertNull(FormatUtil.toHtml(null));
	}

	@Test
	public void toast() {
		ToastDialog.showToastDialog(app, "已保存");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	// the scanner autofocuses except on an HTC Bee; a decoded QR code becomes the current code type
	@Test
	public void scannerByModelAndCodeType() throws Exception {
		// PhoneModel reads Build.MODEL once, when first loaded: set what it read
		String was = ReflectionHelpers.getStaticField(PhoneModel.class, "model");
		try {
			ReflectionHelpers.setStaticField(PhoneModel.class, "model", "htc bee");
			assertFalse(shadowOf(scannerCamera()).hasRequestedAutoFocus());
			ReflectionHelpers.setStaticField(PhoneModel.class, "model", "Nexus One");
			Camera camera = scannerCamera();
			assertTrue(shadowOf(camera).hasRequestedAutoFocus());

			CodeType.setZCodeType();
			Camera.Size size = camera.getParameters().getPreviewSize();
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			Arrays.fill(frame, (byte) 255);
			shadowOf(camera).invokePreviewCallback(frame); // nothing in it
			assertEquals(CodeType.ZCODE, CodeType.getCodeType());
			BitMatrix qr = new QRCodeWriter().encode("http://example.com/p?id=7", BarcodeFormat.QR_CODE, size.height, size.height);
			for (int y = 0; y < qr.getHeight(); y++)
				for (int x = 0; x < qr.getWidth(); x++)
					frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
			shadowOf(camera).invokePreviewCallback(frame);
			assertEquals(CodeType.QRCODE, CodeType.getCodeType());
		} finally {
			ReflectionHelpers.setStaticField(PhoneModel.class, "model", was);
		}
	}

	/** the scanner's camera once the preview surface is made, as the phone makes it */
	private static Camera scannerCamera() {
		ScannerActivity activity = start(ScannerActivity.class, new Intent());
		SurfaceView view = (SurfaceView) activity.findViewById(R.id.preview_view);
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(holder);
		return ReflectionHelpers.getField(activity, "camera");
	}
}
