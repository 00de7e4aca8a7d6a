/*
 * Decides whether checks already ran today by building a date string from the calendar and
 * comparing it with one kept in SharedPreferences, and starts the server version check on a new
 * thread. isUpdateInOneDay only reads the "date" key in "dateInfo", which ServerVersionThread
 * writes. isCheckUpdateHomeToday reads and writes "lastDate" in "UserInfo" itself. The
 * constructor's handler goes to the worker thread, which reports its result there.
 */
package com.lorletia.reallife.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.Calendar;

/**
 * 
 *<p>程序处理检查是否有新版本</p>
 *
 */
public class CheckUpdate {

	private String nowDate;
	private SharedPreferences dateInfo;
	private Context context;
	private static final String TAG = "CheckUpdate";
	private Handler handler = null;
	
	/**
	 * @param context
	 * @param handler
	 */
	public CheckUpdate(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * 
	 * it will check if the checkdate is today or not
	 *  to avoid check many times and make users feel bad
	 */
	public boolean isUpdateInOneDay(){
		// The month stays zero-based, so month index 2 and day 5 of year Y give "Y-2-5".
		// ServerVersionThread builds the same format, so the strings match on the same day. With
		// no stored date the default "" never matches and the result is false.
		boolean isCheckUpdateInOneDay = false;
		Calendar c = Calendar.getInstance();
		String y = String.valueOf(c.get(Calendar.YEAR));
		String m = String.valueOf(c.get(Calendar.MONTH));
		String d = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		dateInfo = context.getSharedPreferences("dateInfo", Context.MODE_PRIVATE);
    	nowDate = new StringBuilder(y)
    	.append("-").append(m).append("-").append(d).toString().trim();
    		Log.v(TAG, "current time is: " + nowDate);
    	 String lastdate = dateInfo.getString("date", "");
    	 Log.v(TAG, "last update time is: " + lastdate);
    	 isCheckUpdateInOneDay = nowDate.equals(lastdate); 
		return isCheckUpdateInOneDay;
	} 
	/**
	 * 检查首页是否更新
	 */
	public boolean isCheckUpdateHomeToday() {
		// Unlike isUpdateInOneDay, this adds 1 to the month, so its string differs from the
		// dateInfo one. The first call on a new day saves today and returns false; later calls
		// that day return true.
		boolean isCheckHomeUpdate = true;
		final Calendar c = Calendar.getInstance();
		String y = String.valueOf(c.get(Calendar.YEAR));
		String m = String.valueOf(c.get(Calendar.MONTH) + 1);
		String d = String.valueOf(c.get(Calendar.DAY_OF_MONTH));

		final String date = new StringBuilder(y).append("-").append(m).append("-").append(d).toString().trim();
		SharedPreferences userInfo = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String lastDate = userInfo.getString("lastDate", "");
		if(!date.equals(lastDate)){// 今天未检查首页更新
			// 保存日期
			SharedPreferences.Editor editor = userInfo.edit();
			editor.putString("lastDate", date);
			editor.commit();
			isCheckHomeUpdate = false;
		} 
		
		return isCheckHomeUpdate;
	}
	
	public void checkUpdate(){
		// Returns at once; the result comes later as a message to the handler, on the handler's
		// thread.
		new Thread(new ServerVersionThread(context, handler)).start();
	
	}
	
	public Handler getUpdateHandler() {
		return handler;
	}
}
