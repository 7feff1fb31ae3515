/*
 * Loads the native library nhurl on class initialization; getBaseUrl is implemented natively.
 */
package com.misavik.nianhua.util;

public abstract class JniUtil {

	public static native String getBaseUrl();

	static {
		System.loadLibrary("nhurl");
	}

}
