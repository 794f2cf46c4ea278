/*
 * Formats the current time, or the time thirty days earlier, as MM-dd HH:mm:ss text with no year,
 * in the default time zone.
 */
package com.draderen.test;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class DataUtil {
	
	public static String getCurrentTime(){
		
		long currentTime = System.currentTimeMillis();
		// A new formatter on each call, so no formatter is shared between threads.
		SimpleDateFormat formater = new SimpleDateFormat("MM-dd HH:mm:ss");
		
		return formater.format(currentTime);
	}
	
	public static String getBeforeTime(){
		
		long currentTime = System.currentTimeMillis();
		// 30 days earlier; computed in long to avoid int overflow
		long before = currentTime - 30L * 24 * 60 * 60 * 1000;
		SimpleDateFormat formater = new SimpleDateFormat("MM-dd HH:mm:ss");
		
		return formater.format(before);
	}
}
