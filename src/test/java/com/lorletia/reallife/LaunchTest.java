/*
 * Starts StartActivity as the launcher would, and checks what a first run and later runs do.
 * requests is the stub server's record of requests, each a map with path and imei. asked() turns
 * the entries after a saved count into "path imei" strings, so each check sees only its own
 * requests. The first-run test checks the kept IMEI, the shortcut broadcast, the start of the
 * location service, a cleared cache folder, a delay of at least 1200 ms before the guide opens,
 * and the update flag stored once the server answers. The second test checks that repeat and
 * offline starts go straight to the scanner.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.lorletia.reallife.module.LoadHelpActivity;
import com.lorletia.reallife.module.LocationService;
import com.lorletia.reallife.module.ScannerActivity;
import com.lorletia.reallife.module.StartActivity;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J1: the launcher icon starts StartActivity. */
public class LaunchTest extends AppHost {
	/**
	 * The list is shared with the stub server and keeps growing across tests, so counts taken
	 * before each start separate the requests of each step.
	 */
	private final List<Map<String, String>> requests = stubs.Servers.kept("requests");

	@Test
	public void firstLaunchKeepsImeiAsksServerAndOpensGuide() throws Exception {
		// the cache folder the first run clears
		File dir = new File(Environment.getExternalStorageDirectory(), "reallife"), old = new File(dir, "img/old.png");
		// A file is planted in the cache folder, so the later check for an empty folder proves the
		// first run cleared it.
		old.getParentFile().mkdirs();
		old.createNewFile();
		int asked = requests.size();
		// The clock is read before start, so the measured time covers the whole delay before the
		// guide opens.
		long t0 = System.currentTimeMillis();
		start(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		SharedPreferences user = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		assertEquals(IMEI, user.getString("imei", null));
		// The first broadcast must be the shortcut install; get(0) throws if nothing was
		// broadcast.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("真知码", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(0, dir.list().length);
		Intent next = nextStarted();
		assertTrue(System.currentTimeMillis() - t0 >= 1200);
		assertEquals(LoadHelpActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("start", next.getStringExtra("from"));
		// the home page's versionId (stubs/data/home.txt) is newer than none kept
		waitFor(() -> user.getBoolean("isUpdate", false));
		assertEquals(3, user.getInt("newVersionID", 0));
		// Both requests must appear: the update check carrying the IMEI, and the update request
		// carrying no imei.
		assertTrue(asked(asked).contains("homeCheckUpdate " + IMEI) && asked(asked).contains("update null"));
	}

	@Test
	public void laterOrOfflineLaunchesGoToScanner() throws Exception {
		start(StartActivity.class, new Intent());
		// The first start's guide intent is taken and its broadcasts are cleared, so the second
		// start is judged on its own.
		nextStarted();
		shadowOf(app).clearBroadcastIntents();
		// a later run the same day: no shortcut, nothing asked again
		int asked = requests.size();
		start(StartActivity.class, new Intent());
		assertEquals(ScannerActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty() && asked(asked).isEmpty());
		// offline: a toast, nothing asked
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both the Wi-Fi and the mobile info set to null, the shadow reports no network at
		// all.
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		start(StartActivity.class, new Intent());
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(ScannerActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(asked(asked).isEmpty());
	}

	/** the requests the server received since the given count, as "path imei" */
	private List<String> asked(int from) {
		return requests.subList(from, requests.size()).stream().map(r -> r.get("path") + " " + r.get("imei")).collect(Collectors.toList());
	}
}
