package com.draderen.utils;

public class EncryptUtil implements NotProguard {

	static {
		System.loadLibrary("NativeEncrypt");
	}

	/**
	 * encrypt string in native code
	 * @param str string
	 * @return encrypted string
	 */
	public static  String encryptString(String str) {
		return nativeEncrypt(str);
	}

	private static native String nativeEncrypt(String str);
    public native static byte[] nativeAES(String str);

	public static native String encryptVertify(String str);
}
