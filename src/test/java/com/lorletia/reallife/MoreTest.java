/*
 * Clicks each row of MoreActivity and checks the intent it starts. Scan and complaint history open
 * InfoActivity pages built from the kept IMEI, about and help open local asset pages, and one row
 * opens the system location settings. The title button opens the guide, and the chat row opens the
 * chat screen. The chat row also uses the socketHost preferences: a cached host is used as it is,
 * while with nothing cached a port gets stored, and with no network the click only shows a toast.
 * tap() clicks a view of the current MoreActivity and returns the next started intent, so more
 * must be set first.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.im.ChatActivity;
import com.lorletia.reallife.module.LoadHelpActivity;
import com.lorletia.reallife.module.MoreActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J8: the more screen's rows and title button. */
public class MoreTest extends AppHost {
	static final String URL = "http://127.0.0.1:18080/";
	/**
	 * Each test must set this before calling tap().
	 */
	MoreActivity more;

	@Test
	public void rowsOpenTheirPages() throws Exception {
		app.getSharedPreferences("UserInfo", 0).edit().putString("imei", IMEI).commit();
		more = start(MoreActivity.class, new Intent());
		Intent page = tap(R.id.item_scan_history);
		assertEquals(URL + "history?opt=getScanslist&system=android&imei=" + IMEI, page.getStringExtra("url"));
		// The type extra is a view id: the scan history passes the default type, and the complaint
		// history passes its own.
		assertEquals(R.id.info_type_default, page.getIntExtra("type", 0));
		page = tap(R.id.item_complain_history);
		assertEquals(URL + "complaint?opt=getComslist&system=android&imei=" + IMEI, page.getStringExtra("url"));
		assertEquals(R.id.info_type_compain_record, page.getIntExtra("type", 0));
		assertEquals("file:///android_asset/about.html", tap(R.id.item_about).getStringExtra("url"));
		page = tap(R.id.item_help);
		assertEquals("file:///android_asset/help.html", page.getStringExtra("url"));
		// Help passes the extra "to", while the guide opened from the title button passes "from".
		assertEquals("more", page.getStringExtra("to"));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, tap(R.id.item_setting).getAction());
		page = tap(R.id.btn_titlebar_right);
		assertEquals(LoadHelpActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("more", page.getStringExtra("from"));
		assertEquals(ChatActivity.class.getName(), tap(R.id.item_online).getComponent().getClassName());
		// With nothing cached beforehand, opening chat stored the port 18090 in the socketHost
		// preferences.
		assertEquals("18090", app.getSharedPreferences("socketHost", 0).getString("hostPort", ""));
	}

	@Test
	public void onlineChatUsesTheCachedHostAndNeedsTheNetwork() throws Exception {
		SharedPreferences host = app.getSharedPreferences("socketHost", 0);
		host.edit().putString("hostIP", "10.0.0.9").putString("hostPort", "5222").commit();
		more = start(MoreActivity.class, new Intent());
		assertEquals(ChatActivity.class.getName(), tap(R.id.item_online).getComponent().getClassName());
		assertEquals("10.0.0.9", host.getString("hostIP", "")); // not fetched again

		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		more.findViewById(R.id.item_online).performClick();
		// The click's work is finished on the main looper, so the looper is idled before the toast
		// is read.
		ShadowLooper.idleMainLooper();
		assertEquals("没检查的网络,请确认!", ShadowToast.getTextOfLatestToast());
		// With no network, no chat screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private Intent tap(int id) throws Exception {
		more.findViewById(id).performClick();
		return nextStarted();
	}
}
