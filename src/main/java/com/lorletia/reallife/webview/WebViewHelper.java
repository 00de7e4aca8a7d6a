/*
 * Configures a WebView to run page JavaScript and handle navigation itself, tying page events to
 * two handlers: WebViewHandler for the progress dialog and a second handler that receives the page
 * title. Followed links other than tel, mailto and geo go either to an external browser or through
 * loadUrl. loadUrl lets only bundled asset pages and pages on the URL_request server load in the
 * view and hands other addresses to an external activity. Load errors and SSL errors both replace
 * the page with the bundled error page and stop the dialog.
 */
package com.lorletia.reallife.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.utils.HttpUtils;

public class WebViewHelper {

    private static final String TAG = "WebViewHelper";
    /**
     * Public so callers can post to the same handler; this class uses it only for progress start
     * and stop.
     */
    public WebViewHandler handler;
    public Handler mHandler;

    /*此activity表示你要为之服务的一个上线文对象*/
    private Context context;
    /** 浏览器程序核心 */
    private WebView webView;
    
    public WebViewHelper(Context activity,WebViewHandler handler,WebView webView,Handler mhandler){
        this.context = activity;
        this.webView= webView;
        this.handler = handler;
        this.mHandler = mhandler;
        init();
    }
    //初始化方法
    private void init() {
        /** 启用支持javascript */
        WebSettings settings = webView.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        // 设置不保存密码
        settings.setSavePassword(false);
        settings.setPluginsEnabled(true);
        /*Clear the cache, keeping disk files*/
        webView.clearCache(false);
        // 设置支持缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        /** 核心：自己处理网页请求 */
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Network images stay blocked while a page loads and are unblocked in
                // onPageFinished, so text renders before images are fetched.
                view.getSettings().setBlockNetworkImage(true);
                Log.v(TAG, "page start");
                handler.sendEmptyMessage(R.id.progress_start);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setBlockNetworkImage(false);
                Log.v(TAG, "page finished");
                Message message = new Message();
                message.what = R.id.set_title;
                String temp = webView.getTitle();
                // A null or empty title is replaced by a fixed default before it is posted as
                // set_title.
                if (temp == null || temp.equals("")) {
                    temp = "真知码";
                }
                message.obj = temp;
                mHandler.sendMessage(message);
                handler.sendEmptyMessage(R.id.progress_stop);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals("http://www.company.example/")) {
                    //跳转系统浏览器
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");//action与data是一对
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);//设置数据
                    context.startActivity(intent);
                } else if (url.startsWith("tel:")||url.startsWith("mailto:")||url.startsWith("geo:")) {
                    // tel:、mailto:、geo: 链接不处理
                } else {
                    view.stopLoading();
                    loadUrl(url,false);
                }
                // Returning true for every URL means the view never navigates on its own, so the
                // ignored schemes such as tel: do nothing at all.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadUrl("file:///android_asset/error.html",false);
                handler.sendEmptyMessage(R.id.progress_stop);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
                Log.e(TAG, "onReceivedSslError cancel");
                loadUrl("file:///android_asset/error.html",false);
                // The outer field is named explicitly because the parameter called handler shadows
                // it here.
                WebViewHelper.this.handler.sendEmptyMessage(R.id.progress_stop);
                super.onReceivedSslError(view, handler, error);
            }

        });
    }
    //加载网页同时启动动画; 网页带有 android 接口, 只打开应用自带页面与本应用服务器(URL_request)的网页, 其他网址交给系统浏览器
    public void loadUrl(String url,boolean isUseCache) {
        Uri server = Uri.parse(HttpUtils.getUrl(context, "URL_request"));
        if (!url.startsWith("file:///android_asset/") && !url.startsWith(server.getScheme() + "://" + server.getEncodedAuthority() + "/")) {
            try {
                // When no activity can open the address, the exception is swallowed and nothing
                // loads.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // 没有能打开该网址的程序
            }
            return;
        }
        // The start message is also sent from onPageStarted; the handler ignores it when the
        // dialog is already showing.
        this.handler.sendEmptyMessage(R.id.progress_start);
        this.webView.loadUrl(url);
    }

    //显示动画
    public void showProgressDialog() {
        this.handler.sendEmptyMessage(R.id.progress_start);
    }

    //back
    public void webViewGoBack() {
        if (this.webView.canGoBack()) {
            // Same two-step skip of the error page as the handler's goback message, but checked
            // with canGoBackOrForward(-2) instead of the history size.
            if (this.webView.getUrl().equals("file:///android_asset/error.html") && this.webView.canGoBackOrForward(-2)) {
                this.webView.goBackOrForward(-2);
                this.webView.clearHistory();
            } else {
                this.webView.goBack();
            }
        }
    }
    //forward
    public void webViewGoForward() {
        if (this.webView.canGoForward()) {
            this.webView.goForward();
        }
    }
}
