/*
 * Runs Android location (the network and GPS providers) and the Baidu LocationClient side by side.
 * Each fix is stored as longitude and latitude strings in the "UserInfo" shared preferences. When
 * a source's callback fires, it stops the other sources before it stores its fix. The listener
 * fields and bdClient are the shared state: each Stop method checks them for null and then clears
 * them, so stopping twice does nothing. Baidu replies arrive as JSON text in BaiduReceiver, and
 * failed replies are re-requested through getBaiduData up to a fixed count.
 */
package com.lorletia.reallife.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类用于同时调用android定位（GPS和基站）和百度定位，
 * 任一方式先得到位置后停掉其他定位，并将经纬度存入手机。
 * <br>
 * <br>
 * 注：百度定位在连接不上或网络错误时会返回InternetException，
 * 此时重新请求百度定位。
 * <br>
 * <br>
 * @see LocationListener 
 * @see LocationChangedListener
 * @see ReceiveListener
 */
public class FuseLocation {
	
	private static final String TAG = "FuseLocation";
	
	/**
	 * The value is in milliseconds, 60*1000*10 = 600000, and is used by both the network provider
	 * and setTimeSpan.
	 */
	private static final int INTERVAL = 60*1000*10;//10分钟
	
	Context callerContext;
	
	//Android Location
	LocationManager androidManager;
	LocationListener adNetworkListener;
	LocationListener adGpsListener;
	
	//Baidu Location
	LocationClient bdClient;
	/**
	 * Counts consecutive Baidu requests made by getBaiduData; it goes from 0 to 5 and is reset on
	 * the call that finds it at 5.
	 */
	int bdconunt;
	
	public FuseLocation(Context context){
		callerContext = context;
		
		//Android Location
		androidManager = null;
		adNetworkListener = null;
		adGpsListener = null;
		
		//Baidu Location
		bdClient = null;
		bdconunt = 0;
		
	}
	/**
	 * 设置监听器并开启两种方式的定位
	 */
	public void getFuseLocation(){
		BeginAndroidLocation();
		BeginBaiduLocation();
	}
	
	/**
	 * 关闭所有定位监听器
	 */
	public void quitFuseLocation(){
		StopAndroidGps();
		StopAndroidNetwork();
		StopBaiduNetwork();
		// This must come after the Stop calls, because the Android Stop methods only remove
		// listeners while androidManager is non-null.
		androidManager = null;
	}
	
	private void StopAndroidNetwork() {
		if(androidManager != null && adNetworkListener != null){
			androidManager.removeUpdates(adNetworkListener);
			adNetworkListener = null;
		}
	}
	
	private void StopAndroidGps(){
		if(androidManager != null && adGpsListener != null){
			androidManager.removeUpdates(adGpsListener);
			adGpsListener = null;
		}
	}

	private void BeginAndroidLocation() {
		androidManager = (LocationManager)callerContext.getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) returns only enabled providers, so a listener is created only for
		// network or GPS when that provider is on.
		List<String> proList = androidManager.getProviders(true);
		for(String provider : proList){
			if(LocationManager.NETWORK_PROVIDER.equals(provider)){
				adNetworkListener = new LocationListener(){

					public void onStatusChanged(String provider, int status,
												Bundle extras) {}

					public void onProviderEnabled(String provider) {}

					public void onProviderDisabled(String provider) {}

					// The network listener stops GPS and Baidu but stays registered itself, so
					// later network fixes keep overwriting the stored values.
					public void onLocationChanged(Location location) {
						//停掉其他定位，并将数据存入手机
						StopAndroidGps();
						StopBaiduNetwork();
						setData(location.getLongitude() + "", location.getLatitude() + "");
					}
				};
				androidManager.requestLocationUpdates(
						provider, 
						INTERVAL, 
						100, 
						adNetworkListener);
			}else if(LocationManager.GPS_PROVIDER.equals(provider)){
				adGpsListener = new LocationListener(){

					public void onStatusChanged(String provider, int status,
												Bundle extras) {}

					public void onProviderEnabled(String provider) {}

					public void onProviderDisabled(String provider) {}

					public void onLocationChanged(Location location) {
						//停掉其他定位，并将数据存入手机
						StopAndroidNetwork();
						StopBaiduNetwork();
						setData(location.getLongitude() + "", location.getLatitude() + "");
					}
				};
				// GPS uses a minimum time of 1000 ms between updates instead of INTERVAL, with the
				// same 100 metre minimum distance.
				androidManager.requestLocationUpdates(
						provider, 
						1000, 
						100, 
						adGpsListener);
				androidManager.getLastKnownLocation(provider);
			}
		}
	}
	
	private void StopBaiduNetwork(){
		if(bdClient != null){
			bdClient.stop();
			bdClient.removeLocationChangedLiteners();
			bdClient.removeReceiveListeners();
			bdClient=null;
		}
	}
	private void BeginBaiduLocation() {
		bdClient = new LocationClient(callerContext);
		// Satellite fixes come only from the Android GPS listener, because GPS is turned off on
		// the Baidu client.
		bdClient.closeGPS();
		bdClient.setCoorType("gcj02");//设置为国测局坐标系
		bdClient.setTimeSpan(INTERVAL);
		bdClient.addLocationChangedlistener(new BaiduListener());
		bdClient.addRecerveListener(new BaiduReceiver());//解析百度服务器返回数据
		bdClient.start();
	}
	//请求百度定位数据，连续请求5次后计数清零且本次不再请求
	private void getBaiduData(){
		// Trace starting from 0: five calls each request a location, which brings the count to 5.
		// The sixth call sends nothing and resets the count to 0, so the seventh requests again.
		if(bdconunt < 5){
			bdClient.getLocation();
			bdconunt ++;
		}else{
			bdconunt = 0;
		}
	}
	private void setData(String longitude, String latitude){
		SharedPreferences.Editor editor = callerContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
		editor.putString("latitude", latitude);
		editor.putString("longitude", longitude);
		editor.commit();
	}
	
	private class BaiduListener implements LocationChangedListener{
		/**
		 * This only asks the client for data; the fix itself arrives later in
		 * BaiduReceiver.onReceive.
		 */
		public void onLocationChanged() {
			getBaiduData();
		}
	}
	private class BaiduReceiver implements ReceiveListener{
		public void onReceive(String result) {
			if(result.equals("InternetException")){
				getBaiduData();
				return;
			}
			
			try {
				JSONObject obj = new JSONObject(result);
				// The reply nests JSON inside strings. The "result" string holds an object with
				// "error", and the "content" string holds an object whose "point" holds x and y.
				JSONObject objin = new JSONObject(obj.getString("result"));
				String error = objin.getString("error");
				// Only the error value "161" stores a point. Any other value is dropped without a
				// retry and leaves the Android listeners running.
				if(error.equals("161")){
					StopAndroidNetwork();
					StopAndroidGps();
					//得到内容数据，并获取内容里的点位置
					JSONObject con = new JSONObject(obj.getString("content"));
					JSONObject point = new JSONObject(con.getString("point"));
					// x is passed as longitude and y as latitude, which matches setData's
					// parameter order.
					setData(point.getString("x"), point.getString("y"));
				}
			} catch (JSONException e) {
				// Malformed JSON or an absent key ends up here and is re-requested, within the
				// five-request limit.
				Log.e(TAG,e.toString() + "Now retry!");
				getBaiduData();
			}
			
		}
	}

}
