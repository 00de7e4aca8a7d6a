/*
 * Calls the JavaScript interface object that InfoActivity registers on its WebView under the name
 * "android", and checks the intent or toast that each call produces. openPage registers storage
 * stats first, then starts InfoActivity on a product page of the local stub server and takes the
 * JsFunction from the shadow WebView. started() pops the next started intent and matches it by
 * component class, or by action when the intent has no component. assertCopied compares a
 * downloaded file with its source file under stubs/data.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.webkit.WebView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.ComplainActivity;
import com.lorletia.reallife.module.DisplayPicture;
import com.lorletia.reallife.module.InfoActivity;
import com.lorletia.reallife.module.LoadHelpActivity;
import com.lorletia.reallife.pojo.Complain;
import com.lorletia.reallife.utils.JsFunction;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** J10: the page actions, called on the "android" object of InfoActivity's page. */
public class JsFunctionTest extends AppHost {
	static final String URL = "http://127.0.0.1:18080/";
	JsFunction android;

	@Before
	public void openPage() {
		// Stats for the external storage directory are registered before the activity starts, as
		// 1000 blocks that are all free and available, so any free-space check on that path finds
		// room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		InfoActivity info = start(InfoActivity.class, new Intent().putExtra("url", URL + "product?code=4955557196187857"));
		android = (JsFunction) shadowOf((WebView) info.findViewById(R.id.info_webview)).getJavascriptInterface("android");
	}

	@Test
	public void complaintAndPicturesOpenTheirScreens() throws Exception {
		// The XML is passed URL-encoded as UTF-8. The assertions then prove that gotoComplain
		// decoded it and parsed it into a Complain, including the option with value 3 mapped to
		// its label.
		android.gotoComplain(URLEncoder.encode("<complain><data><orgid>00000001</orgid><productName>示例牛奶</productName>"
				+ "<complainType><option value='1'>真伪问题</option><option value='3'>质量问题</option></complainType>"
				+ "</data></complain>", "UTF-8"));
		Intent form = started(ComplainActivity.class.getName());
		assertEquals("new", form.getStringExtra("type"));
		Complain complain = (Complain) form.getSerializableExtra("complain");
		assertEquals("示例牛奶", complain.getProductName());
		assertEquals("质量问题", complain.getComplainTypeMap().get("3"));

		// Both item forms are read, a url attribute and a nested url element, and the list keeps
		// them in document order.
		android.displayPicture("<items><item url='" + URL + "img/ad1.png'/><item><url>" + URL + "img/ad2.png</url></item></items>");
		assertArrayEquals(new Object[] { URL + "img/ad1.png", URL + "img/ad2.png" },
				started(DisplayPicture.class.getName()).getStringArrayListExtra("items").toArray());
		// An empty items list opens no viewer and shows a toast instead.
		android.displayPicture("<items></items>");
		assertEquals("暂无图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guideAndContactActions() throws Exception {
		android.softwareGuide();
		assertEquals("more", started(LoadHelpActivity.class.getName()).getStringExtra("from"));
		// call opens the dialer with a tel: URI rather than placing the call.
		android.call("4000000000");
		assertEquals("tel:4000000000", started(Intent.ACTION_DIAL).getDataString());
		// sendCard's text arrives as the sms_body extra of an ACTION_VIEW intent.
		android.sendCard("示例食品有限公司 4000000000");
		assertEquals("示例食品有限公司 4000000000", started(Intent.ACTION_VIEW).getStringExtra("sms_body"));
		android.insertRecords("客服", "4000000000");
		assertEquals("客服 已添加到通讯录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playMediaDownloadsOnceAndPlays() throws Exception {
		// The first play downloads the clip from the stub server and opens the local copy with an
		// audio MIME type.
		android.playMedia(URL + "clip.wav", "2");
		Intent play = started(Intent.ACTION_VIEW);
		assertEquals("audio/*", play.getType());
		assertCopied("stubs/data/clip.wav", play);
		// The server's count of serves for clip.wav is taken after the first play. An equal count
		// after the second play proves that the stored file was reused and not fetched again.
		int asked = HomeTest.served("clip.wav");
		android.playMedia(URL + "clip.wav", "2");
		assertEquals(play.getData(), shadowOf(app).getNextStartedActivity().getData());
		assertEquals(asked, HomeTest.served("clip.wav"));
	}

	@Test
	public void flashBuyOpensOrDownloadsTheApp() throws Exception {
		// With no flash-buy package installed, the APK is downloaded and opened with the
		// package-archive type so it can be installed.
		android.startIflashbuy(URL + "app.apk");
		Intent install = started(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertCopied("stubs/data/app.apk", install);

		// Registering a launcher activity for the package makes the second call start that
		// activity instead of downloading again.
		ComponentName main = new ComponentName("com.lorletia.module.flashbuy", "com.lorletia.module.flashbuy.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		android.startIflashbuy(URL + "app.apk");
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
	}

	/** the next intent started, named by its class or its action */
	private Intent started(String name) throws Exception {
		Intent i = nextStarted();
		// Implicit intents such as ACTION_DIAL carry no component, so they are matched by their
		// action.
		assertEquals(name, i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
		return i;
	}

	/** the file an intent opens holds the data file's bytes */
	private static void assertCopied(String data, Intent opened) throws Exception {
		// The path of the opened URI is read as a local file and compared byte for byte with the
		// source.
		assertArrayEquals(Files.readAllBytes(new File(data).toPath()), Files.readAllBytes(new File(opened.getData().getPath()).toPath()));
	}
}
