/*
 * Builds the "more" screen: seven tappable rows plus a title bar and a bottom toolbar, with every
 * click routed by view id to one onClick. Rows open server history pages through NaviActionHelper,
 * call JsFunction actions, or open local asset pages. The online-service row posts a message whose
 * handler calls go2Online. go2Online opens the chat screen at once when a host and port are cached
 * in the "socketHost" preferences; otherwise it starts a getSocketHostInfo thread that fetches
 * them from a server config file, caches them and then opens chat. The static context and helpers
 * are replaced by every onCreate, and that thread reads them.
 */
package com.lorletia.reallife.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.frame.BaseItem;
import com.lorletia.reallife.frame.BaseToolBarActivity;
import com.lorletia.reallife.frame.TitleBar;
import com.lorletia.reallife.frame.ToolBar;
import com.lorletia.reallife.im.ChatActivity;
import com.lorletia.reallife.utils.ActivityManager;
import com.lorletia.reallife.utils.ExitHelper;
import com.lorletia.reallife.utils.FtpManager;
import com.lorletia.reallife.utils.FtpUtil;
import com.lorletia.reallife.utils.JsFunction;
import com.lorletia.reallife.utils.NaviActionHelper;
import com.lorletia.reallife.utils.NetworkState;
import com.lorletia.reallife.utils.ProgressHandler;
import com.lorletia.reallife.utils.UrlUtil;

import java.lang.reflect.Method;
import java.util.Map;

/***
 * 有关更多的activity
 * 
 */
public class MoreActivity extends BaseToolBarActivity {

    /**
     * Options-menu item id, added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private static final int MENU_EXIT = Menu.FIRST;
    /**
     * These static fields are overwritten by each new instance in onCreate, so they always refer
     * to the most recently created MoreActivity.
     */
    private static NaviActionHelper navHelper = null;
    private static JsFunction jsFunction = null;
    /**
     * getSocketHostInfo reads this on its worker thread as MoreActivity.mContext, so it must be
     * set before any click can start that thread; onCreate sets it before initView wires the
     * listeners.
     */
    private static Context mContext;

    private final String TAG = "MoreActivity";

    private TitleBar mTitleBar;
    private ToolBar mToolBar;
    private Button mBtnScanner;

    private SharedPreferences userInfo;
    /**
     * Loaded from the "UserInfo" preferences in onCreate; when nothing is stored it stays empty,
     * and the history URLs end in "imei=" with no value.
     */
    private static String imei = "";

    /**
     * Message code for mUIHandler. It equals getSocketHostInfo.GET_FAIL (both 1), so the worker
     * reports failures on its own handler, not on this one.
     */
    public static final int GO_TO_ONLENE = 1;

    /**
     * The worker thread sends it progress_start and progress_stop around the host lookup.
     */
    private ProgressHandler mProgressHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.more2);
        // mContext is assigned first because both helpers, the progress handler and every row's
        // BaseItem are built from it.
        mContext = this;
        navHelper = new NaviActionHelper(MoreActivity.this);
        mProgressHandler = new ProgressHandler(mContext);
        initView();
        ActivityManager.putActivity(this);
        userInfo = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
        // Read before any click can happen, because the scan and complaint history URLs append
        // this value.
        imei = userInfo.getString("imei", "");

        jsFunction = new JsFunction(mContext);
    }

    // 通过反射关闭列表的回弹滚动效果
    private void disableOverScroll(Object obj) {
        try {
            // Looks the method up on AbsListView and invokes it on obj with OVER_SCROLL_NEVER. Any
            // failure, such as obj not being an AbsListView, is only printed, and the list keeps
            // its default behaviour.
            Method method = AbsListView.class.getDeclaredMethod(
                    "setOverScrollMode", Integer.TYPE);
            method.setAccessible(true);
            method.invoke(obj, View.OVER_SCROLL_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setView(int resId) {
        super.setView(resId);
    }

    private void initView() {

        // These bars and the scanner button come from BaseToolBarActivity, so setView must already
        // have run, as it does in onCreate.
        mTitleBar = getTitleBar();
        mToolBar = getToolBar();
        mBtnScanner = getScanner();

        // Both bars send button clicks to this activity's onClick, which switches on the view id.
        mTitleBar.setBarOnClickListener(MoreActivity.this);
        mToolBar.setBarOnClickListener(MoreActivity.this);

        mTitleBar.setTitelText(R.string.title_more);

        // The right bar button is styled and labelled here. The left one gets a cancel label and
        // is then hidden.
        mTitleBar.setBtnBackgound(TitleBar.BUTTON_RIGHT, R.drawable.btn_base_selector);
        mTitleBar.setBtnText(TitleBar.BUTTON_RIGHT, R.string.about);
        mTitleBar.setBtnText(TitleBar.BUTTON_LEFT, R.string.btn_cancel);

        mTitleBar.hideBarButton(TitleBar.BUTTON_LEFT);

        // Each call fills its own row container, found by its own id, so the call order does not
        // matter; each row's top, center or bottom background is set explicitly.
        initItem_About();
        initItem_Complain_History();
        initItem_Help();
        initItem_OnLine();
        initItem_Scan_History();
        initItem_Setting();
        initItem_Update();

    }

    private void initItem_Scan_History() {
        // Every initItem_ method follows this pattern: find the container, add a new full-width
        // BaseItem with weight 1, then style it. Only the id, background, icon and label differ.
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.item_scan_history);
        BaseItem mBaseItem = new BaseItem(mContext);
        mBaseItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mBaseItem
                .getLayoutParams();

        // The margins go on the params object already attached to mBaseItem, so they apply without
        // another setLayoutParams call. They are 10 px left and right.
        linearParams.setMargins(10, 0, 10, 0);
        mLayout.addView(mBaseItem);
        mLayout.setBackgroundResource(R.drawable.item_selector_background_top);
        mBaseItem.setImageResource(BaseItem.BTN_LEFT, R.drawable.item_myrecord);
        // In every row, the left text is hidden and the right one carries the black, size-16 label.
        mBaseItem.hideText(BaseItem.TV_LEFT);
        mBaseItem.setTextColor(BaseItem.TV_RIGHT, R.color.black);
        mBaseItem.setTextSize(BaseItem.TV_RIGHT, 16);
        mBaseItem.setText(BaseItem.TV_RIGHT, "扫码历史");

        // The container, not the BaseItem, is the click target, so onClick receives
        // R.id.item_scan_history as the id.
        mLayout.setFocusable(true);
        mLayout.setOnClickListener(MoreActivity.this);

    }

    private void initItem_Complain_History() {
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.item_complain_history);
        BaseItem mBaseItem = new BaseItem(mContext);
        mBaseItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mBaseItem
                .getLayoutParams();
        linearParams.setMargins(10, 0, 10, 0);
        mLayout.addView(mBaseItem);
        mLayout.setBackgroundResource(R.drawable.item_selector_background_center);
        mBaseItem.setImageResource(BaseItem.BTN_LEFT, R.drawable.more_complain_record);
        mBaseItem.setText(BaseItem.TV_RIGHT, "投诉记录");
        mBaseItem.hideText(BaseItem.TV_LEFT);
        mBaseItem.setTextColor(BaseItem.TV_RIGHT, R.color.black);
        mBaseItem.setTextSize(BaseItem.TV_RIGHT, 16);
        mLayout.setFocusable(true);
        mLayout.setOnClickListener(MoreActivity.this);

    }

    private void initItem_OnLine() {
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.item_online);
        BaseItem mBaseItem = new BaseItem(mContext);
        mBaseItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mBaseItem
                .getLayoutParams();
        linearParams.setMargins(10, 0, 10, 0);
        mLayout.addView(mBaseItem);
        // The bottom background closes the group that starts with the scan history row.
        mLayout.setBackgroundResource(R.drawable.item_selector_background_bottom);
        mBaseItem.setImageResource(BaseItem.BTN_LEFT, R.drawable.item_online);
        mBaseItem.setText(BaseItem.TV_RIGHT, "在线客服");
        mBaseItem.hideText(BaseItem.TV_LEFT);
        mBaseItem.setTextColor(BaseItem.TV_RIGHT, R.color.black);
        mBaseItem.setTextSize(BaseItem.TV_RIGHT, 16);
        mLayout.setFocusable(true);
        mLayout.setOnClickListener(MoreActivity.this);

    }

    private void initItem_Setting() {
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.item_setting);
        BaseItem mBaseItem = new BaseItem(mContext);
        mBaseItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mBaseItem
                .getLayoutParams();
        linearParams.setMargins(10, 0, 10, 0);
        mLayout.addView(mBaseItem);
        mLayout.setBackgroundResource(R.drawable.item_selector_background_top);
        mBaseItem.setImageResource(BaseItem.BTN_LEFT, R.drawable.item_setting);
        mBaseItem.setText(BaseItem.TV_RIGHT, "设置");
        mBaseItem.hideText(BaseItem.TV_LEFT);
        mBaseItem.setTextColor(BaseItem.TV_RIGHT, R.color.black);
        mBaseItem.setTextSize(BaseItem.TV_RIGHT, 16);
        mLayout.setFocusable(true);
        mLayout.setOnClickListener(MoreActivity.this);

    }

    private void initItem_Update() {
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.item_update);
        BaseItem mBaseItem = new BaseItem(mContext);
        mBaseItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mBaseItem
                .getLayoutParams();
        linearParams.setMargins(10, 0, 10, 0);
        mLayout.addView(mBaseItem);
        mLayout.setBackgroundResource(R.drawable.item_selector_background_center);
        mBaseItem.setImageResource(BaseItem.BTN_LEFT, R.drawable.item_update);
        mBaseItem.setText(BaseItem.TV_RIGHT, "更新检测");
        mBaseItem.hideText(BaseItem.TV_LEFT);
        mBaseItem.setTextColor(BaseItem.TV_RIGHT, R.color.black);
        mBaseItem.setTextSize(BaseItem.TV_RIGHT, 16);
        mLayout.setFocusable(true);
        mLayout.setOnClickListener(MoreActivity.this);

    }

    private void initItem_About() {
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.item_about);
        BaseItem mBaseItem = new BaseItem(mContext);
        mBaseItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mBaseItem
                .getLayoutParams();
        linearParams.setMargins(10, 0, 10, 0);
        mLayout.addView(mBaseItem);
        mLayout.setBackgroundResource(R.drawable.item_selector_background_center);
        mBaseItem.setImageResource(BaseItem.BTN_LEFT, R.drawable.item_about);
        mBaseItem.setText(BaseItem.TV_RIGHT, "关于");
        mBaseItem.hideText(BaseItem.TV_LEFT);
        mBaseItem.setTextColor(BaseItem.TV_RIGHT, R.color.black);
        mBaseItem.setTextSize(BaseItem.TV_RIGHT, 16);
        mLayout.setFocusable(true);
        mLayout.setOnClickListener(MoreActivity.this);
    }

    private void initItem_Help() {
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.item_help);
        BaseItem mBaseItem = new BaseItem(mContext);
        mBaseItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mBaseItem
                .getLayoutParams();
        linearParams.setMargins(10, 0, 10, 0);
        mLayout.addView(mBaseItem);
        mLayout.setBackgroundResource(R.drawable.item_selector_background_bottom);
        mBaseItem.setImageResource(BaseItem.BTN_LEFT, R.drawable.item_help);
        mBaseItem.setText(BaseItem.TV_RIGHT, "帮助");
        mBaseItem.hideText(BaseItem.TV_LEFT);
        mBaseItem.setTextColor(BaseItem.TV_RIGHT, R.color.black);
        mBaseItem.setTextSize(BaseItem.TV_RIGHT, 16);
        mLayout.setFocusable(true);
        mLayout.setOnClickListener(MoreActivity.this);

    }

    // 在线客服：已缓存服务器地址时直接进入聊天，否则先获取地址
    private void go2Online() {
        // With no network, only a toast is shown; nothing is read, cached or started.
        if (NetworkState.isNetworkAvailable(mContext)) {
            SharedPreferences userCheck = mContext.getSharedPreferences("socketHost",
                    Activity.MODE_PRIVATE);
            String socketHostIp = userCheck.getString("hostIP", "");
            String socketHostPort = userCheck.getString("hostPort", "");
            // Host and port must both be non-empty. If either is missing, a background lookup runs
            // and opens chat itself on success.
            if ((socketHostIp == null || socketHostIp.equals(""))
                    || (socketHostPort == null || socketHostPort.equals(""))) {

                // The Runnable is constructed here on the main thread, because go2Online runs from
                // mUIHandler. Its own Handler field therefore binds to the main looper, which lets
                // its failure toast show.
                new Thread(new getSocketHostInfo()).start();

            } else {
                // Cached values are used without checking them again, and ChatActivity starts with
                // no extras.
                Intent intentOnline = new Intent();
                intentOnline.setClass(mContext, ChatActivity.class);
                mContext.startActivity(intentOnline);
            }

        } else {
            Toast.makeText(mContext, "没检查的网络,请确认!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View view) {

        // All rows and bar buttons share this method; any id not listed does nothing.
        switch (view.getId()) {
            case R.id.btn_scanner:
                go2Scanner();
                break;
            case R.id.item_scan_history:
                // Example: with imei "123", the URL is the URL_request base followed by
                // "history?opt=getScanslist&system=android&imei=123".
                String scanUrl = UrlUtil.getUrl(mContext, "URL_request") + "history?opt=getScanslist&system=android&imei=" + imei;
                navHelper.goToInfoActity(scanUrl, R.id.info_type_default);
                break;
            case R.id.item_complain_history:
                String compaintUrl = UrlUtil.getUrl(mContext, "URL_request") + "complaint?opt=getComslist&system=android&imei=" + imei;
                navHelper.goToInfoActity(compaintUrl, R.id.info_type_compain_record);

                break;
            case R.id.item_online:
                // The click posts GO_TO_ONLENE rather than calling go2Online directly, so
                // go2Online runs on a later pass of the main thread's message loop.
                Message msg = mUIHandler.obtainMessage(GO_TO_ONLENE);
                msg.sendToTarget();
                break;
            case R.id.item_setting:
                jsFunction.setUp();
                break;
            case R.id.item_update:
                jsFunction.softwareUpdate();
                break;
            case R.id.item_about:
                navHelper.goToAboutHelp("file:///android_asset/about.html");
                break;
            case R.id.item_help:
                navHelper.goToAboutHelp("file:///android_asset/help.html");
                break;
            case R.id.linear_home:
                go2Home();
                break;

            case R.id.linear_more:
                // This screen is already showing, so the toolbar is only redrawn with "more"
                // selected; nothing navigates.
                mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
                mBtnScanner.setBackgroundResource(R.drawable.btn_scan);
                mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more_selected);
                break;

            case R.id.btn_titlebar_left:
                finish();
                break;

            case R.id.btn_titlebar_right:

                // Opens LoadHelpActivity with a "from" extra set to "more".
                Intent intent = new Intent();
                intent.setClass(mContext, LoadHelpActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("from", "more");
                intent.putExtras(bundle);
                mContext.startActivity(intent);

                break;

            default:
                break;
        }

    }

    private void go2Scanner() {
        // Redraws the toolbar with the scanner button selected and home and more unselected, then
        // navigates through navHelper.
        mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
        mBtnScanner.setBackgroundResource(R.drawable.btn_scan_selected);
        mBtnScanner.setBackgroundResource(R.drawable.btn_scan_selected);
        mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);
        navHelper.goToSanner();
    }

    private void go2Home() {
        // Same as go2Scanner, but with home selected before navigating home.
        mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home_selected);
        mBtnScanner.setBackgroundResource(R.drawable.btn_scan);
        mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);
        navHelper.goToHome();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the "more" highlight every time the screen returns to the foreground, undoing
        // what go2Scanner or go2Home left behind.
        mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
        mBtnScanner.setBackgroundResource(R.drawable.btn_scan);
        mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more_selected);

    }

    @Override
    protected void onDestroy() {

        // Pairs with putActivity in onCreate and runs before super.onDestroy.
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Does nothing; toolbar taps are handled by id in onClick.
     */
    @Override
    protected void ToolBarButtonOnClick(int position) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, R.string.title_quit).setIcon(
                android.R.drawable.ic_menu_close_clear_cancel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super is called, but its result is ignored. This method always returns true, so every
        // item counts as handled.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case MENU_EXIT:
                exit();
                break;
            default:
                break;
        }
        return true;
    }

    private void exit() {
        ExitHelper eHelper = new ExitHelper(this);
        eHelper.exit();
    }

    /**
     * Created with the activity, on the main thread. It acts only on GO_TO_ONLENE and ignores
     * other codes.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GO_TO_ONLENE:
                    go2Online();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Runs on the thread started by go2Online. It reads the chat server config, stores host and
     * port in the "socketHost" preferences, then starts ChatActivity or reports failure. Progress
     * starts first and is always stopped in finally.
     */
    public class getSocketHostInfo implements Runnable {

        public static final int GET_SUCCEED = 0;
        public static final int GET_FAIL = 1;

        Message message_process = null;
        String socketHostname;
        String socketHostPort;
        int port;

        @Override
        public void run() {

            try {

                mProgressHandler.sendEmptyMessage(R.id.progress_start);
                FtpUtil ftputil = FtpUtil.getInstance();

                // The config comes from the URL_request base plus "config/uploadUrl.txt" and is
                // returned as a map; only imServerHost and imServerPort are used.
                Map<String, String> map = ftputil.ReadUrl(UrlUtil.getUrl(MoreActivity.this,
                        "URL_request") + "config/" + "uploadUrl.txt");

                socketHostname = map.get("imServerHost");
                socketHostPort = map.get("imServerPort");

                // Values are stored before they are checked. If either is missing or empty,
                // go2Online's test fails again on the next tap and the lookup repeats. commit
                // writes synchronously before the check below.
                SharedPreferences user = MoreActivity.mContext.getSharedPreferences("socketHost",
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = user.edit();
                editor.putString("hostIP", socketHostname);
                editor.putString("hostPort", socketHostPort);
                editor.commit();

                if ((socketHostname == null || socketHostname.equals(""))
                        || (socketHostPort == null || socketHostPort.equals(""))) {
                    // This uses the class's own mUIHandler, which shadows the activity's. Sending
                    // GET_FAIL (1) to the activity's handler would be read as GO_TO_ONLENE and
                    // restart the lookup.
                    Message msg = mUIHandler.obtainMessage();
                    msg.what = GET_FAIL;
                    msg.sendToTarget();
                } else {

                    Intent intent = new Intent();
                    intent.setClass(mContext, ChatActivity.class);
                    // The chat screen is started from the worker thread through the enclosing
                    // activity.
                    MoreActivity.this.startActivity(intent);

                }
            } catch (Exception e) {
                // Any exception ends up here and is reported as GET_FAIL, for example a null map
                // failing on get, or an unreachable server.
                mUIHandler.sendEmptyMessage(GET_FAIL);
            } finally {
                try {
                    // The FTP connection is closed whether or not the lookup succeeded. A failure
                    // while closing is only printed, and progress_stop is still sent after it.
                    FtpManager.getInstance().closeCon();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                mProgressHandler.sendEmptyMessage(R.id.progress_stop);
            }

        }

        /**
         * Built together with the Runnable on the main thread, so the toast shows on the UI thread
         * even though run executes on a worker.
         */
        private Handler mUIHandler = new Handler() {
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case GET_FAIL:
                        Toast.makeText(mContext, "暂无客服为您服务!", Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
            }
        };

    }
}
