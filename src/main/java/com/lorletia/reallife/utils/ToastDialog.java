/*
 * Shows a string as a short Android toast.
 */
package com.lorletia.reallife.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastDialog {
	
	public static void showToastDialog(Context activity,String str){
		Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
	}

}
