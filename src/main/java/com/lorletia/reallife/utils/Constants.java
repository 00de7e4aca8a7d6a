/*
 * Shared constants: a registration failure code, server connection values, key and action strings,
 * a notification id and a database file name.
 */
package com.lorletia.reallife.utils;

public class Constants {
	public static final int REGISTER_FAIL = 0;
	public static final String IP_PORT = "ipPort";
	public static final String SERVER_IP = "192.168.1.101";
	public static final int SERVER_PORT = 8080;
	public static final String SAVE_USER = "saveUser";

	public static final int NOTIFY_ID = 2321; // 通知的id
	public static final String DBNAME = "qq.db"; // 数据库名
	public static final String MSGKEY = "message";
	public static final String ACTION = "com.way.message";
	public static final String BACKKEY_ACTION = "com.way.backKey";
}
