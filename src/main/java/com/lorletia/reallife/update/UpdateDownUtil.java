/*
 * Downloads an APK or media file on a background thread to external storage after checking free
 * space, and reports results to the caller's Handler as messages whose codes are resource ids such
 * as no_sdcard, sdcard_is_full and down_file_fail. A file is opened only when the download
 * completes and the progress dialog is still showing. APKs go to the package installer and media
 * go to a video or audio player. The app update path also backs up a preferences file, resets two
 * counters and ends the process.
 */
package com.lorletia.reallife.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.InfoActivity;
import com.lorletia.reallife.utils.ActivityManager;
import com.lorletia.reallife.utils.FileUtil;
import com.lorletia.reallife.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateDownUtil {
	private final String TAG = "UpdateDownUtil";

	/**
	 * Used to open the HTTP stream, resolve app paths and preferences, and start the installer or
	 * player activities.
	 */
	private Context context;
	/**
	 * Receives status messages from the download threads and runs the install steps through post,
	 * so those steps run on this handler's thread.
	 */
	private Handler handler;
	// 进度条，当安装文件正在下载的时候出现进度条
	private ProgressDialog pBar;

	public UpdateDownUtil(Context c, Handler h) {
		this.context = c;
		this.handler = h;
	}
	/**
	 * Supplies the dialog whose isShowing() state each download method checks before opening the
	 * finished file.
	 */
	public UpdateDownUtil(Context c, Handler h,ProgressDialog p) {
		this.context = c;
		this.handler = h;
		this.pBar=p;
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 *            ， 要访问的URL
	 */
	public void downFile(final String url) {
		// Network and disk work run off the calling thread, and results reach the UI only through
		// handler messages.
		new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				String fileName = "RealLife.apk";
				try {
					URL myURL = new URL(url);
					URLConnection conn = myURL.openConnection();
					// getContentLength returns -1 when the length is unknown; isMemoryAvailable
					// then compares free space against -1, so the check passes.
					long fileSize = conn.getContentLength();
					is = HttpUtils.getHttpClient().getInputStream(url, context);
					File file = null;
					// Needs both a storage directory and the MEDIA_MOUNTED state; otherwise
					// no_sdcard is sent and nothing is written.
					if (Environment.getExternalStorageDirectory() != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						if (isMemoryAvailable(Environment.getExternalStorageDirectory(), fileSize)) {
							file = new File(Environment.getExternalStorageDirectory(), fileName);
						} else {
							Message msg = handler.obtainMessage(R.id.sdcard_is_full);
							msg.sendToTarget();
							return;
						}
					} else {
						Message msg = handler.obtainMessage(R.id.no_sdcard);
						msg.sendToTarget();
						return;
					}
					// Removes any earlier copy and then recreates an empty file for the stream to
					// fill.
					if (file.exists()) {
						file.delete();
					}
					if (!file.exists()) {
						file.createNewFile();
					}
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len;
					// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					// If the dialog was dismissed during the download, the file stays on storage
					// but is not installed.
					if (pBar.isShowing()) {
						update(file);
					}
				} catch (Exception e) {
					// Any failure, such as a malformed URL or an I/O error, is reported as
					// down_file_fail, and the finally block still closes both streams.
					Message msg = handler.obtainMessage(R.id.down_file_fail);
					msg.sendToTarget();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					}
				}
			}
		}.start();
	}

	/**
	 * On the handler's thread, copies certification.xml from the app's shared_prefs directory into
	 * the files directory and zeroes count and guide in UserInfo. It then hides the progress bar,
	 * opens the installer for the file and exits the process. If the backup step throws, the
	 * install still goes ahead and update_pBar_hide is sent twice.
	 */
	private void update(final File file) {
		// 更新界面UI,安装新的APK文件
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					File file1 = new File("data/data/" + context.getPackageName() + "/shared_prefs/certification.xml");
					File file2 = new File(context.getFilesDir(), "" + context.getPackageName() + "certification.xml");
					FileUtil.copyFile(file1, file2);
					SharedPreferences preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("count", 0);
					editor.putInt("guide", 0);
					// commit writes synchronously, so the reset values reach disk before
					// System.exit below ends the process.
					editor.commit();
				} catch (Exception e) {
					Message msg = handler.obtainMessage(R.id.update_pBar_hide);
					msg.sendToTarget();
				}

				Message msg = handler.obtainMessage(R.id.update_pBar_hide);
				msg.sendToTarget();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				context.startActivity(intent);
				ActivityManager.clearActivities(context);
				// Ends the process after the installer intent has been handed to the system.
				System.exit(0);
				((Activity) context).finish();
			}
		});
	}
	
	
	/**
	 * 下载闪购文件
	 * 
	 * @param url
	 *            ， 要访问的URL
	 */
	public void downFlashbuy(final String url) {
		// Follows the same flow as downFile but saves flashbuy.apk, and on success it only opens
		// the installer.
		new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				String fileName = "flashbuy.apk";
				try {
					URL myURL = new URL(url);
					URLConnection conn = myURL.openConnection();
					long fileSize = conn.getContentLength();
					is = HttpUtils.getHttpClient().getInputStream(url, context);
					File file = null;
					if (Environment.getExternalStorageDirectory() != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						if (isMemoryAvailable(Environment.getExternalStorageDirectory(), fileSize)) {
							file = new File(Environment.getExternalStorageDirectory(), fileName);
						} else {
							Message msg = handler.obtainMessage(R.id.sdcard_is_full);
							msg.sendToTarget();
							return;
						}
					} else {
						Message msg = handler.obtainMessage(R.id.no_sdcard);
						msg.sendToTarget();
						return;
					}
					if (file.exists()) {
						file.delete();
					}
					if (!file.exists()) {
						file.createNewFile();
					}
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					if (pBar.isShowing()) {
						installFlashbuy(file);
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage(R.id.down_file_fail);
					msg.sendToTarget();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					}
				}
			}
		}.start();
	}

	/**
	 * Unlike update, this leaves preferences alone and keeps the app running.
	 */
	private void installFlashbuy(final File file) {
		// 更新界面UI,安装新的APK文件
		handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(R.id.update_pBar_hide);
				msg.sendToTarget();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		});
	}

	public void downMediaFile(final String url,final String type) {
		new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				Log.d(TAG, url);
				File file = null;
				try {
					URL myURL = new URL(url);
					URLConnection conn = myURL.openConnection();
					long fileSize = conn.getContentLength();
					// For example, a URL ending in /a/clip.mp4 gives the name clip.mp4.
					String fileName  = url.substring(url.lastIndexOf("/")+1);
					is = HttpUtils.getHttpClient().getInputStream(url, context);
					if (Environment.getExternalStorageDirectory() != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						if (isMemoryAvailable(Environment.getExternalStorageDirectory(), fileSize)) {
							String absoluteFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lorletia";
							File fileAb = new File(absoluteFile);
							if (!fileAb.exists()) {
								// mkdir creates a single level, which is enough here because the
								// parent is the storage root itself.
								fileAb.mkdir();
							}
							file = new File(fileAb, fileName);

						} else {
							handler.obtainMessage(R.id.sdcard_is_full).sendToTarget();
							return;
						}
					} else {
						handler.obtainMessage(R.id.no_sdcard).sendToTarget();
						return;
					}
					if (file.exists()) {
						file.delete();
					}
					if (!file.exists()) {
						file.createNewFile();
					}
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					if (pBar.isShowing()) {
						// Unlike the APK paths, the player is started directly from this download
						// thread rather than through handler.post.
						handler.obtainMessage(R.id.update_pBar_hide).sendToTarget();
						InfoActivity.mediaCache.put(url, file.getAbsolutePath());
						Uri uri = Uri.fromFile(new File(file.getAbsolutePath()));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						if (type.equals("1")) {
							intent.setDataAndType(uri, "video/*");
							context.startActivity(intent);
						} else if (type.equals("2")) {
							intent.setDataAndType(uri, "audio/*");
							context.startActivity(intent);
						}
					}
				} catch (ActivityNotFoundException e) {
					handler.obtainMessage(R.id.player_No_Found).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(R.id.down_file_fail).sendToTarget();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					}
				}
			}
		}.start();
	}

	/**
	 * Free bytes are available blocks times block size; for example, 1000 blocks of 4096 bytes
	 * give 4,096,000 bytes, which is enough for a 4,000,000-byte file.
	 */
	private boolean isMemoryAvailable(File file, long fileSize) {
		StatFs sf = new StatFs(file.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getAvailableBlocks();
		long availCount = blockCount * blockSize;
		return availCount >= fileSize;
	}
}
