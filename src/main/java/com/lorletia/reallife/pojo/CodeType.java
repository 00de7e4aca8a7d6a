/*
 * Holds one process-wide code type flag that starts as Z code; the two setters switch it between
 * ZCODE and QRCODE.
 */
package com.lorletia.reallife.pojo;

public class CodeType {
	private static int codeType = 0; // 编码类型：Z码——0;QR码——1
	public static final int ZCODE = 0;
	public static final int QRCODE = 1;
	
	public static int getCodeType() {
		return codeType;
	}
	public static void setZCodeType() {
		CodeType.codeType = CodeType.ZCODE;
	}
	public static void setQRCodeType() {
		CodeType.codeType = CodeType.QRCODE;
	}
}
