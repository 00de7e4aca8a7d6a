/*
 * Formats the current time as text for chat messages.
 */
package com.lorletia.reallife.im;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天消息的时间
 */
public class MyDate {

	/**
	 * 当前时间, 如 2013-05-20 14:30:00
	 */
	public static String getDateEN() {
		// A new formatter on each call avoids sharing SimpleDateFormat state between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}
}
