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

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.ScannerActivity;
import com.lorletia.reallife.utils.AddressUtil;
import com.lorletia.reallife.utils.FormatUtil;
import com.lorletia.reallife.utils.PhoneModel;
import com.lorletia.reallife.utils.ToastDialog;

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

	// the scanner autofocuses except on an HTC Bee
	@Test
	public void scannerAutofocusByModel() throws Exception {
		// PhoneModel reads Build.MODEL once, when first loaded: set what it read
		String was = ReflectionHelpers.getStaticField(PhoneModel.class, "model");
		try {
			ReflectionHelpers.setStaticField(PhoneModel.class, "model", "htc bee");
			assertFalse(shadowOf(scannerCamera()).hasRequestedAutoFocus());
			ReflectionHelpers.setStaticField(PhoneModel.class, "model", "Nexus One");
			assertTrue(shadowOf(scannerCamera()).hasRequestedAutoFocus());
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
