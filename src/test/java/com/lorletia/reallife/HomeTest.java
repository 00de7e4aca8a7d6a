/*
 * Tests the home screen against the local server and against the files it caches under external
 * storage. visit rebuilds the screen. When fetching, it waits until the server was asked, both
 * banner images and the grid config are written, the update flag is cleared and the grid has an
 * adapter. served counts logged requests, showing whether a visit used the network or the cache.
 * touch replays finger paths on the banner, the window and the pull view. shown keeps the last
 * controller so it can be destroyed.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.frame.RefreshableView;
import com.lorletia.reallife.module.HomeActivity;
import com.lorletia.reallife.module.InfoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J7: the home screen, from the backend stand-in or from its cache files. */
public class HomeTest extends AppHost {
	static final String URL = "http://127.0.0.1:18080/";
	/**
	 * The controller of the screen opened last; visit destroys it before building another, and
	 * each test destroys it at the end.
	 */
	ActivityController<HomeActivity> shown;

	@Test
	public void homeShowsTheServerPageAndOpensItsPages() throws Exception {
		// Counted before the first visit, so the check after the second visit proves that visit
		// made no request.
		int asked = served("home");
		HomeActivity home = visit(true);
		GridView grid = home.findViewById(R.id.gridview);
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("示例电水壶", ((TextView) cell.findViewById(R.id.tv_photoname_photolist_item)).getText().toString());
		// A view built for item 0 is passed back for item 2 and must be rebound to item 2's name.
		View recycled = grid.getAdapter().getView(2, grid.getAdapter().getView(0, null, grid), grid);
		assertEquals("示例酸奶", ((TextView) recycled.findViewById(R.id.tv_photoname_photolist_item)).getText().toString());
		assertEquals("2", ((TextView) ((ViewGroup) home.findViewById(R.id.layout_image_index)).getChildAt(1)).getText().toString());
		// Clicking grid item 1 must start a page with that product's address and the default info
		// type.
		grid.performItemClick(cell, 1, 1);
		Intent page = nextStarted();
		assertEquals(URL + "product?code=6901234567892", page.getStringExtra("url"));
		assertEquals(R.id.info_type_default, page.getIntExtra("type", 0));

		// the next visit shows the cached page: banners turn every 3 s, a fling moves them, a tap opens them
		home = visit(false);
		// asked + 1 is the first visit's single fetch; the cached visit added none.
		assertEquals(asked + 1, served("home"));
		View banner = home.findViewById(R.id.image_advertise);
		ViewGroup dots = home.findViewById(R.id.layout_image_index);
		// Dot 1, then dot 0 again, shows the two banners turning forward and wrapping around.
		waitFor(() -> selected(dots) == 1);
		waitFor(() -> selected(dots) == 0);
		// One point yields down and up at the same spot, a tap on the current banner.
		touch(banner, 50, 50);
		assertEquals(URL + "company?orgid=00000001", nextStarted().getStringExtra("url"));
		// Down at x 250, a move to 175 and up at 100 is a leftward fling that moves to banner 2,
		// whose tap opens the second company.
		touch(banner, 250, 50, 175, 50, 100, 50);
		ShadowLooper.idleMainLooper();
		assertEquals(1, selected(dots));
		touch(banner, 50, 50);
		assertEquals(URL + "company?orgid=00000002", nextStarted().getStringExtra("url"));
		// through the window: a tap on the title bar opens nothing, one on the banner opens its page once
		View window = home.getWindow().getDecorView();
		// y 20 on the decor view lands on the title bar; the banner is then tapped at its
		// on-screen centre.
		touch(window, 50, 20);
		Rect r = new Rect();
		banner.getGlobalVisibleRect(r);
		touch(window, r.centerX(), r.centerY());
		ShadowLooper.idleMainLooper();
		assertEquals(URL + "company?orgid=00000002", nextStarted().getStringExtra("url"));
		// Nothing further was started, so the window taps opened exactly one page.
		assertNull(shadowOf(app).getNextStartedActivity());
		shown.destroy();
	}

	@Test
	public void cacheIsUsedOnlyWhenWholeAndUnchanged() throws Exception {
		visit(true);
		File cache = new File(Environment.getExternalStorageDirectory(), "reallife");
		int asked = served("home");
		visit(false);
		// Right after a full fetch, a visit from cache must not ask the server.
		assertEquals("whole cache", asked, served("home"));
		SharedPreferences user = app.getSharedPreferences("UserInfo", 0);
		// With the update flag and a new version, the next visit fetches and records 3 as the old
		// version.
		user.edit().putBoolean("isUpdate", true).putInt("newVersionID", 3).commit();
		visit(true);
		assertEquals(3, user.getInt("oldVersionID", 0));
		for (File f : new File(cache, "adv").listFiles())
			f.delete();
		visit(true);
		new File(cache, "items/items.config").delete();
		visit(true);
		// asked + 3 means one fetch each for the changed version, the deleted banner images and
		// the deleted grid config.
		assertEquals("changed, no banner image, no grid", asked + 3, served("home"));
		shown.destroy();
	}

	@Test
	public void pullReloadsAndFailureShowsTheErrorPage() throws Exception {
		RefreshableView pull = visit(true).findViewById(R.id.refresh_root);
		int asked = served("home");
		pull(pull);
		waitFor(() -> served("home") == asked + 1 && !pull.isRefreshing());
		File data = new File("stubs/data/home.txt"), aside = new File("target/home.txt");
		// Moving the data file aside makes the server fail; the finally block moves it back.
		assertTrue(data.renameTo(aside)); // the server fails
		try {
			pull(pull);
			waitFor(() -> served("home") == asked + 2 && !pull.isRefreshing());
			// A failed pull leaves the screen open.
			assertFalse(shown.get().isFinishing());
			// With the update flag set and the server failing, a new home screen opens the error
			// page in InfoActivity and finishes.
			app.getSharedPreferences("UserInfo", 0).edit().putBoolean("isUpdate", true).commit();
			HomeActivity failed = start(HomeActivity.class, new Intent());
			Intent error = nextStarted();
			assertEquals(InfoActivity.class.getName(), error.getComponent().getClassName());
			assertEquals("file:///android_asset/error.html", error.getStringExtra("url"));
			assertTrue(failed.isFinishing());
		} finally {
			aside.renameTo(data);
			shown.destroy();
		}
	}

	/** opens the home screen; with fetch, waits until the server's reply is shown and cached */
	private HomeActivity visit(boolean fetch) throws Exception {
		if (shown != null)
			shown.destroy();
		// Counted before building, so the wait can see this visit's own request.
		int asked = served("home");
		shown = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
		File cache = new File(Environment.getExternalStorageDirectory(), "reallife");
		SharedPreferences user = app.getSharedPreferences("UserInfo", 0);
		GridView grid = shown.get().findViewById(R.id.gridview);
		if (fetch)
			waitFor(() -> served("home") > asked && new File(cache, "adv/ad1.png").isFile() && new File(cache, "adv/ad2.png").isFile()
					&& new File(cache, "items/items.config").isFile() && !user.getBoolean("isUpdate", false) && grid.getAdapter() != null);
		// Without fetching, the adapter must already be set from the cache when setup returns;
		// either way the grid holds four items.
		assertEquals(4, grid.getAdapter().getCount());
		return shown.get();
	}

	/** the user scrolls the page to its top and pulls it down */
	private static void pull(RefreshableView v) {
		// The second child is scrolled to its top first, so the drag starts from the top of the
		// page.
		v.getChildAt(1).scrollTo(0, 0);
		// Four points give down at y 10, moves to 300 and 600, and up at 600.
		touch(v, 100, 10, 100, 300, 100, 600, 100, 600);
	}

	/** the dot shown as selected */
	private static int selected(ViewGroup dots) {
		// A dot counts as selected when its background was made from the selected drawable; -1
		// when no dot matches.
		for (int i = 0; i < dots.getChildCount(); i++)
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.index_selecor_corner_round)
				return i;
		return -1;
	}

	/** a finger down on the first point, moved through the others, lifted on the last */
	private static void touch(View v, float... xy) {
		long t = SystemClock.uptimeMillis();
		// n points give n-1 as the last event index, but at least 1, so one point still gives a
		// down and an up.
		int last = Math.max(xy.length / 2 - 1, 1);
		for (int i = 0; i <= last; i++) {
			// p is clamped so a one-point touch lifts at its only point.
			int p = Math.min(2 * i, xy.length - 2);
			// Events share down time t and are 20 ms apart.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[p], xy[p + 1], 0));
		}
	}

	/** how many requests of a path the backend stand-in received */
	static int served(String path) {
		int n = 0;
		// Iterates a copy of the kept request list, counting the requests whose "path" entry
		// equals the given path.
		for (Map<String, String> r : new ArrayList<Map<String, String>>(stubs.Servers.<List<Map<String, String>>>kept("requests")))
			if (path.equals(r.get("path")))
				n++;
		return n;
	}
}
