/*
 * Decrypts Base64 text with single DES in ECB mode and PKCS5 padding, using a key given as a
 * string, and returns UTF-8 text.
 */
package com.lorletia.reallife.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/**
 * DES解密(ECB/PKCS5Padding, 密文为Base64)
 */
public class DESHelper {

	/**
	 * 解密Base64编码的DES密文, 返回UTF-8明文
	 */
	public static String decode(String text, String key) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key's UTF-8 form; a shorter key throws.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		// The Base64 text is decoded first; a wrong key or damaged input makes doFinal throw, and
		// the exception goes to the caller.
		byte[] plain = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}
}
