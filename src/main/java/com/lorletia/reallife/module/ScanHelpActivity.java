/*
 * Shows a help page in a WebView under a title bar. The title and page address come from the
 * launching Intent's extras, and the left button closes the screen. The activity is registered
 * with ActivityManager from onCreate to onDestroy.
 */
package com.lorletia.reallife.module;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.frame.TitleBar;
import com.lorletia.reallife.utils.ActivityManager;

/**
 * 扫码帮助界面：标题栏加显示帮助页面的WebView
 */
public class ScanHelpActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanhelp);
		// The starting Intent must carry extras with the keys title and url.
		Bundle bundle = getIntent().getExtras();
		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitelText(bundle.getString("title"));
		titleBar.hideBarButton(TitleBar.BUTTON_RIGHT);
		titleBar.setBtnBackgound(TitleBar.BUTTON_LEFT, R.drawable.btn_back_selector);
		titleBar.setBtnText(TitleBar.BUTTON_LEFT, R.string.btn_return);
		titleBar.setBtnLayout(TitleBar.BUTTON_LEFT, 60, 30);
		titleBar.setBarOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.info_webview);
		webView.loadUrl(bundle.getString("url"));
		// Paired with removeActivity in onDestroy, so ActivityManager holds this screen only while
		// it exists.
		ActivityManager.putActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManager.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The right button is hidden, so only the left back button is handled.
		if (v.getId() == R.id.btn_titlebar_left) {
			finish();
		}
	}
}
