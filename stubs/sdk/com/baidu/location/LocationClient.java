package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu location SDK's client: start() tells the LocationChangedListeners a
 * location is wanted, getLocation() answers each ReceiveListener with the SDK's JSON built from
 * the device's last known network location (error 161), or error 167 when there is none. Both
 * answer on the main thread, as the SDK does; stop() and the remove calls end it.
 */
public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationChangedListener> changedListeners = new ArrayList<LocationChangedListener>();
	private final List<ReceiveListener> receiveListeners = new ArrayList<ReceiveListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	// this stand-in locates by network only, answers once per request and keeps the
	// coordinates as the device gives them
	public void closeGPS() {
	}

	public void setCoorType(String type) {
	}

	public void setTimeSpan(int span) {
	}

	public void addLocationChangedlistener(LocationChangedListener listener) {
		changedListeners.add(listener);
	}

	public void addRecerveListener(ReceiveListener listener) {
		receiveListeners.add(listener);
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			public void run() {
				for (LocationChangedListener listener : new ArrayList<LocationChangedListener>(changedListeners)) {
					if (started) listener.onLocationChanged();
				}
			}
		});
	}

	public void getLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		final String result = location == null ? "{\"result\":{\"error\":\"167\"}}"
				: "{\"result\":{\"error\":\"161\"},\"content\":{\"point\":{\"x\":\"" + location.getLongitude()
						+ "\",\"y\":\"" + location.getLatitude() + "\"}}}";
		handler.post(new Runnable() {
			public void run() {
				for (ReceiveListener listener : new ArrayList<ReceiveListener>(receiveListeners)) {
					if (started) listener.onReceive(result);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	public void removeLocationChangedLiteners() {
		changedListeners.clear();
	}

	public void removeReceiveListeners() {
		receiveListeners.clear();
	}
}
