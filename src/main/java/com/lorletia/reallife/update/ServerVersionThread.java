/*
 * Runs in the background to fetch the latest version from the server and reports the outcome to a
 * Handler. The message's what is no_new_version, force_update, notforce_update or
 * get_new_version_fail. It caches the device IMEI in "UserInfo", posts system=android to the
 * URL_update address, parses the XML reply with VersionHandler and compares the version id with
 * the installed versionCode. For an update, msg.obj is a list of download URL, message text,
 * version name and version id, in that order.
 */
package com.lorletia.reallife.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.pojo.Version;
import com.lorletia.reallife.utils.HttpUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;

public class ServerVersionThread implements Runnable {

	private Context context;
	private Handler handler;
	private SharedPreferences dateInfo;
	// 当前时间
	private String nowDate;
	private final String TAG = "ServerVersionUtil";
	
	public ServerVersionThread(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
		@Override
		public void run() {
			
			
			// 从保存信息的地方取出imei号。
			// imei也只有第一次获取之后，取出就可以了，因为该机器的imei是不变的
			SharedPreferences userInfo = context
					.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			String imei = userInfo.getString("imei", "");
			// The telephony service is asked only when no IMEI is cached, and the value is saved
			// so later runs skip the lookup.
			if (imei == null || imei.equals("")) {// 如果没有值，就通过方法获取
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				imei = tm.getDeviceId();
				// 保存imei
				SharedPreferences.Editor editor = userInfo.edit();
				editor.putString("imei", imei);
				editor.commit();
			}

			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("system", "android"));
			try{
				String url = HttpUtils.getUrl(context, "URL_update");
				String xml = HttpUtils.getHttpClient().doPost(params,
						context, url);
				// A missing or empty reply counts as no new version, not as a failure, and ends
				// the run here.
				if(xml==null||"".equals(xml)){
					Message msg = new Message();
					msg.what = R.id.no_new_version;
					handler.sendMessage(msg);
					return ;
				}
				
				StringReader sr = new StringReader(xml);
				InputSource is = new InputSource(sr);
				VersionHandler versionHandler = new VersionHandler();
				SAXParserFactory sf = SAXParserFactory.newInstance();
				SAXParser sp = sf.newSAXParser();
				// The handler fills a Version while parsing; a parse error goes to the catch and
				// is reported as get_new_version_fail.
				sp.parse(is,versionHandler);
				Version version = versionHandler.getVersion();
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = null;
				int vcode = 0;
				// The installed versionCode is the number the server's id must exceed, and a
				// failed lookup also ends in the catch.
				pi = pm.getPackageInfo("com.lorletia.core.client.android", 0);
				vcode = pi.versionCode;
				if (version == null) {
					Message msg = new Message();
					msg.what = R.id.no_new_version;
					handler.sendMessage(msg);
				} else {
					String updateUrl = version.getUrl();
					String message = version.getMessage();
					// An update needs state "0", a non-zero id, a non-empty version name and an id
					// above the installed code. For example, server id 12 against installed 11
					// passes, while 11 against 11 goes to the else branch and reports
					// no_new_version.
					if (version.getState().equals("0")
						&& (version.getVerId() != 0)
						&& (!"".equals(version.getVersion()))
						&&(version.getVerId() > vcode)) {// 0表示成功
					// 检查是否要强迫更新--------0代表强制更新，1代表非强制更新
					// 1.为强制更新
					if (version.getForce().equals("0")) {						
							List<String> list = new ArrayList<String>();
							list.add(updateUrl);
							list.add(message);
							list.add(version.getVersion());
							// 保存当前的版本号
							list.add(String.valueOf(version.getVerId()));
							// 发送消息
							Message msg = new Message();
							msg.what = R.id.force_update;
							msg.obj = list;
							handler.sendMessage(msg);
					}else if (version.getForce().equals("1")) {
						// 存入当前天的日期
						Calendar c = Calendar.getInstance();
						String y = String.valueOf(c.get(Calendar.YEAR));
						String m = String.valueOf(c.get(Calendar.MONTH));
						String d = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
						dateInfo = context.getSharedPreferences("dateInfo",
								Context.MODE_PRIVATE);
						nowDate = new StringBuilder(y)
								.append("-").append(m).append("-").append(d).toString().trim();

						SharedPreferences.Editor editor = dateInfo.edit();
						editor.putString("date", nowDate);
						editor.commit();
						// 2.保存数据
						List<String> list = new ArrayList<String>();
						list.add(updateUrl);
						list.add(message);
						list.add(version.getVersion());
						// 保存当前的版本号
						list.add(String.valueOf(version.getVerId()));
						// 3.发送消息
						Message msg = new Message();
						msg.what = R.id.notforce_update;
						msg.obj = list;
						handler.sendMessage(msg);
					}
				} else {
					// 不需要更新时，存入当前天的日期
					Calendar c = Calendar.getInstance();
					String y = String.valueOf(c.get(Calendar.YEAR));
					String m = String.valueOf(c.get(Calendar.MONTH));
					String d = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
					dateInfo = context.getSharedPreferences("dateInfo",
							Context.MODE_PRIVATE);

					nowDate = new StringBuilder(y).append("-").append(m)
							.append("-").append(d).toString().trim();
				
					SharedPreferences.Editor editor = dateInfo.edit();
					editor.putString("date", nowDate);
					editor.commit();
				
					Message msg = new Message();
					msg.what = R.id.no_new_version;
					handler.sendMessage(msg);
				}
			}}catch(Exception e){
				Log.e(TAG, "check update exception is: "+e.getMessage());
				Message msg = new Message();
				msg.what = R.id.get_new_version_fail;
				handler.sendMessage(msg);
			}
		}

}
