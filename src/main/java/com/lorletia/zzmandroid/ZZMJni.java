/*
 * Exposes a native routine that turns a byte range into a string.
 */
package com.lorletia.zzmandroid;

public class ZZMJni {
	static {
		// Runs once at class initialization, before any decode call.
		System.loadLibrary("decoder");
	}

	public native String decode(byte[] data, int offset, int length);
}
