/*
 * Reports the device model, read once from Build.MODEL when the class loads, and two capability
 * flags for the camera and orientation.
 */
package com.lorletia.reallife.utils;

import android.os.Build;

/**
 * 设备的一些属性信息
 *
 */
public class PhoneModel {

	private static String model = Build.MODEL;
	
	public String getModel(){
		return model;
	}
	
	/** 
	 * 是否使用自动对焦，HTC Bee不使用
	 * @return
	 */
	public static boolean isCanAutoFocus(){
		// Case-insensitive exact match; every other model returns true.
		if(model.equalsIgnoreCase("HTC Bee")){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 手机是否可旋转，始终为true
	 * @return
	 */
	public static boolean isCanRotation(){
		return true;
	}
	
}
