/*
 * Tests the web page screen by acting as its browser. After opening a page through
 * NaviActionHelper, the test calls the screen's WebViewClient callbacks itself, pushes entries
 * onto the web view's history and sets the title the Browser shadow reports. open stores info, web
 * and client, so it must run before browse, finish or back. The tests cover the loading dialog,
 * the title bar, the drafts button, where links go, going back and the error page.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.InfoActivity;
import com.lorletia.reallife.module.LocalRecordActivity;
import com.lorletia.reallife.utils.JsFunction;
import com.lorletia.reallife.utils.NaviActionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** J9: a web page in InfoActivity; the test plays the browser (its callbacks, history and the page's title). */
@Config(shadows = InfoTest.Browser.class)
public class InfoTest extends AppHost {
	static final String URL = "http://127.0.0.1:18080/";
	InfoActivity info;
	WebView web;
	WebViewClient client;

	/** the title the browser read from the page */
	@Implements(WebView.class)
	public static class Browser extends ShadowWebView {
		/**
		 * Static and shared by every web view; finish sets it before each onPageFinished.
		 */
		static String title;

		@Implementation
		protected String getTitle() {
			return title;
		}
	}

	@Test
	public void pageLoadsWithProgressAndItsTitle() throws Exception {
		open(URL + "history?opt=getScanslist&system=android&imei=" + IMEI, R.id.info_type_default);
		assertEquals(URL + "history?opt=getScanslist&system=android&imei=" + IMEI, shadowOf(web).getLastLoadedUrl());
		// Once posted work runs, a started page must show the progress dialog; finish must hide it
		// again.
		client.onPageStarted(web, web.getUrl(), null);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		finish("扫码历史");
		assertEquals("扫码历史", title());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A same-server link loads in place; with a null page title, the title bar shows a fixed
		// text and the right button stays hidden for the default type.
		client.shouldOverrideUrlLoading(web, URL + "product?code=6901234567892");
		browse(null);
		assertEquals("真知码", title());
		assertEquals(View.GONE, info.findViewById(R.id.btn_titlebar_right).getVisibility());
	}

	@Test
	public void complaintRecordsOpenTheDrafts() throws Exception {
		// The complaint-records type shows a right button that opens the local drafts.
		open(URL + "complaint?opt=getComslist&system=android&imei=" + IMEI, R.id.info_type_compain_record);
		browse("投诉记录");
		Button drafts = info.findViewById(R.id.btn_titlebar_right);
		assertEquals("本地记录", drafts.getText().toString());
		drafts.performClick();
		assertEquals(LocalRecordActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void linksBackAndErrors() throws Exception {
		String first = URL + "company?orgid=00000001", bad = URL + "product?code=6905555555555";
		open(first, R.id.info_type_default);
		browse("示例食品有限公司");
		// true means the app handled the link; a site elsewhere is opened with ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.company.example/"));
		Intent site = nextStarted();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.company.example/", site.getDataString());
		client.shouldOverrideUrlLoading(web, "tel:4000000000");
		// After the tel: link, the web view has loaded nothing new.
		assertEquals(first, shadowOf(web).getLastLoadedUrl());
		// pages of other sites open in the browser, not in the page that can call the app
		client.shouldOverrideUrlLoading(web, "http://www.shop.example/");
		assertEquals("http://www.shop.example/", nextStarted().getDataString());
		assertEquals(first, shadowOf(web).getLastLoadedUrl());
		// A same-server link loads in the web view, so back returns to the first page without
		// closing the screen.
		client.shouldOverrideUrlLoading(web, URL + "product?code=6901234567892");
		browse("示例电水壶");
		back();
		assertEquals(first, web.getUrl());
		assertFalse(info.isFinishing());

		// a page that fails shows the error page; its 返回 link goes back past it
		client.shouldOverrideUrlLoading(web, bad);
		// Plays a failing load the way the browser would: start, history entry, then error -2.
		client.onPageStarted(web, bad, null);
		shadowOf(web).pushEntryToHistory(bad);
		client.onReceivedError(web, -2, "net::ERR_FAILED", bad);
		browse("加载失败");
		assertEquals("file:///android_asset/error.html", web.getUrl());
		((JsFunction) shadowOf(web).getJavascriptInterface("android")).goBack();
		ShadowLooper.idleMainLooper();
		assertEquals(first, web.getUrl());
		// With no history left, back closes the screen.
		back();
		assertTrue(info.isFinishing());
	}

	/** opens the page as the app's screens do, through NaviActionHelper */
	private void open(String url, int type) throws Exception {
		// A bare activity is enough to fire the helper's intent, which is then handed to the info
		// screen.
		new NaviActionHelper(Robolectric.buildActivity(Activity.class).setup().get()).goToInfoActity(url, type);
		info = start(InfoActivity.class, nextStarted());
		web = info.findViewById(R.id.info_webview);
		client = shadowOf(web).getWebViewClient();
	}

	/** the browser loads the page the app asked for */
	private void browse(String title) {
		client.onPageStarted(web, web.getUrl(), null);
		// The history entry gives back something to return to.
		shadowOf(web).pushEntryToHistory(web.getUrl());
		finish(title);
	}

	private void finish(String title) {
		Browser.title = title;
		client.onPageFinished(web, web.getUrl());
		// Idling runs the posted title and dialog updates before the asserts.
		ShadowLooper.idleMainLooper();
	}

	private void back() {
		// Back goes through onKeyDown, which either steps back in history or finishes the screen.
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private String title() {
		return ((TextView) info.findViewById(R.id.txt_title)).getText().toString();
	}
}
