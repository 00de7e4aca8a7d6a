package com.lorletia.reallife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the tests: the stand-in servers run, the manifest's permissions are granted and external
 * storage is mounted, as on a phone. The app's own threads are waited for with waitFor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	public static final String IMEI = "860000000000001";
	protected Application app;

	@Before
	public void setUpPhone() throws Exception {
		stubs.Servers.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	/** Runs the main looper until the condition holds (the app's threads post to it), at most 10 s. */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			T result = condition.call();
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The next activity the app starts, waiting for it. */
	protected Intent nextStarted() throws Exception {
		return waitFor(() -> shadowOf(app).getNextStartedActivity());
	}

	/** Starts the activity an intent names, as the system would. */
	protected static <A extends Activity> A start(Class<A> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
