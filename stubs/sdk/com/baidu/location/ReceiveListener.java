package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's listener that receives the location answer (JSON).
 */
public interface ReceiveListener {
	public void onReceive(String result);
}
