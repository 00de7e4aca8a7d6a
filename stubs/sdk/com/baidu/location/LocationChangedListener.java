package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's listener told that a location is wanted.
 */
public interface LocationChangedListener {
	public void onLocationChanged();
}
