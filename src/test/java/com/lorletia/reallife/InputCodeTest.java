package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.InputCodeActivity;
import com.lorletia.reallife.module.ScanCompletedActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J6: a code typed by hand goes to the lookup; digits only, an empty code is refused. */
public class InputCodeTest extends AppHost {

	/** types the keys into the code field as the keyboard does */
	private static InputCodeActivity typed(int... keys) {
		InputCodeActivity a = Robolectric.buildActivity(InputCodeActivity.class).setup().get();
		EditText edit = (EditText) a.findViewById(R.id.input_edit);
		edit.requestFocus();
		for (int key : keys) {
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		return a;
	}

	@Test
	public void typedCodeIsLookedUp() throws Exception {
		InputCodeActivity a = typed(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1);
		a.findViewById(R.id.btn_query_code).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(ScanCompletedActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("6901", i.getStringExtra("code"));
		assertTrue(a.isFinishing());
		app.getSharedPreferences("UserInfo", 0).edit().putString("imei", IMEI).commit();
		start(ScanCompletedActivity.class, i);
		List<Map<String, String>> lookups = stubs.Servers.kept("lookups");
		waitFor(() -> lookups.stream().anyMatch(l -> "6901".equals(l.get("code")) && IMEI.equals(l.get("imei"))));
	}

	@Test
	public void digitsOnlyAndNotEmpty() throws Exception {
		InputCodeActivity a = typed(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_SPACE);
		assertEquals("", ((EditText) a.findViewById(R.id.input_edit)).getText().toString());
		a.findViewById(R.id.btn_query_code).performClick();
		assertEquals("请输入产品编码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
