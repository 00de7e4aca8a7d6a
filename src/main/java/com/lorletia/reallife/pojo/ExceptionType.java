/*
 * Keeps the last error as process-wide static state: a numeric type meant to hold one of the 1000x
 * constants, and a message, both set and read through static accessors.
 */
package com.lorletia.reallife.pojo;

public class ExceptionType {
	/**
	 * Starts at 0, which matches none of the constants, until setExceptionType is called.
	 */
	private static int exceptionType = 0; // 异常类型：1、请求超时 2、连接超时 3、SAX解析异常 4、其他异常(请求异常) 
	private static String exceptionMsg = ""; // 异常信息：或异常名称
	
	public static final int REQUEST_TIMEOUT_EXCEPTION = 10001; // 请求超时异常
	public static final int CONNECT_TIMEOUT_EXCEPTION = 10002; // 连接超时异常
	public static final int SAXXML_EXCEPTION = 10003; // SAX解析异常
	public static final int REQUEST_EXCEPTION = 10004; // 其他异常(请求异常)
	public static final int RESPONSE_EXCEPTION = 10005; // 返回之后的解析异常

	public static String getExceptionMsg() {
		return exceptionMsg;
	}
	public static void setExceptionMsg(String exceptionMsg) {
		ExceptionType.exceptionMsg = exceptionMsg;
	}
	public static int getExceptionType() {
		return exceptionType;
	}
	public static void setExceptionType(int exceptionType) {
		ExceptionType.exceptionType = exceptionType;
	}
	
}
