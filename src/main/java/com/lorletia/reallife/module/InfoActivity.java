/*
 * Web-page screen that loads the "url" extra into a WebView through WebViewHelper and exposes
 * JsFunction to page scripts as "android". Back navigation walks the WebView history, except on
 * the local error page. Toolbar taps navigate elsewhere and finish this activity. updateHandler
 * receives page titles and the outcome of the flash-buy download started by startIflash. The right
 * title button appears only when the title equals the complaint-record string.
 */
package com.lorletia.reallife.module;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.frame.BaseToolBarActivity;
import com.lorletia.reallife.frame.TitleBar;
import com.lorletia.reallife.frame.ToolBar;
import com.lorletia.reallife.update.UpdateDownUtil;
import com.lorletia.reallife.utils.ActivityManager;
import com.lorletia.reallife.utils.JsFunction;
import com.lorletia.reallife.utils.NaviActionHelper;
import com.lorletia.reallife.utils.ProgressCircle;
import com.lorletia.reallife.webview.WebViewHandler;
import com.lorletia.reallife.webview.WebViewHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class InfoActivity extends BaseToolBarActivity implements
		View.OnClickListener {
	private WebView webView;

	private WebViewHandler webViewHandler;

	private ToolBar mToolBar;
	private TitleBar mTitleBar;
	private Button mBtnScanner;
	private WebViewHelper webViewHelper;
	private Context context;
	private String url;
	private NaviActionHelper navHelper;
	private JsFunction jsFunction;
	private ProgressDialog pBar;

	/**
	 * The package that startIflash launches if installed, or otherwise downloads.
	 */
	private String packageName = "com.lorletia.module.flashbuy";
	/**
	 * Static and replaced with an empty map on every onCreate, so the newest InfoActivity starts
	 * with a fresh cache.
	 */
	public static HashMap<String, String> mediaCache;

	/**
	 * Cancelling the progress circle behaves like the title bar's back button.
	 */
	private DialogInterface.OnCancelListener mListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			btn_back();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setView(R.layout.info);
		context = this;
		url = this.getIntent().getExtras().getString("url");
		// getInt yields 0 when the extra is absent.
		int type = this.getIntent().getExtras().getInt("type");
		mediaCache = new HashMap<String, String>();
		this.webViewHandler = new WebViewHandler(this);
		ProgressCircle mProgresscircle = webViewHandler.getProgressCircle();
		mProgresscircle.setOnCancelListener(mListener);
		navHelper = new NaviActionHelper(this);
		// initView declares checked I/O exceptions; here they are only printed, leaving a
		// partially set up screen.
		try {
			this.initView(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityManager.putActivity(this);
	}

	private void initView(int type) throws ClientProtocolException, IOException {
		mToolBar = this.getToolBar();
		mTitleBar = this.getTitleBar();
		mBtnScanner = this.getScanner();
		mTitleBar.setBtnLayout(TitleBar.BUTTON_LEFT, 60, 30);
		mTitleBar.hideBarButton(TitleBar.BUTTON_RIGHT);
		mTitleBar.setBtnText(TitleBar.BUTTON_LEFT, R.string.btn_return);
		mTitleBar.setBarOnClickListener(this);
		mToolBar.setOnClickListener(this);
		this.webView = (WebView) findViewById(R.id.info_webview);
		// Clearing the cache before the first load, and after every back step, makes pages load
		// fresh rather than from the WebView cache.
		webView.clearCache(true);
		this.webViewHandler.setWebView(webView);
		// updateHandler is passed in so the helper can report page titles (set_title) back to this
		// activity.
		webViewHelper = new WebViewHelper(this, webViewHandler, webView,
				updateHandler);
		webViewHelper.loadUrl(url, true);
		this.jsFunction = new JsFunction(this, this.webView, webViewHandler);
		// Page scripts call JsFunction methods through the global object named "android".
		this.webView.addJavascriptInterface(jsFunction, "android");
		// Runs on every screen open and removes the app cache folder's direct entries.
		deleteFilesByDirectory(context.getCacheDir());
	}

	// 删除当前目录下的所有文件
	private static void deleteFilesByDirectory(File directory) {
		// Only top-level entries are deleted. File.delete fails on a non-empty subdirectory, so
		// its contents remain.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}

		}
	}

	/**
	 * Shows the right title button with the given text, or hides it; txtID is ignored when hiding.
	 */
	private void setBtnViasble(boolean b, int txtID) {
		if (b) {
			mTitleBar.setBtnLayout(TitleBar.BUTTON_RIGHT, 60, 30);
			mTitleBar.showBarButton(TitleBar.BUTTON_RIGHT);
			mTitleBar.setBtnText(TitleBar.BUTTON_RIGHT, txtID);
		} else {
			mTitleBar.hideBarButton(TitleBar.BUTTON_RIGHT);
		}

	}

	@Override
	protected void ToolBarButtonOnClick(final int btnIndex) {

	}

	@Override
	protected void onPause() {
		this.webView.stopLoading();
		this.webViewHandler.sendEmptyMessage(R.id.activity_pause);
		this.webViewHandler.sendEmptyMessage(R.id.progress_stop);
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		// Restores the unselected images for all three bar buttons, undoing the highlight that
		// onClick sets before navigating.
		this.mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);
		this.mBtnScanner.setBackgroundResource(R.drawable.btn_scan);
		this.mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
		this.webViewHandler.sendEmptyMessage(R.id.activity_resume);
		this.webViewHandler.sendEmptyMessage(R.id.progress_stop);
	}

	protected void onDestroy() {
		// The WebView is destroyed before the activity is removed from ActivityManager's list.
		webView.destroy();
		ActivityManager.removeActivity(this);
		super.onDestroy();
		this.webViewHandler.sendEmptyMessage(R.id.activity_pause);
		this.webViewHandler.sendEmptyMessage(R.id.progress_stop);
	}

	/**
	 * 当底栏按钮被按下时的监听实现
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_scanner:
			// Each toolbar case highlights the tapped button and resets the other two, then
			// navigates and finishes this activity.
			mBtnScanner.setBackgroundResource(R.drawable.btn_scan_selected);
			mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
			mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);
			navHelper.goToSanner();
			this.finish();
			break;

		case R.id.linear_home:
			mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);
			mBtnScanner.setBackgroundResource(R.drawable.btn_scan);
			mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home_selected);
			navHelper.goToHome();
			this.finish();
			break;

		case R.id.linear_more:
			mBtnScanner.setBackgroundResource(R.drawable.btn_scan);
			mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
			mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more_selected);
			navHelper.goToMoreActivity();
			this.finish();
			break;
		case R.id.btn_titlebar_left:
			btn_back();
			break;
		case R.id.btn_titlebar_right:
			// The right button is shown only for the complaint-record title, and this check keeps
			// it acting only in that state.
			String titel = mTitleBar.getTitelText();
			// 投诉记录页面时跳转到本地记录
			if (titel.equals(this.getResources().getString(
					R.string.complain_record))) {
				jsFunction.gotoLocalRecord();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * webview的返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled. Other keys go to the superclass, but false is
		// returned whatever it decides.
		boolean flag = true;
		// On the asset error page, back closes the screen instead of returning to the page that
		// failed.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()
				&& !"file:///android_asset/error.html".equals(webView.getUrl())) {
			webViewHelper.webViewGoBack();
			webView.clearCache(true);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			super.onKeyDown(keyCode, event);
			flag = false;
		}
		return flag;
	}

	/**
	 * 标题栏中左键的处理
	 */
	private void btn_back() {
		// Same rule as the back key: step back in WebView history unless there is none or the
		// error page is showing.
		if (webView.canGoBack()
				&& !"file:///android_asset/error.html".equals(webView.getUrl())) {
			webViewHelper.webViewGoBack();
			webView.clearCache(true);
		} else {
			this.finish();
		}
	}

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// pBar is assigned only in startIflash, so these four download outcomes rely on a
			// download started there; each just closes the dialog.
			case R.id.no_sdcard:
				if (pBar.isShowing())
					pBar.cancel();
				break;
			case R.id.down_file_fail:
				if (pBar.isShowing())
					pBar.cancel();
				break;
			case R.id.sdcard_is_full:
				if (pBar.isShowing())
					pBar.cancel();
				break;
			case R.id.update_pBar_hide:
				if (pBar.isShowing())
					pBar.cancel();
				break;
			// The title sent by the page decides the right button. The complaint-record title
			// shows a "location record" button, and any other title hides it.
			case R.id.set_title:
				String txt = msg.obj.toString();
				mTitleBar.setTitelText(txt);
				if (txt.equals(InfoActivity.this.getResources().getString(
						R.string.complain_record)))
					setBtnViasble(true, R.string.location_record);
				else {
					setBtnViasble(false, -1);
				}
				break;

			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 请求启动feihuo的处理
	 */
	public void startIflash(String url, Context context) {
		// An installed package is launched directly; otherwise the download path below is used.
		if (isInstalled(context)) {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			context.startActivity(intent);
		} else {
			// An empty or null download URL only shows a toast, and no dialog is created.
			if (url == null || url.length() <= 0) {
				Toast.makeText(context, "下载地址无效!", Toast.LENGTH_SHORT).show();
			} else {
				// 显示进入进度框，表明正在下载
				pBar = ProgressDialog
						.show(context,
								context.getString(R.string.msg_download),
								context.getString(R.string.msg_update_download_message),
								true);
				// The dialog is cancelable, and UpdateDownUtil gets both the dialog and
				// updateHandler so it can close the dialog through the messages above.
				pBar.setCancelable(true);
				new UpdateDownUtil(context,updateHandler,pBar).downFlashbuy(url);
			}
		}
	}
	
	/**
	 * Linear scan of all installed packages for an exact match on packageName.
	 */
	private boolean isInstalled(Context context){
		PackageManager pm = context.getPackageManager();    
        List<PackageInfo> 	packages = pm.getInstalledPackages(0);  
        boolean tag = false;
        for(int i=0;i<packages.size();i++) {  
            PackageInfo packageInfo = packages.get(i);  
            if(packageName.equals(packageInfo.packageName)){
            	tag = true;
            	break;
            }
        }
        return tag;
	}

	public String getHtmlString(String filePath) {
		String fileString = "";
		try {
			// Only addresses beginning with "http:" are fetched. An "https:" address matches
			// neither branch and yields "".
			if (filePath != null && filePath.startsWith("http:")) {
				URL url = new URL(filePath);
				URLConnection ucon = url.openConnection();
				InputStream instr = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(instr);
				ByteArrayBuffer baf = new ByteArrayBuffer(500);
				int current = 0;
				// Reads one byte at a time from the buffered stream into a growable buffer, then
				// decodes the whole body as UTF-8.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				bis.close();
				fileString = EncodingUtils.getString(baf.toByteArray(), "UTF-8");

			}else if(filePath != null && filePath.startsWith("file")){
				String fileName = filePath.substring(
						filePath.lastIndexOf("/")+1 );
				InputStream in = getResources().getAssets().open(fileName);
				int length = in.available();
				byte[] buffer = new byte[length];
				in.read(buffer);
				in.close();
				// available() is used as the full asset size, and the bytes read are decoded as
				// UTF-8.
				fileString = EncodingUtils.getString(buffer, "UTF-8");
			}
		} catch (Exception e) {
		}
		// Any exception is swallowed, and since fileString is assigned only after a full read, the
		// result is then "".
		return fileString;
	}
}
