/*
 * Runs a FuseLocation for as long as the service lives. It is created in onCreate, getFuseLocation
 * is called on every start request, and quitFuseLocation is called in onDestroy.
 */
package com.lorletia.reallife.module;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorletia.reallife.utils.FuseLocation;

public class LocationService extends Service{
	private FuseLocation location = null;  
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	/*
	 * 创建服务
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		location = new FuseLocation(LocationService.this);
	}

	/*
	 * 开始工作
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		location.getFuseLocation();

	}

	/*
	 * 程序退出
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		location.quitFuseLocation();
	} 
}
