/*
 * Bridges calls from a web page to native Android actions: opening links and settings, dialling,
 * SMS, adding contacts, scanning, showing pictures, playing media and exiting the app. The update
 * flow starts in softwareUpdate, which shows progressDialog and hands updateHandler to
 * CheckUpdate. Results come back as messages whose what code picks the next step, and a confirmed
 * update opens pBar and passes the same handler to UpdateDownUtil. Media playback and the external
 * app download also share pBar and updateHandler, so their download results land in the same
 * switch. webView and webViewHandler are set only by the longer constructors.
 */
package com.lorletia.reallife.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts.People;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.ComplainActivity;
import com.lorletia.reallife.module.DisplayPicture;
import com.lorletia.reallife.module.InfoActivity;
import com.lorletia.reallife.module.LoadHelpActivity;
import com.lorletia.reallife.module.LocalRecordActivity;
import com.lorletia.reallife.module.ScannerActivity;
import com.lorletia.reallife.pojo.Complain;
import com.lorletia.reallife.update.CheckUpdate;
import com.lorletia.reallife.update.UpdateDownUtil;
import com.lorletia.reallife.webview.WebViewHandler;

import java.io.File;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Web页面里与JavaScript交互的接口类
 */
public class JsFunction {
	private static final String TAG = "JsFunction";
	private Context context;
	private WebView webView;
	private WebViewHandler webViewHandler;
	/**
	 * progressDialog belongs to the version check; pBar belongs to downloads and is reassigned by
	 * openNotforceUpdateDialog, playMedia and startIflashbuy, so each new download replaces the
	 * previous reference.
	 */
	private ProgressDialog progressDialog,pBar;
	/**
	 * Package name that isInstalled looks for and startIflashbuy launches.
	 */
	private String packageName = "com.lorletia.module.flashbuy";
	
	/**
	 * With only a context, webView and webViewHandler stay null, so goBack does nothing here.
	 */
	public JsFunction(Context context){
		this.context = context;
	}
	
	public JsFunction(Context context,WebView webView){
		this.context = context;
		this.webView = webView;
	}
	
	public JsFunction(Context context,WebView webView,WebViewHandler webViewHandler){
		this.context = context;
		this.webView = webView;
		this.webViewHandler = webViewHandler;
	}
	
	/** 
	 * 调用外部浏览器打开链接
	 */ 
	public void callExbrowser(String url){ 
	    // If no app handles ACTION_VIEW for the URI, startActivity throws
	    // ActivityNotFoundException, which is caught below to show a tips dialog.
	    try { 
	        Intent intent = new Intent(); 
	        intent.setAction( Intent.ACTION_VIEW ); 
	        intent.setData(Uri.parse(url)); 
	        context.startActivity(intent);   
	    } 
	    catch( android.content.ActivityNotFoundException e ) 
	    { 
	        new AlertDialog.Builder(context).setTitle(R.string.title_tips).setMessage(R.string.msg_browser_not_found)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				// Empty listener: OK only closes the dialog.
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(true).show();
	    } 
	}
	
	/**
	 * 打开位置信息设置
	 */
	public void setUp(){
		((Activity) context).startActivityForResult( 
	    		new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ), 0 ); 
	}
	
	 /**
	  * WebView的下载事件
	  */
	public void appDownload(String url){
		 // Nothing is downloaded here; the URL goes to whichever app handles ACTION_VIEW for it.
		 Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
		 context.startActivity(downloadIntent); 
	}
	
	/**
	  * 发现—更多——软件更新
	  */
	public void softwareUpdate(){
		//首先判断网络,后更新
		if(NetworkState.isNetworkAvailable(context)){
			//初始化
			progressDialog = new ProgressDialog(context);
			// The spinner is not cancelable, so it stays up until updateHandler gets
			// no_new_version, force_update, notforce_update or get_new_version_fail; when the
			// network is unavailable none of this runs and isNetworkAvailable shows its own toast.
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(R.string.title_tips);
			progressDialog.setMessage(context.getString(R.string.dialog_more_updating));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
	    	progressDialog.show();
			//检查版本是否更新
			CheckUpdate cu = new CheckUpdate(context,updateHandler);
			// CheckUpdate reports back by posting messages to updateHandler, so the result is
			// handled later in handleMessage, not on return.
			cu.checkUpdate();
		}
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs this JsFunction, so the
	 * dialogs below are shown on that thread.
	 */
	private Handler updateHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Download codes (no_sdcard, down_file_fail, sdcard_is_full, update_pBar_hide,
			// player_No_Found) close pBar; version-check codes close progressDialog.
			switch (msg.what) {
			case R.id.no_sdcard:
				if(pBar.isShowing())pBar.cancel();
				displayFrameworkBugMessage(context.getString(R.string.msg_insertcard));
				break;
			case R.id.down_file_fail:
				if(pBar.isShowing())pBar.cancel();
				displayFrameworkBugMessage(context.getString(R.string.msg_faildown));
				break;
			case R.id.sdcard_is_full:
				if(pBar.isShowing())pBar.cancel();
				displayFrameworkBugMessage(context.getString(R.string.msg_sdcard_full));
				break;
				//hide the update's progressDialog
			case R.id.update_pBar_hide:
				if(pBar.isShowing())pBar.cancel();
				break;
			case R.id.player_No_Found:
				if(pBar.isShowing())pBar.cancel();
				(new AlertDialog.Builder(context) 
				.setTitle(R.string.title_tips).setMessage(R.string.msg_player_exception).setPositiveButton(R.string.btn_ok, 
						new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				}).setCancelable(true)).show();
				break;
			// The toast appears only if the spinner was still showing.
			case R.id.no_new_version:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					Toast.makeText(context,context.getString(R.string.msg_is_new_version), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.force_update:
			case R.id.notforce_update:
				// force_update and notforce_update take the same path and both offer the optional
				// update dialog.
				PackageManager pm=context.getPackageManager();
				PackageInfo pi = null;
				try {
					// Reads this app's installed versionCode by a fixed package name.
					pi = pm.getPackageInfo("com.lorletia.core.client.android", 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				int versionCode = pi.versionCode;
				@SuppressWarnings("unchecked")
				List<String> dataList = (List<String>) msg.obj;
				if(dataList != null){
					String updateUrl = dataList.get(0);
					String updateMsg = dataList.get(1);
					int updateVerId = Integer.parseInt(dataList.get(3));
					// Example: installed versionCode 5 and server "7" opens the dialog; server "5"
					// or "0" opens nothing and only the spinner closes.
					if(((updateVerId != 0) && (updateVerId > versionCode))){
						openNotforceUpdateDialog(updateUrl,updateMsg);
					}
				}
				// The spinner closes after the dialog is opened, whether or not an update was
				// offered.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case R.id.get_new_version_fail:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					Toast.makeText(context,context.getString(R.string.msg_is_get_version_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 显示异常信息
	 * @param msg
	 */
    private void displayFrameworkBugMessage(String msg){
    	// Message dialog with one confirm button that only closes it.
    	AlertDialog.Builder builder= new AlertDialog.Builder(context);
		    builder.setMessage(msg);
		    builder.setPositiveButton(context.getString(R.string.alert_button_confirm),
                    new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialogInterface, int i){}
			});
		    builder.show();
    }
    
    /**
     * 弹出非强制更新提示框
     */
    private void openNotforceUpdateDialog(final String updateUrl,String updateMsg){
    	// updateUrl is final because the Yes listener reads it later.
    	AlertDialog.Builder builder= new AlertDialog.Builder(context);
	    builder.setTitle(context.getString(R.string.msg_update_alert_title));
	    builder.setMessage(updateMsg);
	    builder.setPositiveButton(context.getString(R.string.alert_button_yes),
	    new DialogInterface.OnClickListener() {
		public void onClick (DialogInterface dialogInterface, int i){
			// pBar is created before the download starts so that the download codes in
			// updateHandler find it showing; setCancelable lets Back close it.
			pBar = ProgressDialog.show(context, context.getString(R.string.msg_download), context.getString(R.string.msg_update_download_message), true);
			pBar.setCancelable(true);
			new UpdateDownUtil(context,updateHandler,pBar).downFile(updateUrl);
	    	}
		});
	    builder.setNegativeButton(context.getString(R.string.alert_button_no)
	    ,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    builder.show();
    }
    
    /**
	 * 退出程序,先弹出提示框
	 */
	public void exit()
	{		
		(new AlertDialog.Builder(context) 
		.setIcon(android.R.drawable.ic_menu_close_clear_cancel)
		.setTitle(R.string.title_quit).setMessage(R.string.msg_quit).setPositiveButton(R.string.btn_ok, 
				new DialogInterface.OnClickListener() {

			// Confirm clears the cache, UserInfo and videoInfo preference files, deletes the
			// RealLife directory on external storage, stops the location service, then ends the
			// process.
			public void onClick(DialogInterface dialog, int which) {

				try{
					SharedPreferences cachePrefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = cachePrefs.edit();
					
					SharedPreferences UserInfo = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor ueditor = UserInfo.edit();
					
					SharedPreferences videoInfo = context.getSharedPreferences("videoInfo",Context.MODE_PRIVATE);
					SharedPreferences.Editor veditor = videoInfo.edit();	
					
					// commit writes each file synchronously before the process is killed below.
					ueditor.clear();
					ueditor.commit();
					
					editor.clear(); 
					editor.commit();
					
					veditor.clear();
					veditor.commit();
					File filePath=new File(Environment.getExternalStorageDirectory().getPath()+"/RealLife");
					if(filePath.exists()){
						del(filePath);
					}
					//清理扩展存储设备上的RealLife目录
			    	filePath=new File(Environment.getExternalStorageDirectory().getPath()+"/RealLife");
			    	if(filePath.exists()){
			    		del(filePath);
			    	}
			    	//停止定位服务
			    	Intent serviceIntent = new Intent();
					// setPackage limits the action-only service intent to this app, which newer
					// Android requires for stopService.
					serviceIntent.setAction("com.lorletia.reallife.module.LocationService").setPackage(context.getPackageName());
					context.stopService(serviceIntent);
					
				}catch(Exception e){
					Log.e("MainPage", "error info: " + e.getMessage());	
				}finally{
					// In finally, so activities are cleared and the process exits even when a
					// cleanup step throws.
					ActivityManager.clearActivities(context);				    	
				    System.exit(0);  
				}
					
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		})).show();
	}
	
	/**
	 * 删除目录
	 * @param file
	 */
	private void del(File file){
		// Deletes only the direct entries; a subdirectory that still has contents fails to delete,
		// and then the outer delete fails because the directory is not empty.
		File[] delFile = file.listFiles();
		int i = file.listFiles().length;
		for (int j = 0; j < i; j++) {
			delFile[j].delete();
		}
		file.delete();
	}
	
	/**
	 * 软件指引
	 */
	public void softwareGuide(){
		// Sends from="more" in the extras for LoadHelpActivity to read.
		Intent i = new Intent();
		i.setClass(context, LoadHelpActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", "more");
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	/**
	 * 关于我们
	 */
	public void about(){
		// Loads a page bundled in the APK assets into this webView.
		webView.loadUrl("file:///android_asset/about.html");
	}
	
	/**
	 * 帮助
	 */
	public void help(){
		webView.loadUrl("file:///android_asset/help.html");
	}
	
	/**
	 * 返回：WebView能后退则后退，否则模拟返回键
	 */
	public void goBack(){
		// With history, webview_goback is posted so the handler navigates the WebView; without
		// history, a Back key event is injected instead.
		if(webViewHandler != null){
			if (webViewHandler.canGoBack()) {
				webViewHandler.sendEmptyMessage(R.id.webview_goback);
			}else{
				sendKeyCode(KeyEvent.KEYCODE_BACK);
			}
		}
	}
	
	//发送实体键盘事件
	private void sendKeyCode(final int keyCode) {
        // Instrumentation.sendKeyDownUpSync may not run on the main thread, so it runs on a new
        // thread; failures are only logged.
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    Log.e("Exception when sendPointerSync", e.toString());
                }
            }
        }.start();
    }
	
	/**
	 * 本地记录
	 */
	public void gotoLocalRecord(){
		Intent i = new Intent();
		i.setClass(context, LocalRecordActivity.class);
		context.startActivity(i);
	}
    
    /**
     * 播放相应的音视频文件
     * type 1=视频 2=音频
     */
    public void playMedia(String playUrl,String type){
    	// mediaCache maps a remote URL to a local path; a missing entry, an empty path or a cached
    	// path whose file is gone all lead to a fresh download.
    	String path = InfoActivity.mediaCache.get(playUrl);
    	if(path != null && path.length() >0 ){
    		File file = new File(path);
    		if(file.exists()){
    			playLocalMedia(path,type);
    		}else{
    			//下载
    	    	pBar = ProgressDialog.show(context, context.getString(R.string.msg_download) 
    					,context.getString(R.string.msg_update_download_message), true);
    	    	pBar.setCancelable(true);
    			// The download reports through updateHandler, so player and storage errors close
    			// this pBar there.
    			new UpdateDownUtil(context,updateHandler,pBar).downMediaFile(playUrl,type);
    		}
    	}else{
    		//下载
	    	pBar = ProgressDialog.show(context, context.getString(R.string.msg_download) 
					,context.getString(R.string.msg_update_download_message), true);
	    	pBar.setCancelable(true);
			new UpdateDownUtil(context,updateHandler,pBar).downMediaFile(playUrl,type);
    	}
    }
    
    /**
     * 播放本地音视频文件
     * @param path 文件地址
     * @param type
     */
    public void playLocalMedia(String path,String type){
    	try{
    		File fileURI = new File(path);
			Uri uri = Uri.fromFile(fileURI);
			Intent intent =new Intent(Intent.ACTION_VIEW); 
			// "1" opens a video player and "2" an audio player; any other type starts nothing and
			// returns silently.
			if(type.equals("1")){
				intent.setDataAndType(uri, "video/*"); 
				context.startActivity(intent);
			}else if(type.equals("2")){
				intent.setDataAndType(uri, "audio/*"); 
				context.startActivity(intent);
			}
    		
    	}catch(android.content.ActivityNotFoundException e){
    		(new AlertDialog.Builder(context) 
			.setTitle(R.string.title_tips).setMessage(R.string.msg_player_exception).setPositiveButton(R.string.btn_ok, 
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

				}
			}).setCancelable(true)).show();
    	}catch(Exception e){
    		Log.e(TAG, e.toString());
    	}
     }

    /**
     * 解析xml中的图片地址，进入图片浏览界面
     * @param xml
     */
    public void displayPicture(String xml){
    	// ItemHandler fills the static BaseHandler.hash during parse, so "items" is read right
    	// after parsing this xml.
    	BaseHandler handler = new ItemHandler();
 		//调用xml解析接口  
 		handler.parse(xml);
 		Vector<?> items = (Vector<?>)BaseHandler.hash.get("items");
 		// A missing or empty list, or one with only null items, ends in the same "no pictures"
 		// toast.
 		if(items != null && items.size() != 0){
 			ArrayList<String> urlList = new ArrayList<String>();
 			for(int i=0; i<items.size(); i++){
 				Item item = (Item)items.elementAt(i);
 				if(item != null){
 					urlList.add(item.getUrl());
 				}
 			}
 			if(urlList.size() == 0){
 				Toast.makeText(context, "暂无图片", Toast.LENGTH_SHORT).show();
 				return;
 			}
 			Intent intent = new Intent();
    		Bundle bundle = new Bundle();
    		// The URLs go to DisplayPicture under the "items" key.
    		bundle.putStringArrayList("items", urlList);
    		intent.putExtras(bundle);
            intent.setClass(context, DisplayPicture.class);
            context.startActivity(intent);
 		}else{
 			//items为空
 			Toast.makeText(context, "暂无图片", Toast.LENGTH_SHORT).show();
 		}
    }
    
    /**
     * 联系人模块 插入联系人
     * @param name 需要添加的联系人名字
     * @param phoneNo 该联系人的电话号码
     */
    public void insertRecords(String name,String phoneNo){
    	try{
    	    // Uses the legacy Contacts.People provider: insert the person first, then add a mobile
    	    // number under that row's phones directory.
    	    ContentValues values = new ContentValues(); 
    	    //首先向People表中插入联系人的信息
    	    values.put(People.NAME, name);
    	    Uri uri = context.getContentResolver().insert(People.CONTENT_URI, values); 
    	    
    	    // Any exception, including a denied permission, is swallowed silently; the toast
    	    // appears only after both inserts succeed.
    	    Uri numeberUri = Uri.withAppendedPath(uri, People.Phones.CONTENT_DIRECTORY);
    	    values.clear();
    	    values.put(People.Phones.TYPE, People.TYPE_MOBILE);
    	    values.put(People.NUMBER, phoneNo);
    	    context.getContentResolver().insert(numeberUri, values);
    	    Toast.makeText(context, name+" "+context.getString(R.string.msg_toast_importmessage), Toast.LENGTH_LONG).show();
    	}catch(Exception e){
    	}
    }
    
    /**
     * 联系人模块 点击拨打该电话
     * @param tel 联系人服务电话
     */
	public void call(String tel){
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		Uri uri = Uri.parse("tel:"+tel);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(it);
	}
	
	/**
	 * 联系人模块 发送名片 
	 * @param showinfo 短信内容
	 */
	public void sendCard(String showinfo){
		// The sms_body extra with the mms-sms type opens a message composer prefilled with
		// showinfo.
		Intent intent = new Intent( Intent.ACTION_VIEW ); 
        intent.putExtra( "sms_body", showinfo ); 
        intent.setType( "vnd.android-dir/mms-sms" ); 
        context.startActivity(intent);
	}
	
	/**
	 * 投诉
	 * @param xml
	 */
	public void gotoComplain(String xml){
		//传递过来的xml已经是urlencode类型的,所以要使用urldecorder进行解码
		String decodeXml= URLDecoder.decode(xml);
		// The one-argument URLDecoder.decode uses the platform default charset and turns "+" into
		// a space.
		try{
        	StringReader baseRead = new StringReader(decodeXml); 
            InputSource baseSource = new InputSource(baseRead);
            SAXParserFactory basefac_im = SAXParserFactory.newInstance(); 
            SAXParser basesax_im;  
            basesax_im = basefac_im.newSAXParser();
            // ComplainHandler collects fields during the SAX parse; if getComplain returns null,
            // no screen opens.
            ComplainHandler baseHandler = new ComplainHandler();
            //执行解析,contentHandler 是一个ComplainHandler对象
            basesax_im.parse(baseSource, baseHandler);
            //执行完成后,从handler中得到投诉对象
            Complain complain = baseHandler.getComplain();
            if(complain != null){
            	//复杂的数据以序列化的形式传递
        		//进入ComplainActivity界面
        		Intent intent = new Intent();
        		intent.setClass(context, ComplainActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putString("type", "new");
        		// Complain goes into the Bundle as a Serializable, with type="new".
        		bundle.putSerializable("complain", complain);
        		intent.putExtras(bundle);
        		context.startActivity(intent);
            }
        }catch (Exception e) {
        	// Decode or parse errors are only logged, and the user sees nothing.
        	Log.v(TAG,"the exception info is: "+e.getMessage());
        }
	}
	
	/**
	 * 1、判断本地是否安装了应用，若已安装，打开该应用
	 * 2、应用未安装，弹出下载等待进度条并下载该应用
	 */
	public void startIflashbuy(String url){
		// If the package is installed, its launch intent is started; otherwise its download starts
		// with pBar and updateHandler.
		if(isInstalled(context)){
			PackageManager packageManager = context.getPackageManager();
		    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		    context.startActivity(intent);
		}else{
			//未安装，直接去下载
	    	pBar = ProgressDialog.show(context, context.getString(R.string.msg_download) 
					,context.getString(R.string.msg_update_download_message), true);
	    	pBar.setCancelable(true);
			new UpdateDownUtil(context,updateHandler,pBar).downFlashbuy(url);
		}
	}
	
	private boolean isInstalled(Context context){
		//获取包管理器
		PackageManager pm = context.getPackageManager();
		//遍历手机所有已安装的包信息
		boolean install = false;
		// Scans every installed package for an exact packageName match; this uses the context
		// parameter, not the field.
		ArrayList<PackageInfo> list = (ArrayList<PackageInfo>) pm.getInstalledPackages(0);
		for(int i=0; i<list.size(); i++){
			//检测是够已经安装该应用
			if(packageName.equals(list.get(i).packageName)){
			    install = true;
			    break;
			}
		}
	    return install;
	}
	
   /**
    * 扫一扫
    */
   public void toScan(){
		Intent sIntent = new Intent();
		sIntent.setClass(context, ScannerActivity.class);
		// REORDER_TO_FRONT brings an existing ScannerActivity to the top instead of stacking a new
		// one.
		sIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(sIntent);
   }
	
}
