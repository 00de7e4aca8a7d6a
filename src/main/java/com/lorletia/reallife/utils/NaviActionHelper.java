/*
 * Starts the app's main screens from a stored context: InfoActivity with a URL and extras,
 * MoreActivity, ScannerActivity and HomeActivity. Each method builds an explicit intent and starts
 * it at once, so the context is the only state.
 */
package com.lorletia.reallife.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorletia.reallife.module.HomeActivity;
import com.lorletia.reallife.module.InfoActivity;
import com.lorletia.reallife.module.MoreActivity;
import com.lorletia.reallife.module.ScannerActivity;

public class NaviActionHelper {
	Context context;
	
	public NaviActionHelper(Context context){
		this.context = context;
	}
	
	/**
	 * 跳转到详细界面，InfoActivity
	 * @param url
	 * @param  type
	 */
	public void goToInfoActity(String url,int type){
		// Sends an int type and no "to" key, unlike goToAboutHelp.
		Bundle bundle = new Bundle();
		Intent intent= new Intent();
		intent.setClass(context, InfoActivity.class);
		bundle.putString("url", url);
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		context.startActivity(intent); 
	}
	
	/**
	 * 关于、帮助
	 */
	public void goToAboutHelp(String url){
		Intent mIntent = new Intent();
		mIntent.setClass(context, InfoActivity.class);
    	Bundle bundle = new Bundle();
    	// Sends to="more" and the URL but no type.
    	bundle.putString("to", "more");
    	bundle.putString("url", url);
    	mIntent.putExtras(bundle);
    	context.startActivity(mIntent);
	}
	
	/**
	 * 跳转到更多界面，MoreActivity
	 */
	public void goToMoreActivity(){
		Intent mIntent = new Intent();
    	mIntent.setClass(context, MoreActivity.class);
    	context.startActivity(mIntent);
	}
	
	/**
	 * 扫一扫
	 */
	public void goToSanner(){
		Intent sIntent = new Intent();
		sIntent.setClass(context, ScannerActivity.class);
		// Reorders an existing ScannerActivity to the front rather than creating another.
		sIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(sIntent);
	}
	
	/**
	 * 启动首页
	 */
	public void goToHome(){
		Intent intent = new Intent();
		intent.setClass(context, HomeActivity.class);
		// Reorders an existing HomeActivity to the front rather than creating another.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
}
