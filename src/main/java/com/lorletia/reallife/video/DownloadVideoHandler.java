/*
 * Reacts to download events on the UI side. Both failure paths show a toast and set isTrue to
 * false in the videoInfo preferences. Completion calls a page JavaScript function and, unless
 * isExit was set at construction, opens VideoActivity with the file path under the path extra.
 * Progress and size events are ignored here.
 */
package com.lorletia.reallife.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.VideoActivity;

public class DownloadVideoHandler extends BaseDownloadVideoHandler{
	private Context context;
	private boolean isExit;
	private WebView webView;
	public DownloadVideoHandler(Context context,boolean isExit,WebView webView) {
		super();
		this.context=context;
		this.isExit=isExit;
		this.webView = webView;
	}
	@Override
	protected void handleCreatedFail() {
		SharedPreferences sp=context.getSharedPreferences("videoInfo", Context.MODE_PRIVATE);
		Toast.makeText(context, context.getString(R.string.msg_sdcard_exception),Toast.LENGTH_SHORT).show();
		sp.edit().putBoolean("isTrue", false).commit();
	}
	@Override
	protected void handleDownloadProcess(int filesize,int downLoadFileSize) {

	}
	@Override
	protected void handleDownloadVisable(int filesize) {
	}
	@Override
	protected void handleDownloadFinish(String filepath) {
		// The JavaScript call runs even when isExit is true, so the page hears of completion
		// whether or not playback starts.
		webView.loadUrl("javascript:getProgressOk()");
		if(!isExit){
			Intent intent = new Intent();
			intent.setClass(context, VideoActivity.class);
			Bundle b = new Bundle();
			b.putString("path", filepath);
			intent.putExtras(b);
			context.startActivity(intent);
		}
	}
	@Override
	protected void handleMemoryUseup() {
		SharedPreferences sp=context.getSharedPreferences("videoInfo", Context.MODE_PRIVATE);
		Toast.makeText(context, context.getString(R.string.msg_sdcard_full),Toast.LENGTH_SHORT).show();
		sp.edit().putBoolean("isTrue", false).commit();
	}
}
