/*
 * Checks the screen of saved complaint drafts, building each draft through ComplainTest's helpers.
 * draft() opens a new complaint, fills in place, phone and content, picks the third type, attaches
 * a photo, and answers the back dialog with its positive button so the complaint is kept as a
 * draft. One test lists a draft, opens it for editing, checks that every field and the attachment
 * come back, and sends it, which empties the drafts. The other test checks the empty note, that
 * holding a row shows a dialog without opening the editor, and the see and delete options.
 * keepImei stores the IMEI before each test.
 */
package com.lorletia.reallife;

import static com.lorletia.reallife.ComplainTest.drafts;
import static com.lorletia.reallife.ComplainTest.longPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.ComplainActivity;
import com.lorletia.reallife.module.ComplainSuccessActivity;
import com.lorletia.reallife.module.LocalRecordActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class LocalRecordTest extends AppHost {

	@Before
	public void keepImei() {
		// commit() writes synchronously, so the activities started next already read the IMEI.
		app.getSharedPreferences("UserInfo", 0).edit().putString("imei", IMEI).commit();
	}

	/** J13: a kept draft is listed, opens for editing with its fields and attachment, and is deleted once sent */
	@Test
	public void draftReopenedAndSent() throws Exception {
		draft("草稿", "photo.jpg");
		LocalRecordActivity a = start(LocalRecordActivity.class, new Intent(app, LocalRecordActivity.class));
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals(View.GONE, a.findViewById(R.id.text).getVisibility());
		assertEquals("草稿", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
		// A plain click opens the editor; its intent carries type edit and the draft's id, which
		// is 1 for the first draft kept in this test.
		list.performItemClick(list.getChildAt(0), 0, 1);
		Intent edit = nextStarted();
		assertEquals("edit 1", edit.getStringExtra("type") + " " + edit.getIntExtra("id", 0));

		// The click only records the intent, so the editor is started by hand from it.
		ComplainActivity c = start(ComplainActivity.class, edit);
		String shown = "";
		for (int id : new int[] { R.id.edittext_place, R.id.edittext_phone, R.id.edittext_complain_content })
			shown += ((EditText) c.findViewById(id)).getText() + " ";
		// Each field's text is followed by a space, so three fields end in a trailing space.
		assertEquals("超市 139 草稿 ", shown);
		// The selection index 2 set in draft() must come back as that type's label in the spinner.
		assertEquals("质量问题", ((Spinner) c.findViewById(R.id.spinner_complain_type)).getSelectedItem());
		assertEquals(1, ((GridView) c.findViewById(R.id.gridview)).getCount());
		c.findViewById(R.id.btn_commit).performClick();
		assertEquals(ComplainSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Sending an edited draft deletes it from storage, so the drafts list reads as empty.
		assertEquals("[]", drafts());
	}

	/** a note when there is no draft; a long press offers to see a draft or to delete it */
	@Test
	public void noteOrLongPress() throws Exception {
		LocalRecordActivity a = start(LocalRecordActivity.class, new Intent(app, LocalRecordActivity.class));
		// With no draft kept, the note shows and the list is gone.
		assertEquals(View.VISIBLE, a.findViewById(R.id.text).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.listview).getVisibility());

		draft("第一份", "1.jpg");
		draft("第二份", "2.jpg");
		a = start(LocalRecordActivity.class, new Intent(app, LocalRecordActivity.class));
		ListView list = (ListView) a.findViewById(R.id.listview);
		// the finger held on a draft brings the dialog alone, not the edit screen
		View first = list.getChildAt(0);
		// Down and up share the down time t. The looper is advanced 2 seconds between them, so the
		// list's long-press timeout fires while the finger is still down.
		long t = SystemClock.uptimeMillis();
		// The touch point is the middle of the first row, in the list's coordinates.
		float x = first.getWidth() / 2, y = first.getTop() + first.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// No activity started, which shows that the long press took the gesture and the up event
		// did not count as a click.
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The see option on the first draft opens the editor with the same type and id as a plain
		// click.
		longPress(list, 0, R.id.txt_see);
		Intent see = nextStarted();
		assertEquals(ComplainActivity.class.getName() + " edit 1", see.getComponent().getClassName() + " "
				+ see.getStringExtra("type") + " " + see.getIntExtra("id", 0));
		// Deleting the second row leaves one row, and that draft is removed from storage while the
		// first keeps id 1.
		longPress(list, 1, R.id.txt_delete);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(drafts().startsWith("[1 第一份 ") && !drafts().contains("第二份"));
	}

	/** a complaint with a photo, kept as a draft from the complaint screen's back question */
	private void draft(String content, String photo) throws Exception {
		ComplainActivity c = ComplainTest.open(ComplainTest.complain(ComplainTest.SHOWN + ComplainTest.DES), "new", 0);
		ComplainTest.fill(c, "超市", "139", content);
		((Spinner) c.findViewById(R.id.spinner_complain_type)).setSelection(2);
		ComplainTest.attach(c, R.id.btn_photo, ComplainTest.file(photo));
		// The positive button of the back question is the choice that keeps the complaint as a
		// draft.
		ComplainTest.back(c, AlertDialog.BUTTON_POSITIVE);
	}
}
