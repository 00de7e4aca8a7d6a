/*
 * Tests the screen shown after a complaint is sent, where each of its two buttons starts the next
 * screen and finishes this one. The records button has to open InfoActivity with the
 * complaint-list URL built from the stored IMEI and the default info type.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.ComplainSuccessActivity;
import com.lorletia.reallife.module.InfoActivity;
import com.lorletia.reallife.module.ScannerActivity;

import org.junit.Test;

public class ComplainSuccessTest extends AppHost {

	/** J12: "see records" opens the complaint history page of this phone, "scan" the scanner; each closes the screen */
	@Test
	public void opensRecordsOrScanner() throws Exception {
		// The records URL ends with the IMEI read from UserInfo, so it is stored first; otherwise
		// the expected URL below would not match.
		app.getSharedPreferences("UserInfo", 0).edit().putString("imei", IMEI).commit();
		ComplainSuccessActivity a = start(ComplainSuccessActivity.class, new Intent(app, ComplainSuccessActivity.class));
		a.findViewById(R.id.btn_see_record).performClick();
		Intent page = nextStarted();
		assertEquals(InfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/complaint?opt=getComslist&system=android&imei=" + IMEI, page.getStringExtra("url"));
		assertEquals(R.id.info_type_default, page.getIntExtra("type", 0));
		// The screen finishes itself, so a back press from the records page does not return to it.
		assertTrue(a.isFinishing());

		// A fresh activity is built because the first one has already finished.
		a = start(ComplainSuccessActivity.class, new Intent(app, ComplainSuccessActivity.class));
		a.findViewById(R.id.btn_scan).performClick();
		assertEquals(ScannerActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
