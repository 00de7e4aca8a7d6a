/*
 * Routes download messages by their what id to abstract callbacks, which subclasses implement and
 * which run on this handler's thread. The total size from the visible message is stored so later
 * progress messages can report it with the bytes received, so that message must arrive first.
 */
package com.lorletia.reallife.video;

import android.os.Handler;
import android.os.Message;

import com.lorletia.core.client.android.R;

public abstract class BaseDownloadVideoHandler extends Handler{
	private int filesize;
	private int downLoadFileSize;
	private String filepath;
	
	public BaseDownloadVideoHandler() {
		super();
	}
	@Override
	public void handleMessage(Message msg) {
		// msg.obj must hold an Integer for the two size ids and a String for the finish id, or the
		// cast throws.
		switch (msg.what) {    
		case R.id.handleDownloadVisable:
			filesize=(Integer)msg.obj;
			handleDownloadVisable(filesize);
			break; 
		case R.id.handleDownloadProcess:
			downLoadFileSize=(Integer)msg.obj;
			handleDownloadProcess(filesize,downLoadFileSize);
			break;
		case R.id.handleDownloadFinish:
			filepath=(String)msg.obj;
			handleDownloadFinish(filepath);
			break;
		case R.id.memoryuseup:
			handleMemoryUseup();
			break;
		case R.id.createdfail:
			handleCreatedFail();
			break;
		default: 
			break;  
		}
		super.handleMessage(msg);
	}
	protected abstract void handleCreatedFail();
	protected abstract void handleDownloadProcess(int filesize,int downLoadFileSize);
	protected abstract void handleDownloadVisable(int filesize);
	protected abstract void handleDownloadFinish(String filepath);
	protected abstract void handleMemoryUseup();
}
