/*
 * Runs the app's startup update flow against the local backend. The version map held by
 * stubs.Servers is what the backend's update reply is built from. @Before makes it report a newer
 * verId and registers free storage, and @After writes the saved values back, because the map
 * outlives each test. launch() starts StartActivity and waits for either an update dialog or a
 * started activity. Exits are checked through ExitTest.exitOf, which the tests expect to report
 * status 0.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.LoadHelpActivity;
import com.lorletia.reallife.module.MoreActivity;
import com.lorletia.reallife.module.ScannerActivity;
import com.lorletia.reallife.module.StartActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** J2: the server's version reply decides the update; "yes" downloads the package and opens the installer. */
public class UpdateTest extends AppHost {
	/**
	 * version is the live map the backend reads; saved is a copy taken before any test changes it.
	 */
	private Map<String, String> version, saved;

	@Before
	public void keepVersion() {
		version = stubs.Servers.kept("version");
		saved = new HashMap<String, String>(version);
		version.put("verId", "2"); // newer than the manifest's versionCode 1
		// Total, free and available blocks are all 1000.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000); // free space
	}

	@After
	public void restoreVersion() {
		// Clearing and refilling keeps the same map object, which is the one the backend reads,
		// instead of swapping in a new one.
		version.clear();
		version.putAll(saved);
	}

	@Test
	public void yesDownloadsThePackageAndOpensTheInstaller() throws Throwable {
		version.put("force", "1");
		AlertDialog dialog = launch();
		assertEquals("发现新版本", shadowOf(dialog).getTitle());
		assertEquals(version.get("info"), shadowOf(dialog).getMessage());
		File apk = new File(Environment.getExternalStorageDirectory(), "RealLife.apk");
		// waitFor(() -> false) never succeeds, so the wait is expected to be cut short by the exit
		// that exitOf catches.
		assertEquals(0, ExitTest.exitOf(() -> {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> false);
		}));
		// The saved package must match byte for byte the file the backend serves from stubs/data.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// The installer is an ACTION_VIEW intent on the file's Uri with the package-archive MIME
		// type.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void updateDecision() throws Throwable {
		// newer and forced: "no" quits
		version.put("force", "0");
		AlertDialog forced = launch();
		assertEquals(version.get("info"), shadowOf(forced).getMessage());
		assertEquals(0, ExitTest.exitOf(() -> {
			forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Runs the work posted to the main looper, so the exit happens inside the lambda.
			ShadowLooper.idleMainLooper();
		}));
		// back on it quits as well
		AlertDialog backed = launch();
		// The back key is sent to the dialog itself, not to the activity.
		assertEquals(0, ExitTest.exitOf(() -> backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
		// the download fails: its message, then on to the app
		version.put("url", "missing.apk");
		launch().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "下载失败，请稍后再试".equals(message()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the failure message is dismissed, LoadHelpActivity is the next start.
		assertEquals(LoadHelpActivity.class.getName(), nextStarted().getComponent().getClassName());
		// the reply cannot be read: on to the app without a dialog
		version.put("verId", "x");
		assertNull(launch());
		// newer and optional: "no" goes on; no version check again that day
		version.put("verId", "2");
		version.put("force", "1");
		launch().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(ScannerActivity.class.getName(), nextStarted().getComponent().getClassName());
		List<Map<String, String>> requests = stubs.Servers.kept("requests");
		// Marks where earlier requests end, so only the requests from the next launch are checked.
		int asked = requests.size();
		assertNull(launch());
		// None of those requests may have the path update.
		assertFalse(requests.subList(asked, requests.size()).stream().anyMatch(r -> "update".equals(r.get("path"))));
	}

	@Test
	public void moreUpdateCheckToasts() throws Exception {
		MoreActivity more = start(MoreActivity.class, new Intent());
		// verId 1 equals the manifest's versionCode, so the check reports the app as up to date.
		version.put("verId", "1");
		more.findViewById(R.id.item_update).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		version.put("verId", "x");
		more.findViewById(R.id.item_update).performClick();
		waitFor(() -> "获取版本信息失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Launches the app; gives the update dialog it shows, or null when it goes on without one. */
	private AlertDialog launch() throws Exception {
		// Clears the last dialog, so one left from an earlier launch is not taken as this
		// launch's.
		ShadowDialog.reset();
		start(StartActivity.class, new Intent());
		// The condition pops a started intent, so nextStarted() afterwards sees only later starts.
		waitFor(() -> ShadowDialog.getLatestDialog() != null || shadowOf(app).getNextStartedActivity() != null);
		// Null when the launch started an activity without showing any dialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static CharSequence message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog is showing or the latest one is not an AlertDialog.
		return dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : null;
	}
}
