package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.ScannerActivity;
import com.lorletia.reallife.utils.AddressUtil;
import com.lorletia.reallife.utils.FormatUtil;
import com.lorletia.reallife.utils.GalleryAdapter;
import com.lorletia.reallife.utils.GridViewAdapter;
import com.lorletia.reallife.utils.PhoneModel;
import com.lorletia.reallife.utils.ToastDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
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
		// a second province asked of the same helper: its cities alone
		AddressUtil address = new AddressUtil(app);
		address.getCitysByProvinceId("13");
		cities = address.getCitysByProvinceId("32");
		assertEquals(3, cities.size());
		assertEquals("苏州市", cities.get("3205"));
	}

	// the picture gallery with no picture shows none; a grid cell passed back for another item shows that item
	@Test
	public void adaptersOfNoPictureAndRecycledCell() {
		Gallery gallery = new Gallery(app);
		gallery.setAdapter(new GalleryAdapter(app, new ArrayList<Bitmap>(), null));
		gallery.layout(0, 0, 480, 800);
		assertEquals(0, gallery.getChildCount());

		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (String name : new String[] { "示例牛奶", "示例电水壶" })
			items.add(new HashMap<String, Object>(Collections.singletonMap("ItemText", name)));
		GridViewAdapter grid = new GridViewAdapter(Robolectric.buildActivity(Activity.class).setup().get(), items);
		View cell = grid.getView(0, null, null);
		assertEquals(cell, grid.getView(1, cell, null));
		assertEquals("示例电水壶", ((TextView) cell.findViewById(R.id.tv_photoname_photolist_item)).getText().toString());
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
