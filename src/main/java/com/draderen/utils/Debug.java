package com.draderen.utils;

import android.util.Log;

/**
 * Log wrapper of the SDK. Nothing is logged unless LOG_FLAG is set (the controller sets it from the
 * debug attribute of DraderenSDK.xml).
 */
public class Debug {

	public static boolean LOG_FLAG = false;

	private static final String TAG = "DraderenSDK";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (LOG_FLAG) Log.i(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (LOG_FLAG) Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (LOG_FLAG) Log.e(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (LOG_FLAG) Log.w(tag, String.valueOf(msg));
	}

	public static void w(Throwable e) {
		if (LOG_FLAG) Log.w(TAG, e);
	}
}
