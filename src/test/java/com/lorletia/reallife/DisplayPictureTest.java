/*
 * Drives the picture screen under Robolectric in two cases. Given three picture URLs, the gallery
 * reports the largest int as its count so it can keep scrolling, and each step right of the start
 * shows the matching index text and bitmap size, wrapping back to the first picture after the
 * third. Given one local file path, the gallery has a single item, a two-finger spread widens the
 * selected view past 480, and pinching back returns it to 480. Each check first waits for the
 * gallery to have a selected view.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.DisplayPicture;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class DisplayPictureTest extends AppHost {

	/** J14: the pictures of the URLs loop in the gallery with their index; a missing one shows the no-photo picture */
	@Test
	public void showsPicturesInLoopingGallery() throws Exception {
		// Base for the three pictures; the third, none.png, is expected to show the no-photo
		// drawable instead.
		String img = "http://127.0.0.1:18080/img/";
		// setup() runs create, start and resume, so the screen is resumed before the gallery is
		// looked up.
		ActivityController<DisplayPicture> screen = Robolectric.buildActivity(DisplayPicture.class, new Intent(app, DisplayPicture.class)
				.putStringArrayListExtra("items", new ArrayList<String>(Arrays.asList(img + "ad1.png", img + "item1.png", img + "none.png")))).setup();
		DisplayPicture a = screen.get();
		Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
		TextView index = (TextView) a.findViewById(R.id.title_index);
		waitFor(() -> gallery.getSelectedView() != null);
		// The largest int as count lets the gallery scroll on almost without end; the loop below
		// shows positions mapping back onto the three pictures.
		assertEquals(Integer.MAX_VALUE, gallery.getAdapter().getCount());
		// The no-photo size is decoded from the same resource, so the expectation follows that
		// drawable's real size.
		Bitmap none = BitmapFactory.decodeResource(a.getResources(), R.drawable.no_photo);
		// One entry per step right of the start, as "index/total widthxheight"; the fourth step
		// (first+3) wraps to picture 1 again.
		String[] shown = { "1/3 160x64", "2/3 48x48", "3/3 " + none.getWidth() + "x" + none.getHeight(), "1/3 160x64" };
		// The starting position need not be zero, so each selection is taken relative to it.
		int first = gallery.getSelectedItemPosition();
		for (int i = 0; i < shown.length; i++) {
			gallery.setSelection(first + i);
			// Waits again after each selection, since the new view may not be in place yet.
			waitFor(() -> gallery.getSelectedView() != null);
			// The selected view must be an ImageView holding a BitmapDrawable, or the casts fail
			// the test.
			Bitmap b = ((BitmapDrawable) ((ImageView) gallery.getSelectedView()).getDrawable()).getBitmap();
			assertEquals(shown[i], index.getText() + " " + b.getWidth() + "x" + b.getHeight());
		}
		// back on the screen after the pictures came: no progress circle
		screen.pause().resume();
		// Idling the main looper runs posted work before the latest dialog, the progress circle,
		// is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** a local picture (an attachment) is shown alone; spreading two fingers enlarges it, pinching shrinks it back */
	@Test
	public void localPictureZoomsWithTwoFingers() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "photo.png");
		// The file is copied into external storage so the screen reads it by path, the way an
		// attachment is read.
		Files.copy(new File("stubs/data/img/ad1.png").toPath(), f.toPath());
		DisplayPicture a = start(DisplayPicture.class, new Intent(app, DisplayPicture.class).putExtra("path", f.getPath()));
		Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
		waitFor(() -> gallery.getSelectedView() != null);
		assertEquals("1/1", ((TextView) a.findViewById(R.id.title_index)).getText().toString());
		assertEquals(1, gallery.getAdapter().getCount());
		// The first finger goes down alone, then the second joins with pointer index 1 packed into
		// the action bits; both start 100 px apart.
		touch(gallery, MotionEvent.ACTION_DOWN, 100);
		touch(gallery, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
		// At 300 px apart the view must be wider than 480; back at 100 px it must be exactly 480
		// again.
		touch(gallery, MotionEvent.ACTION_MOVE, 300);
		assertTrue(gallery.getSelectedView().getLayoutParams().width > 480);
		touch(gallery, MotionEvent.ACTION_MOVE, 100);
		assertEquals(480, gallery.getSelectedView().getLayoutParams().width);
	}

	/** a touch of two fingers, spread apart along x */
	private static void touch(Gallery g, int action, float spread) {
		// Pointer 0 keeps id 0 at x 0 and pointer 1 gets id 1 at x = spread, so spread is also the
		// distance between the fingers.
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pp[1].id = 1;
		pc[1].x = spread;
		// ACTION_DOWN carries only the first pointer (count 1), every other action carries both;
		// the trailing arguments are meta and button state 0, x and y precision 1, then device,
		// edge flags, source and flags 0.
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 1 : 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
