/*
 * Drives a progress dialog and back navigation from messages posted to it. Resume and pause
 * messages toggle a flag that gates showing the dialog, so a start request while paused is
 * dropped, while a stop request always dismisses it. The web view arrives later through
 * setWebView; until then back requests do nothing and canGoBack reports false.
 */
package com.lorletia.reallife.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.utils.ProgressCircle;

public class WebViewHandler extends Handler {
    private static final String TAG= "WebViewHandler";
    private ProgressCircle progressCircle;
    private Context context;
    /**
     * Starts false, so no dialog appears until a resume message has been handled.
     */
    private boolean activityRunFlag;
    private WebView webView;
    
    public WebViewHandler(Context activity){
        super();
        this.context = activity;
        activityRunFlag = false;
        progressCircle = new ProgressCircle(this.context, R.style.ProgressDialogStyle);
        // Being cancelable lets the user dismiss the dialog with the back key.
        progressCircle.setCancelable(true);
    }
    
    public void setWebView(WebView webview){
    	this.webView = webview;
    }
    
    public ProgressCircle getProgressCircle(){
    	return progressCircle;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what)
        {
        case R.id.progress_start:
            // 显示进度对话框
            if (activityRunFlag)
            {
                if (!progressCircle.isShowing())
                    progressCircle.show();
            }
            break;
        case R.id.progress_stop:
            // 关闭进度对话框
            if(progressCircle.isShowing())
                progressCircle.dismiss();
            break;
        case R.id.activity_resume: 
        	this.activityRunFlag = true;
            break;
        case R.id.activity_pause:
        	this.activityRunFlag = false;
            break;
        case R.id.webview_goback:
            if (this.webView != null && this.webView.canGoBack()) {
                Log.d(TAG, "set cache mode to load cache else network!");
                // 当前为错误页面时跳过它后退两步
                WebBackForwardList backForwardList = this.webView.copyBackForwardList();
                if (backForwardList != null && backForwardList.getSize() > 0) {
                    // When the current page is the bundled error page and history holds at least
                    // two entries, stepping back two skips the page that failed, and history is
                    // then cleared.
                    if (this.webView.getUrl().equals("file:///android_asset/error.html") && backForwardList.getSize() >= 2) {
                        this.webView.goBackOrForward(-2);
                        this.webView.clearHistory();
                    } else {
                        this.webView.goBack();
                    }
                }
            }
            break;
        default:
            break;
        }
    }
    //back
    public boolean canGoBack() {
        if (this.webView != null && this.webView.canGoBack()) {
            return true;
        }
        return false;
    }
}
