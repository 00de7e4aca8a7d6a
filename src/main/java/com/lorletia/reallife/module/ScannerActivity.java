/*
 * Shows the camera scan screen by extending CaptureActivity and adding a title bar, a bottom
 * toolbar and a scanner button. The base class decodes and calls handleDecodeForWeb, which passes
 * the code and its type to ScanCompletedActivity. Toolbar taps move the highlight and navigate
 * home or to the more screen. Back asks for confirmation before exiting through ExitHelper.
 */
package com.lorletia.reallife.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.decode.CaptureActivity;
import com.lorletia.reallife.frame.TitleBar;
import com.lorletia.reallife.frame.ToolBar;
import com.lorletia.reallife.utils.ActivityManager;
import com.lorletia.reallife.utils.ExitHelper;
import com.lorletia.reallife.utils.NaviActionHelper;

/**
 * web版扫码界面
 * 
 */

public class ScannerActivity extends CaptureActivity implements View.OnClickListener {

    /**
     * Options-menu item id, matched in onOptionsItemSelected.
     */
    private static final int MENU_EXIT = Menu.FIRST;

    private Button btn_Scan;
    private ToolBar toolBar;
    private TitleBar titleBar;

    private NaviActionHelper navHelper;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        navHelper = new NaviActionHelper(ScannerActivity.this);
        // initView runs after super.onCreate; the navbar, titlebar and btn_scanner views must be
        // findable by then, or the lookups in initView return null.
        initView();
        ActivityManager.putActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground reselects the scanner button and records SCAN_ACTIVITY in
        // ActivityManager's static current-screen field.
        btn_Scan.setBackgroundResource(R.drawable.btn_scan_selected);
        toolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
        toolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);
        ActivityManager.Current_ACTIVITY = ActivityManager.SCAN_ACTIVITY;

    }

    @Override
    protected void onDestroy() {
        // Pairs with putActivity in onCreate and runs before super.onDestroy.
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void handleDecodeForWeb(String barText, String codeType) {
        // barText goes out as "code" and codeType as "codetype". This activity is not finished, so
        // it stays under ScanCompletedActivity.
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(ScannerActivity.this, ScanCompletedActivity.class);
        bundle.putString("code", barText);
        bundle.putString("codetype", codeType);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    private void initView() {

        toolBar = (ToolBar) findViewById(R.id.navbar);

        toolBar.setBarOnClickListener(ScannerActivity.this);

        titleBar = (TitleBar) findViewById(R.id.titlebar);

        titleBar.setBarOnClickListener(ScannerActivity.this);
        // The left button is hidden and the right one gets the scan-help background, then its
        // layout is set below.
        titleBar.hideBarButton(TitleBar.BUTTON_LEFT);
        titleBar.setBtnBackgound(TitleBar.BUTTON_RIGHT, R.drawable.btn_scan_help);

        titleBar.setTitelText("扫码查询");
        titleBar.setBtnLayout(TitleBar.BUTTON_RIGHT, 0.0F, 44.0F);

        btn_Scan = (Button) findViewById(R.id.btn_scanner);
        // Only the scanner button needs its own listener; both bars forward their clicks here
        // through setBarOnClickListener.
        btn_Scan.setOnClickListener(ScannerActivity.this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scanner:

                // Already on the scan screen, so only the highlight is redrawn.
                btn_Scan.setBackgroundResource(R.drawable.btn_scan_selected);
                toolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
                toolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);

                break;
            case R.id.linear_home:
                toolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);
                btn_Scan.setBackgroundResource(R.drawable.btn_scan);
                toolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home_selected);

                navHelper.goToHome();

                break;
            case R.id.linear_more:
                btn_Scan.setBackgroundResource(R.drawable.btn_scan);
                toolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
                toolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more_selected);
                // The highlight is set before navigating to the more screen.
                navHelper.goToMoreActivity();
                break;

            case R.id.btn_titlebar_right:
                //进入扫码帮助界面
            	Intent intentScanHelp = new Intent();
                // Passes the asset page as "url" and its title as "title".
                intentScanHelp.putExtra("url", "file:///android_asset/scan_help.html");
                intentScanHelp.putExtra("title", "扫码帮助");
                intentScanHelp.setClass(this, ScanHelpActivity.class);
                startActivity(intentScanHelp);
                break;
                
            default:
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, R.string.title_quit).setIcon(
                android.R.drawable.ic_menu_close_clear_cancel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super's result is ignored, and true is always returned, so every item counts as handled.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called, and false is returned for every key. Back only opens a
        // confirm dialog: OK calls exit, and cancel just closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                    .setTitle(R.string.title_quit).setMessage(R.string.msg_quit)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exit();
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
        return false;
    }

    //退出
    private void exit() {
        // Exit is delegated to ExitHelper, built with this activity.
        ExitHelper eHelper = new ExitHelper(this);
        eHelper.exit();
    }

}
