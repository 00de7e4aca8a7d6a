/*
 * Splash screen that prepares the app and decides whether an update is needed before moving on. On
 * first run it sends a launcher shortcut broadcast and clears a folder on external storage. On
 * every run it saves the device ID and first-run flag in "UserInfo" and starts LocationService.
 * With a network, it may start a background request that records a newer version ID, and it asks
 * CheckUpdate for a version check whose result returns through updateHandler on the main thread.
 * No-update, declined and error outcomes end in notUpdate, which opens the help guide once and
 * otherwise the scanner screen.
 */
package com.lorletia.reallife.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.update.CheckUpdate;
import com.lorletia.reallife.update.UpdateDownUtil;
import com.lorletia.reallife.utils.BaseHandler;
import com.lorletia.reallife.utils.FileUtil;
import com.lorletia.reallife.utils.HomeCheckHandler;
import com.lorletia.reallife.utils.HomeItemColumn;
import com.lorletia.reallife.utils.HttpUtils;
import com.lorletia.reallife.utils.NetworkState;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

public class StartActivity extends Activity {
	private Context mContext;
	private CheckUpdate updateChecker;
	private ProgressDialog pBar;
	/**
	 * Device ID read in onCreate, saved under "imei" and sent with the homeCheckUpdate request.
	 */
	private String imei = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		SharedPreferences mPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.start);
		mContext = this;
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the device ID needs the phone-state permission; the value is used both in
		// preferences and by the background request.
		imei = telephonyManager.getDeviceId();

		SharedPreferences mp = getSharedPreferences("UserInfo", android.content.Context.MODE_PRIVATE);
		boolean isfirst = mp.getBoolean("isfirst", true);
		// isfirst defaults to true and is set to false just below, so the shortcut and cache
		// clean-up happen only on the first launch after the preferences are empty.
		if (isfirst) {
			createDeskShortCut();
			deleteCache();
		}
		// Written on every launch, so the stored imei follows the current device ID.
		SharedPreferences.Editor edit = mp.edit();
		edit.putString("imei", imei);
		edit.putBoolean("isfirst", false);
		edit.commit();
		
		//location
		Intent locateService = new Intent(this,LocationService.class);
		startService(locateService);
		
		// Without a network both update checks are skipped and the app goes straight to the timed
		// transition.
		if (NetworkState.isNetworkAvailable(this)) {
			checkUpdate();
		} else {
			notUpdate();
		}

	}

	/**
	 * Builds the launcher install-shortcut broadcast; "duplicate" false asks the launcher not to
	 * add a second icon, and the wrapped MAIN/LAUNCHER intent points back to this activity so the
	 * shortcut reopens the splash screen.
	 */
	private void createDeskShortCut() {

		// create shortcut if not present
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", false); // 不允许重复创建


		// 快捷方式的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);


		// 初始化一个指向StartActivity的intent
		Intent intent = new Intent(getApplicationContext(), StartActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 发送广播
		sendBroadcast(shortcut);
	}

	/**
	 * "LoadHelp" is true until closeOpenLoadHelp stores false, so the help guide is reached only
	 * on the first transition out of this screen.
	 */
	private boolean shouldOpenLoadHelp() {
		SharedPreferences settings = getSharedPreferences("Settings", android.content.Context.MODE_PRIVATE);
		boolean ret = settings.getBoolean("LoadHelp", true);
		return ret;
	}

	private void closeOpenLoadHelp() {
		SharedPreferences settings = getSharedPreferences("Settings", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("LoadHelp", false);
		edit.commit();

	}

	/**
	 * Passes the reallife folder on external storage to FileUtil, which decides what is removed.
	 */
	private void deleteCache() {
		FileUtil.deleteLastFromFloder(Environment.getExternalStorageDirectory().getPath() + "/reallife/");
	}

	/**
	 * Two independent checks: the once-a-day home check runs on its own thread, while
	 * CheckUpdate's version check reports later through updateHandler; if CheckUpdate says a check
	 * was already done within a day, the app moves on immediately.
	 */
	private void checkUpdate() {
		// 构造检查更新对象
		updateChecker = new CheckUpdate(this, updateHandler);
		// 检查当天是否检查过更新,否则检查新版本
		if (!updateChecker.isCheckUpdateHomeToday()) {
			// Not awaited; the version check below proceeds while this request runs.
			getCheckUpdateHttpRustlt();
		}
		// 检查更新检查
		if (!updateChecker.isUpdateInOneDay()) {
			// 检查版本更新
			updateChecker.checkUpdate();
		} else {
			notUpdate();
		}
	}

	// 不需要更新强制进入应用
	protected void notUpdate() {

		// Fires once after 1200 ms on the timer's thread; the task cancels the timer itself so
		// that thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				Intent intent = new Intent();
				
				// The flag is cleared before navigating so the guide appears only once, and the
				// extras carry "from"="start" to LoadHelpActivity.
				if (shouldOpenLoadHelp()) {
					closeOpenLoadHelp();
					intent.setClass(StartActivity.this, LoadHelpActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "start");

					intent.putExtras(bundle);
					// 跳转到启动引导页面

				} else {
					// 跳转到首页

					intent.setClass(StartActivity.this, ScannerActivity.class);

				}
				StartActivity.this.startActivity(intent);
				// Finishing removes the splash screen from the back stack, so Back from the next
				// screen does not return here.
				StartActivity.this.finish();
				timer.cancel();
			}
		}, 1200);

	}

	/**
	 * 联网检查版本更新
	 */
	private void getCheckUpdateHttpRustlt() {
		// Runs off the main thread because it does a blocking HTTP post; it only writes
		// preferences and never touches the UI.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				String url = HttpUtils.getUrl(mContext, "URL_request") + "homeCheckUpdate";
				// 参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("system", "android"));
				params.add(new BasicNameValuePair("imei", imei));
				try {
					// On any exception the error is only printed and result stays "".
					result = HttpUtils.getHttpClient().doPost(params, mContext, url);
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 解析结果
				if (result != null) {
					// 解析查询结果
					BaseHandler handler = new HomeCheckHandler();
					handler.parse(result);
					// HomeCheckHandler.parse leaves its output in the static BaseHandler.hash, and
					// only the first "checkVersion" entry is read.
					Vector<HomeItemColumn> loginColumn = (Vector<HomeItemColumn>) BaseHandler.hash.get("checkVersion");
					if (loginColumn != null && loginColumn.size() > 0) {
						HomeItemColumn column = loginColumn.get(0);
						if (column != null) {
							String newVersion = column.getVersion();
							if (newVersion != null && !newVersion.equals("")) {
								try {
									// Example: the server returns "12" and the stored oldVersionID
									// is 10 (0 if never stored); 12 > 10, so newVersionID=12 and
									// isUpdate=true are saved. A non-numeric version throws and is
									// ignored, and an equal or lower ID changes nothing.
									int nVersioID = Integer.parseInt(newVersion);
									SharedPreferences mPrefs = mContext.getSharedPreferences("UserInfo",
											Context.MODE_PRIVATE);
									// 老版本ID
									int oVersionID = mPrefs.getInt("oldVersionID", 0);
									// 如果服务器返回的新版versionID大于老版本ID,则认为需要提示用户手动升级
									if (nVersioID > oVersionID) {
										SharedPreferences.Editor editor = mPrefs.edit();
										// 用户最新版本ID
										editor.putInt("newVersionID", nVersioID);
										editor.putBoolean("isUpdate", true);
										// 提交
										editor.commit();
									}
								} catch (Exception e) {

								}
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 显示错误提示,确认后进入应用
	 */
	private void displayFrameworkBugMessage(String message) {
		// Shows a message whose confirm button continues into the app through notUpdate.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.alert_button_confirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						notUpdate();
					}
				});
		builder.show();
	}

	/**
	 * 构建强制升级窗体
	 * 
	 * @param updateUrl
	 *            下载更新包地址
	 */
	private void openForceUpdateDialog(final String updateUrl, String updateMessage) {
		// In the forced-update dialog, Yes shows a spinner and starts the download, whose result
		// comes back through updateHandler; No or the Back key ends the process.
		AlertDialog.Builder forceAlertDialog = new AlertDialog.Builder(this);
		forceAlertDialog.setTitle(this.getString(R.string.msg_update_alert_title));
		forceAlertDialog.setMessage(updateMessage);
		// 确定升级
		forceAlertDialog.setPositiveButton(this.getString(R.string.alert_button_yes),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pBar = ProgressDialog.show(StartActivity.this, StartActivity.this.getString(R.string.msg_download), StartActivity.this.getString(R.string.msg_update_download_message), true);
						/** 下载更新软件 */
						new UpdateDownUtil(StartActivity.this, updateHandler, pBar).downFile(updateUrl);
					}
				});
		// 拒绝按钮
		forceAlertDialog.setNegativeButton(this.getString(R.string.alert_button_no),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
						finish();
					}
				});
		// 设置BACK键拦截: 与拒绝相同, 退出应用
		forceAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back ends the process the same way as the No button; returning false leaves the
				// key to the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					System.exit(0);
				}
				return false;
			}
		});
		// 显示强制更新提示
		forceAlertDialog.show();
	}

	
	/**
	 * 构建可选升级窗体
	 * 
	 * @param updateUrl
	 *            下载更新包地址
	 */
	private void openNotforceUpdateDialog(final String updateUrl, String updateMessage) {
		// setCancelable(false) below stops Back from dismissing the optional dialog, so the user
		// must either download or continue through notUpdate.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.msg_update_alert_title));
		builder.setMessage(updateMessage);
		// 是
		builder.setPositiveButton(this.getString(R.string.alert_button_yes),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pBar = ProgressDialog.show(StartActivity.this, StartActivity.this.getString(R.string.msg_download), StartActivity.this.getString(R.string.msg_update_download_message), true);
						/** 下载更新软件 */
						new UpdateDownUtil(StartActivity.this, updateHandler, pBar).downFile(updateUrl);
					}
				});
		// 否,直接进入
		builder.setNegativeButton(this.getString(R.string.alert_button_no),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						notUpdate();
					}
				});
		builder.setCancelable(false);
		// 显示可选更新提示
		builder.show();
	}

	/**
	 * 处理版本检查与下载结果
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes are R.id values posted by CheckUpdate and UpdateDownUtil; the handler
			// is created with the activity on the main thread, so dialogs can be shown here.
			switch (msg.what) {
			// NO_SDCARD----没检测到SDCARD
			case R.id.no_sdcard:
				// Each failure case first hides the download spinner, then shows a message whose
				// confirm button continues into the app.
				if (pBar.isShowing())
					pBar.cancel();
				displayFrameworkBugMessage(StartActivity.this.getString(R.string.msg_insertcard));
				break;
			// DOWN_FILE_FAIL----下载更新文件失败
			case R.id.down_file_fail:
				if (pBar.isShowing())
					pBar.cancel();
				displayFrameworkBugMessage(StartActivity.this.getString(R.string.msg_faildown));
				break;
			// SDCARD_IS_FULL----sd卡内存空间不足
			case R.id.sdcard_is_full:
				if (pBar.isShowing())
					pBar.cancel();
				displayFrameworkBugMessage(StartActivity.this.getString(R.string.msg_sdcard_full));
				break;
			// UPDATE_PBAR_HIDE----隐藏下载进度对话框
			case R.id.update_pBar_hide:
				if (pBar.isShowing())
					pBar.cancel();
				break;
			// NO_NEW_VERSION---没新版本
			case R.id.no_new_version:
				notUpdate();
				break;
			// FORCE_UPDATE----强制更新
			case R.id.force_update:
				// msg.obj is read as [updateUrl, updateMessage]; a null list skips the dialog and
				// enters the app.
				List<String> forceDataList = (List<String>) msg.obj;
				if (forceDataList != null) {
					// updateUrl
					String updateUrl = forceDataList.get(0);
					String updateMessage = forceDataList.get(1);
					// 调用构建强制升级窗体
					openForceUpdateDialog(updateUrl, updateMessage);
				} else {
					notUpdate();
				}
				break;
			// NOTFORCE_UPDATE---可选更新
			case R.id.notforce_update:
				List<String> notforceList = (List<String>) msg.obj;
				if (notforceList != null) {
					// updateUrl
					String updateUrl = notforceList.get(0);
					String updateMessage = notforceList.get(1);
					// 提示用户可选更新处理
					openNotforceUpdateDialog(updateUrl, updateMessage);
				} else {
					notUpdate();
				}
				break;
			// GET_NEW_VERSION_FAIL---获取新版本信息失败
			case R.id.get_new_version_fail:
				notUpdate();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
