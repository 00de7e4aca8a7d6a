/*
 * Walks through the app's screens as a user would see them after tapping the launcher icon, and
 * asserts nothing. It starts stubs.Servers, sets the environment up like a phone, then builds
 * StartActivity from a launcher intent. After each screen it waits for the next activity the app
 * starts and builds that one, for up to ten screens. For every screen, collect gathers the visible
 * texts of the title bar and the whole window, which are printed, and save draws the window into a
 * PNG under target/screens.
 */
package com.lorletia.reallife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.StartActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (the host's part, not a test): starts the stand-in servers, launches StartActivity as the
 * launcher icon does, then builds each activity the app starts, in turn, as the activity manager would.
 * Each screen's name, title and texts are printed and its picture saved under target/screens/.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		stubs.Servers.start();
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, so permission checks in the app pass as
		// on an installed phone.
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		// Mounted external storage and a device id are set because the app reads both.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(AppHost.IMEI);
		File dir = new File("target/screens");
		dir.mkdirs();

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, StartActivity.class);
		// Stops when no next activity was started, or after ten screens, so a screen that keeps
		// restarting cannot loop forever.
		for (int n = 1; intent != null && n <= 10; n++) {
			// The class is taken from the intent's component, because each intent the app starts
			// names its target class.
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			// Runs what the new activity posted to the main looper during setup, so the texts and
			// picture show its first drawn state.
			ShadowLooper.idleMainLooper();
			View root = activity.getWindow().getDecorView();
			StringBuilder title = new StringBuilder(), texts = new StringBuilder();
			// A screen without a titlebar view has an empty title part in the printed line.
			View bar = root.findViewById(R.id.titlebar);
			if (bar != null)
				collect(bar, title);
			collect(root, texts);
			System.out.println("screen " + n + ": " + activity.getClass().getSimpleName() + " title:" + title
					+ " texts:" + texts);
			save(root, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
			intent = null;
			// At most 100 rounds of 50 ms, about five seconds; idling the looper lets delayed
			// posts such as a splash timer fire.
			for (int i = 0; i < 100 && intent == null; i++) { // the app's own timers start the next screen
				ShadowLooper.idleMainLooper();
				intent = shadowOf(app).getNextStartedActivity();
				if (intent == null)
					Thread.sleep(50);
			}
		}
	}

	private static void collect(View v, StringBuilder out) {
		// An invisible view skips its whole subtree, so hidden texts are not reported.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Newlines become spaces so each screen prints on one line, and empty TextViews are left
		// out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(" [").append(((TextView) v).getText().toString().replace("\n", " ")).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	private static void save(View root, File file) throws Exception {
		// A window that was never laid out has zero size, so 320x480 is used instead; a zero-sized
		// bitmap could not be created.
		int w = root.getWidth() > 0 ? root.getWidth() : 320, h = root.getHeight() > 0 ? root.getHeight() : 480;
		// Measuring and laying out at exactly the bitmap size makes draw fill the whole picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
