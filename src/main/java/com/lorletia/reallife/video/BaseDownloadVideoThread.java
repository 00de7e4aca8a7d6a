/*
 * Downloads a URL on a background thread into a timestamped temp file in a RealLife folder on
 * external storage, reporting each stage to the given handler as messages. It first checks that
 * storage is mounted and has enough free space, then streams the body in 1 KB chunks and posts the
 * running byte count after every chunk. On success it posts the file path and, when caching is
 * requested, stores the URL-to-path entry in the videoInfo preferences. Any exception posts the
 * failure id instead.
 */
package com.lorletia.reallife.video;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.lorletia.core.client.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class BaseDownloadVideoThread extends Thread{
	private static final String TAG = "CommonDownloadThread";  
	private Handler handler;   
	private String url;  
	private int filesize; 
	private Context activity;
	private boolean iscache;
	public BaseDownloadVideoThread(Context activity,String url,int filesize,BaseDownloadVideoHandler downloadHandler,boolean iscache){   
		this.activity=activity;
		this.url=url;
		this.filesize=filesize;
		this.handler=downloadHandler;
		this.iscache = iscache;
	}    
	@Override  
	public void run() {
		FileOutputStream tempOut=null;    
		InputStream input=null; 
		try{
			File tempApkFile=null;
			File path= Environment.getExternalStorageDirectory();
			String tempApkFilePath=path+"/RealLife"; 
			if(path!=null&&Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				tempApkFile=new File(tempApkFilePath); 
				// Too little free space and unmounted storage both send the same memory-use-up id
				// and end the thread before any network work.
				if(isMemoryAvailable(Environment.getExternalStorageDirectory())){
					tempApkFile.mkdir();
				}else{//内存不可用
					Message msg=new Message();
					msg.what=R.id.memoryuseup;
					handler.sendMessage(msg);
					return;
				}
			}else{
				Message msg=new Message();
				msg.what=R.id.memoryuseup;
				handler.sendMessage(msg);
				return;
			}  
			URL apkUrl=new URL(url);
			HttpURLConnection conn=(HttpURLConnection)apkUrl.openConnection();
			conn.setReadTimeout(5*1000);
			conn.connect();
			input=conn.getInputStream();
			//创建临时文件名
			String tempApkFileName="temp"+new Date().getTime()+(url.lastIndexOf(".")>url.lastIndexOf("/")?url.substring(url.lastIndexOf(".")):"");
			//存入本地的文件
			File tempFile=new File(tempApkFile,tempApkFileName);
			//创建临时文件
			tempFile.createNewFile();
			// The temp name keeps an extension only when the last dot comes after the last slash:
			// a URL ending in /clip.mp4 gives temp, then the current millis, then .mp4. A dotted
			// host with an extensionless path gets no extension.
			tempOut=new FileOutputStream(tempFile);
			byte[] bs=new byte[1024];
			int len = 0,count=0;
			// The size posted here is the one passed to the constructor, not one read from the
			// response.
			handler.obtainMessage(R.id.handleDownloadVisable, filesize).sendToTarget();
			while((len=input.read(bs))!=-1){
				tempOut.write(bs,0,len);
				count+=len;
                handler.obtainMessage(R.id.handleDownloadProcess, count).sendToTarget();
			}
			String filepath=tempFile.getPath();
            handler.obtainMessage(R.id.handleDownloadFinish, filepath).sendToTarget();
            if(iscache){
                activity.getSharedPreferences("videoInfo", Context.MODE_PRIVATE).edit().putString(url, filepath).commit();
            }
		}catch(Exception e){
			Log.e(TAG, "[QXR 错误]:"+e.getMessage());
			Message msg=new Message();
			msg.what=R.id.createdfail;
			handler.sendMessage(msg);
		}finally{
			try{
				if(tempOut!=null){
					tempOut.close();
				}
				if(input!=null){
					input.close();
				}
			}catch(Exception e){
				Log.v(TAG,"error info:"+e.getMessage());
			}
		}
	}   
	private boolean isMemoryAvailable(File outpath){
		StatFs localStatFs=new StatFs(outpath.getPath());
		long blockSize=localStatFs.getBlockSize();
		long availableBlocks=localStatFs.getAvailableBlocks();
		// 512000 bytes is the required free space; with 4096-byte blocks that means at least 125
		// available blocks.
		if(availableBlocks*blockSize>=512000){
			return true;
		}else{
			return false;
		}
	}
}
