/*
 * Turns the three pages of the guide screen with swipes dispatched to the activity. A left swipe
 * (negative dx) goes to the next page and a right swipe to the previous one. What happens past the
 * last page, or on the back key, depends on the "from" extra: from "start" the guide opens the
 * scanner and finishes, from "more" it only finishes. fling fakes a quick swipe as down, move and
 * up events 10 ms apart.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.LoadHelpActivity;
import com.lorletia.reallife.module.ScannerActivity;

import org.junit.Test;

/** J3: the guide's three pages, turned by flings. */
public class GuideTest extends AppHost {

	@Test
	public void flingsTurnThePagesThenOpenTheScanner() {
		LoadHelpActivity guide = guide("start");
		ViewFlipper pages = guide.findViewById(R.id.flipper);
		assertEquals(3, pages.getChildCount());
		// Two left flings move from page 0 to page 1, then to page 2.
		for (int page = 1; page < 3; page++) {
			fling(guide, -300);
			assertEquals(page, pages.getDisplayedChild());
		}
		// A right fling goes back to page 1, so the next left fling reaches the last page without
		// opening anything.
		fling(guide, 300);
		assertEquals(1, pages.getDisplayedChild());
		fling(guide, -300);
		assertNull(shadowOf(app).getNextStartedActivity());
		// A left fling on the last page leaves the guide; from "start" it opens the scanner and
		// finishes.
		fling(guide, -300);
		assertEquals(ScannerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void firstPageBackAndOpenedFromMore() {
		// the first page goes no further back; back from the start opens the scanner
		LoadHelpActivity guide = guide("start");
		// A right fling on page 0 stays on page 0 and does not finish the screen.
		fling(guide, 300);
		assertEquals(0, ((ViewFlipper) guide.findViewById(R.id.flipper)).getDisplayedChild());
		assertFalse(guide.isFinishing());
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ScannerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// opened from More: past the last page or back only closes it
		guide = guide("more");
		// From "more", three left flings pass the last page, and the screen only finishes.
		for (int i = 0; i < 3; i++)
			fling(guide, -300);
		assertTrue(guide.isFinishing());
		guide = guide("more");
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(guide.isFinishing());
		// The scanner started earlier was already taken at the check above, so null shows neither
		// "more" case started a screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private LoadHelpActivity guide(String from) {
		// The "from" extra decides where the guide goes when it ends.
		return start(LoadHelpActivity.class, new Intent().putExtra("from", from));
	}

	/** a finger moved quickly across the screen by dx pixels */
	private static void fling(Activity activity, int dx) {
		// For dx -300 the finger goes down at x 240, moves to 90 and lifts at -60, all at y 300
		// within 20 ms, which is fast enough to read as a fling.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 240 + dx / 2, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 240 + dx, 300, 0));
	}
}
