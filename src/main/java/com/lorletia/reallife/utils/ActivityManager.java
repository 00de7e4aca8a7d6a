/*
 * Keeps a static registry of live activities keyed by their class name, so putActivity and
 * removeActivity track them and clearActivities finishes every registered one at once. Registering
 * a second instance of the same class replaces the first, so only the latest instance per class
 * gets finished.
 */
package com.lorletia.reallife.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public class ActivityManager {
	private static final String TAG = "Activitymanger";
	public static int MORE_ACTIVITY = 1;
	public static int SCAN_ACTIVITY = 2;
	public static int HOME_ACTIVITY = 3;
	public static int Current_ACTIVITY = 0;
	private static Hashtable<String, Activity> activityTable = new Hashtable<String, Activity>();

	public static void putActivity(Activity act) {
		activityTable.put(act.getClass().toString(), act);
		Log.d(TAG, "put " + act.getClass().toString());
	};

	public static void removeActivity(Activity act) {
		activityTable.remove(act.getClass().toString());
		Log.d(TAG, "remove " + act.getClass().toString());
	};

	public static void clearActivities(Context context) {

		Enumeration<String> e = activityTable.keys();
		while (e.hasMoreElements()) {
			String key = null;
			try {
				key = e.nextElement();
			} catch (NoSuchElementException ex) {
				Log.e(TAG, ex.toString());
				return;
			}
			// The table is not emptied here; entries stay until removeActivity is called for them.
			Activity act = activityTable.get(key);
			if (act != null)
				act.finish();
			Log.d(TAG, "finish " + key);
		}
	}

}
