/*
 * Exercises ScanCompletedActivity, which looks up a code on the local stub server and builds
 * result rows from the XML reply. lookup() starts it with a code and waits until it either
 * finishes or shows some text. text() flattens a view tree into its visible texts, each ending in
 * "|". opened() clicks a row and returns the URL of the InfoActivity it starts. The tests cover
 * the request sent and every row with its target page, reply variants chosen by code, the reply
 * parser on its own, and the error page shown when there is no network or the proxy fails.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.ComplainActivity;
import com.lorletia.reallife.module.InfoActivity;
import com.lorletia.reallife.module.ScanCompletedActivity;
import com.lorletia.reallife.pojo.Complain;
import com.lorletia.reallife.utils.BaseHandler;
import com.lorletia.reallife.utils.NetworkState;
import com.lorletia.reallife.utils.ScanCompletedItem;
import com.lorletia.reallife.utils.ScanCompletedItemHandler;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J5: the lookup of a code, the rows of the server's reply and the pages they open; unknown code, flash-buy, errors. */
public class LookupTest extends AppHost {
	private static final String URL = "http://127.0.0.1:18080/", MILK = "4955557196187857";

	@Before
	public void located() {
		// what the start (IMEI) and the location service keep
		app.getSharedPreferences("UserInfo", 0).edit().putString("imei", IMEI).putString("latitude", "39.9")
				.putString("longitude", "116.4").commit();
	}

	private static ScanCompletedActivity lookup(String code) throws Exception {
		Intent i = new Intent().putExtra("code", code).putExtra("codetype", "0");
		ScanCompletedActivity a = start(ScanCompletedActivity.class, i);
		// Either outcome ends the wait, because some codes make the activity open another page and
		// finish instead of showing rows.
		waitFor(() -> a.isFinishing() || !text(a.findViewById(R.id.layout_container)).isEmpty());
		return a;
	}

	/** the texts shown in a view, one after the other */
	private static String text(View v) {
		// Views that are not visible count as empty, together with all their children, so rows the
		// reply hides add nothing.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
		String s = "";
		// Children are walked in order, depth first, so the texts appear in layout order.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private String opened(View row) {
		row.performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("url");
	}

	@Test
	public void lookupShowsRowsThatOpenTheirPages() throws Exception {
		List<Map<String, String>> lookups = stubs.Servers.kept("lookups");
		// Earlier lookups of MILK are removed from the server's shared record, so this lookup is
		// recorded as the code's first.
		lookups.removeIf(l -> MILK.equals(l.get("code")));
		ScanCompletedActivity a = lookup(MILK);
		// The newest entry is the request this lookup sent, carrying the kept IMEI and position.
		Map<String, String> sent = lookups.get(lookups.size() - 1);
		assertEquals(MILK + " " + IMEI + " 39.9 116.4", sent.get("code") + " " + sent.get("imei") + " "
				+ sent.get("latitude") + " " + sent.get("longitude"));
		assertEquals("示例食品有限公司|", text(a.findViewById(R.id.item_association)));
		assertEquals("示例牛奶|", text(a.findViewById(R.id.item_product_descript)));
		assertEquals("您所鉴别的产品码状态正常!|", text(a.findViewById(R.id.layout_product_result)));
		// The proof row has two clickable children, the history link first and the batch row
		// second, which are opened below.
		assertEquals("防伪查询|点击查看扫码历史...|生产批次|批次号 6817|", text(a.findViewById(R.id.layout_product_proof)));
		assertEquals("资质认证|点击查看企业资质|", text(a.findViewById(R.id.item_company_qualified)));
		assertEquals("企业宣传|示例食品有限公司|", text(a.findViewById(R.id.item_company_ad)));
		assertEquals("问题产品?去投诉|", text(a.findViewById(R.id.item_complain)));

		// Three rows lead to the company page and two rows lead to the product page.
		String company = URL + "company?orgid=00000001", product = URL + "product?code=" + MILK;
		assertEquals(company, opened(a.findViewById(R.id.item_association)));
		assertEquals(product, opened(a.findViewById(R.id.item_product_descript)));
		ViewGroup trace = (ViewGroup) a.findViewById(R.id.layout_product_proof);
		assertEquals(URL + "history?opt=getScanslist&system=android&imei=" + IMEI, opened(trace.getChildAt(0)));
		assertEquals(product, opened(trace.getChildAt(1)));
		assertEquals(company, opened(a.findViewById(R.id.item_company_qualified)));
		assertEquals(company, opened(a.findViewById(R.id.item_company_ad)));
		a.findViewById(R.id.item_complain).performClick();
		Intent complain = shadowOf(app).getNextStartedActivity();
		assertEquals(ComplainActivity.class.getName(), complain.getComponent().getClassName());
		// The complaint screen receives a Complain object that already holds the looked-up code.
		assertEquals(MILK, ((Complain) complain.getSerializableExtra("complain")).getCode());
	}

	@Test
	public void replyBranches() throws Exception {
		// the result row's background: normal on a code's first lookup (no other test looks it up), exception on a repeat
		assertTrue(background(lookup("6901234567892"), R.drawable.shape_bg_item_normal_1));
		assertTrue(background(lookup("6901234567892"), R.drawable.shape_bg_item_exception_1));
		// unknown code
		assertEquals("无该码信息", ((TextView) lookup("1234567").findViewById(R.id.txt_title)).getText().toString());
		// a code that also has flash-buy: its row leads to the flash-buy note, back returns to the result
		ScanCompletedActivity a = lookup("6909876543210");
		assertEquals("该产品也开通了闪购服务点击查看|", text(a.findViewById(R.id.item_iflashbuy)));
		a.findViewById(R.id.item_iflashbuy).performClick();
		assertEquals("温馨提示", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		// Back is sent straight to onKeyDown, and the screen swaps the note out for its result
		// rows instead of closing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("示例酸奶|", text(a.findViewById(R.id.item_product_descript)));
		// a code whose type opens a page
		a = lookup("6905555555555");
		// This code's reply opens InfoActivity on its product page with the code attached, and the
		// lookup screen finishes.
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(URL + "product?code=6905555555555", page.getStringExtra("url"));
		assertEquals("6905555555555", page.getStringExtra("code"));
		assertTrue(a.isFinishing());
		// a flash-buy-only code: its note and button, the progress circle stopped
		a = lookup("6908888888888");
		assertEquals("温馨提示", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		assertTrue(a.findViewById(R.id.btn_iflash).isShown());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// a text that comes in pieces (around an entity) is kept whole; a later section's isShow is not the complaint's
	@Test
	public void replyTextsWholeAndSectionsApart() {
		// parse returns true for this reply. Its results go to BaseHandler's static hash, keyed by
		// list name, which first() reads.
		assertTrue(new ScanCompletedItemHandler().parse("<root><state>0</state><para><complain><isShow>0</isShow></complain>"
				+ "<company><isShow>0</isShow><companyMsg>示例 &amp; 食品</companyMsg></company>"
				+ "<ad><isShow>1</isShow><adMsg>新品 &amp; 优惠</adMsg></ad></para></root>"));
		assertEquals("0", first("mComplainItems").getIsShow());
		// &amp; is decoded, and the pieces of text around it must be joined rather than cut down
		// to the last piece.
		assertEquals("示例 & 食品", first("mCompanyItems").getMsg());
		assertEquals("新品 & 优惠", first("mAdItems").getMsg());
	}

	private static ScanCompletedItem first(String items) {
		// The cast assumes the key holds a list of ScanCompletedItem; a missing key would fail
		// with a NullPointerException.
		return (ScanCompletedItem) ((List<?>) BaseHandler.hash.get(items)).get(0);
	}

	private static boolean background(ScanCompletedActivity a, int drawable) {
		// Drawables made from the same resource share a ConstantState, so comparing those states
		// tells which background the row got.
		return a.findViewById(R.id.layout_product_result).getBackground().getConstantState() == a.getDrawable(drawable)
				.getConstantState();
	}

	@Test
	public void noNetworkOrFailureOpensErrorPage() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported disconnected and unavailable, and mobile info is null, so the network
		// check finds nothing.
		NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ScanCompletedActivity a = lookup(MILK);
		assertEquals("file:///android_asset/error.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		assertTrue(a.isFinishing());
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// Wi-Fi on but joined to no network, and no mobile data: no network either
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		a = lookup(MILK);
		assertEquals("file:///android_asset/error.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		assertTrue(a.isFinishing());

		// failure: mobile data through an operator proxy that does not answer, in a new process (no network type seen yet)
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// The proxy points at port 1 on this host, where nothing is expected to listen, so the
		// request fails.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		// NetworkState keeps the APN type and the proxy in static fields. The APN type is saved
		// and cleared so the lookup detects the network type afresh.
		NetworkState.APNType seen = NetworkState.apnType;
		NetworkState.apnType = null;
		try {
			a = lookup(MILK);
			assertEquals("file:///android_asset/error.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
			assertTrue(a.isFinishing());
		} finally {
			// These are restored in finally, so later tests in the same JVM neither inherit the
			// proxy nor keep the cleared APN type.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			NetworkState.apnType = seen;
			NetworkState.proxy = null;
		}
	}
}
