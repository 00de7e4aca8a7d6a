/*
 * Tests the menu's exit item end to end. It fills two preference files, a temporary video file, a
 * media file, two static caches and two open screens, then clicks exit on one screen. It asserts
 * that everything was emptied, deleted, stopped or finished, and that the process asked to exit
 * with status 0. exitOf turns a System.exit call into a returned status by putting a
 * SecurityManager in place while the action runs.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;

import com.lorletia.reallife.module.DisplayPicture;
import com.lorletia.reallife.module.InfoActivity;
import com.lorletia.reallife.module.LocationService;
import com.lorletia.reallife.module.MoreActivity;
import com.lorletia.reallife.module.ScannerActivity;

import java.io.File;
import java.security.Permission;
import java.util.HashMap;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/** J18: the menu's exit clears the caches and temporary files, stops location, finishes the screens, exits. */
public class ExitTest extends AppHost {

	@Test
	public void menuExitClearsStopsFinishesThenExits() throws Throwable {
		// commit writes at once, so both values are stored before exit runs.
		app.getSharedPreferences("cache", Context.MODE_PRIVATE).edit().putString("home", "<root/>").commit();
		app.getSharedPreferences("videoInfo", Context.MODE_PRIVATE).edit().putString("v", "/v.mp4").commit();
		File temp = new File(Environment.getExternalStorageDirectory(), "RealLife/v.mp4");
		File media = new File(Environment.getExternalStorageDirectory(), "lorletia/clip.wav");
		// Parent folders are made first so createNewFile can succeed; the assert stops the test
		// early if either file could not be made.
		temp.getParentFile().mkdirs();
		media.getParentFile().mkdirs();
		assertTrue(temp.createNewFile() && media.createNewFile());
		ScannerActivity scanner = start(ScannerActivity.class, new Intent());
		MoreActivity more = start(MoreActivity.class, new Intent());
		InfoActivity.mediaCache = new HashMap<String, String>();
		InfoActivity.mediaCache.put("http://127.0.0.1:18080/clip.wav", media.getPath());
		// The entry maps to null, so afterwards only the map's emptiness is checked.
		DisplayPicture.imageCache = new HashMap<>();
		DisplayPicture.imageCache.put("http://127.0.0.1:18080/img/ad1.png", null);

		// exitOf returns the status passed to System.exit; if the click never reaches exit, exitOf
		// throws AssertionError instead.
		assertEquals(0, exitOf(() -> shadowOf(more).clickMenuItem(Menu.FIRST)));
		assertTrue(app.getSharedPreferences("cache", Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(app.getSharedPreferences("videoInfo", Context.MODE_PRIVATE).getAll().isEmpty());
		// The whole temporary folder must be gone, while for the media only the file itself is
		// checked.
		assertFalse(temp.getParentFile().exists() || media.exists());
		assertTrue(InfoActivity.mediaCache.isEmpty() && DisplayPicture.imageCache.isEmpty());
		// The stopped intent is resolved through the package manager, so the check holds whatever
		// form the intent took.
		Intent stop = shadowOf(app).getNextStoppedService();
		assertEquals(LocationService.class.getName(), app.getPackageManager().resolveService(stop, 0).serviceInfo.name);
		// The scanner, which was not clicked, must be finishing as well.
		assertTrue(scanner.isFinishing() && more.isFinishing());
	}

	/** Runs the action with System.exit stopped (surefire allows a SecurityManager); gives the status it asked for. */
	static int exitOf(ThrowingRunnable action) throws Throwable {
		SecurityManager old = System.getSecurityManager();
		// Every permission check is let through so the test runner keeps working; only checkExit
		// refuses.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status travels in the exception message and is parsed back in the catch
				// below.
				throw new SecurityException(String.valueOf(status));
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			return Integer.parseInt(e.getMessage());
		} finally {
			// The previous manager is put back in every case, including when the action throws
			// something other than SecurityException.
			System.setSecurityManager(old);
		}
		// Reached only when the action returns normally, meaning exit was never called.
		throw new AssertionError("no exit");
	}
}
