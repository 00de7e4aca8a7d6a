/*
 * Checks Wi-Fi first, then mobile data, and records how requests should reach the network in
 * static fields shared across the app. These fields change only when isNetworkAvailable runs, so
 * readers see the result of the last check.
 */
package com.lorletia.reallife.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.widget.Toast;

import com.lorletia.core.client.android.R;

import org.apache.http.HttpHost;

public class NetworkState {

	public static String TAG = "NetworkState";
	
	/**
	 * Set to Unknow only on the Wi-Fi path; the mobile path leaves it unchanged.
	 */
	public static APNType apnType;
	
	public static HttpHost proxy;
	
	public enum APNType{
		CMWAP,
		CMNET,
		CTWAP,
		Unknow;
	}

	/**
	 * 判断网络连接是否畅通
	 * @param context
	 * @return true: 可用 false:不可用
	 */
	public static boolean isNetworkAvailable(Context context){
		
		boolean available = false;
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo apninfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Example: Wi-Fi off, mobile connected and a default proxy host on port 80 sets proxy to
		// that host:80 and returns true.
		if(info == null || !info.isConnected()){
			//没有连上wifi
	    	if(apninfo == null || !apninfo.isConnected()){
	    		// The no-network toast is shown here, so callers need not show their own.
	    		Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show();
	    		available = false;
	    	}else{
    			// Legacy Proxy API; a null host means no carrier proxy, so requests go direct.
    			String proxyHost = Proxy.getDefaultHost();
    			int port = Proxy.getDefaultPort();
	    		if(proxyHost != null){
	    			//说明是wap接入方式
	    			proxy = new HttpHost(proxyHost, port);
	    		}else{
	    			//net接入方式
	    			proxy = null;
	    		}
	    		available = true;
	    	}
	    }else{
	    	apnType = APNType.Unknow;
	    	proxy = null;
    		available = true;
	    }
		return available;
	}
	
}
