/*
 * Drives the code-entry screen under Robolectric. One test reaches it from the scanner's button,
 * found by its label text. It types four digit keys and checks that the query button starts
 * ScanCompletedActivity with the code "6901" and that the entry screen finishes itself. The other
 * test types a letter and a space, expects the field to stay empty, and checks that a toast is
 * shown and no activity starts. Both tests share typed(), which starts the activity from a given
 * intent and feeds key down and up pairs to the field.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.InputCodeActivity;
import com.lorletia.reallife.module.ScanCompletedActivity;
import com.lorletia.reallife.module.ScannerActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J6: the scanner's button opens it; a typed code goes to the lookup; digits only, an empty code is refused. */
public class InputCodeTest extends AppHost {

	/** types the keys into the code field as the keyboard does */
	private static InputCodeActivity typed(Intent open, int... keys) {
		InputCodeActivity a = start(InputCodeActivity.class, open);
		EditText edit = (EditText) a.findViewById(R.id.input_edit);
		// The field is focused before any key arrives, as it would be under real keyboard input,
		// so the field's listeners and filters see the keys in order.
		edit.requestFocus();
		for (int key : keys) {
			// Each key is sent as a down event and then an up event, the pair a real key press
			// produces.
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		return a;
	}

	@Test
	public void typedCodeFromScannerIsLookedUp() throws Exception {
		ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
		ArrayList<View> button = new ArrayList<>();
		scanner.getWindow().getDecorView().findViewsWithText(button, "输入", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(button.get(0).isShown());
		button.get(0).performClick();
		// The click only records the intent in Robolectric, so typed() starts InputCodeActivity
		// itself from that recorded intent.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(InputCodeActivity.class.getName(), open.getComponent().getClassName());
		InputCodeActivity a = typed(open, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1);
		a.findViewById(R.id.btn_query_code).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(ScanCompletedActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("6901", i.getStringExtra("code"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void digitsOnlyAndNotEmpty() throws Exception {
		// A bare Intent is enough here, since this test does not check how the screen was opened.
		InputCodeActivity a = typed(new Intent(), KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_SPACE);
		assertEquals("", ((EditText) a.findViewById(R.id.input_edit)).getText().toString());
		a.findViewById(R.id.btn_query_code).performClick();
		assertEquals("请输入产品编码", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity returns null when nothing was started, so a refused empty code
		// must start nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
