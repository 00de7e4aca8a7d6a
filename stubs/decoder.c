/*
 * Stand-in for the native library "decoder" (libdecoder.so) that com.lorletia.zzmandroid.ZZMJni
 * loads: the maker's Z-code decoder cannot be had. This one recognises no Z code: decode always
 * returns NULL, so the scanner goes on to read the frame as a QR code.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_lorletia_zzmandroid_ZZMJni_decode(JNIEnv *env, jobject obj,
		jbyteArray data, jint offset, jint length) {
	return NULL;
}
