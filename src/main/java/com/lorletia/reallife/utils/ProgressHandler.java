/*
 * Shows and hides one cancelable ProgressCircle loading dialog on progress_start and progress_stop
 * messages. The dialog is built once in the constructor, and both cases check isShowing, so
 * repeated starts or stops do not stack or fail.
 */
package com.lorletia.reallife.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorletia.core.client.android.R;

public class ProgressHandler extends Handler {

	private Context context;
	//显示滚动的加载框
	private ProgressCircle progressCircle;
	
	/**
	 * The Handler binds to the constructing thread's looper, so other threads can post start and
	 * stop messages to it.
	 */
	public ProgressHandler(Context context){
		this.context = context;
		progressCircle = new ProgressCircle(this.context, R.style.ProgressDialogStyle);
		progressCircle.setCancelable(true);
	}
	
	public void handleMessage(Message msg) {
		switch(msg.what){
		
		//开启加载框
		case R.id.progress_start:
			if(!progressCircle.isShowing()){
				progressCircle.show();
			}
			break;
		//停止加载框	
		case R.id.progress_stop:
			if(progressCircle.isShowing()){
				progressCircle.dismiss();
			}
			break;
		default:
			break;
		}
	}


}
