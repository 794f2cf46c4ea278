/*
 * Appends encrypted debug lines to draderen_device.log in external storage when the static debug
 * flag is on. The constructor sets and creates the file only if debug is already true and storage
 * is mounted; otherwise file stays null and inputText returns without writing. Each line is the
 * text plus a separator and timestamp, encrypted by DESUtil with key, then written at the end of
 * the file followed by CRLF.
 */
package com.draderen.test;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LogUtil {

	/**
	 * Must be set before a LogUtil is constructed; turning it on later does nothing for existing
	 * instances, because their file stays null.
	 */
	public static boolean debug = false;
	public static String key = "YOUR_KEY";

	private File file;
	private File externalStorageDirectory;

	public LogUtil() {
		if (debug) {
			externalStorageDirectory = Environment.getExternalStorageDirectory();
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				file = new File(externalStorageDirectory.getAbsolutePath(), "draderen_device.log");
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void inputText(String text) {
		if (!debug) {
			return;
		}
		if (file == null) {
			return;
		}
		String data = encrypt(text);
		// If encryption throws, the line is dropped rather than written unencrypted.
		if (data == null) {
			return;
		}
		text = data + "\r\n";
		try {
			RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
			try {
				long fileLength = file.length();
				// 将写文件指针移到文件尾。
				randomFile.seek(fileLength);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				randomFile.write(text.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				randomFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String encrypt(String text) {
		String data = null;
		try {
			data = DESUtil.encrypt(text + "---------------" + DataUtil.getCurrentTime(), key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

}
