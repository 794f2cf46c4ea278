package com.draderen.engine.manager.impl;

import android.content.Context;

import com.draderen.manager.ExceptionManager;
import com.draderen.network.CrashUploadRequest;
import com.draderen.utils.Debug;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends exceptions to the server's error report (/api/pingback/error_report). Once
 * enableAutoCatchException has run, uncaught exceptions are sent too and then passed on to the
 * handler that was installed before.
 */
public class ExceptionManagerImpl implements ExceptionManager {

	private Thread.UncaughtExceptionHandler previousHandler;

	private Thread.UncaughtExceptionHandler autoCatchHandler;

	/**
	 * The context is not needed: the report is sent through the controller's client.
	 */
	public ExceptionManagerImpl(Context context) {
	}

	@Override
	public void notifyException(Throwable e) {
		notifyException(Thread.currentThread(), e);
	}

	@Override
	public void notifyException(Thread t, Throwable e) {
		Debug.w(e);
		StringWriter stack = new StringWriter();
		e.printStackTrace(new PrintWriter(stack));
		Map<String, String> map = new HashMap<String, String>();
		map.put("thread", t == null ? "" : t.getName());
		map.put("error", e.toString());
		map.put("stack", stack.toString());
		new CrashUploadRequest(map).connect();
	}

	@Override
	public synchronized void enableAutoCatchException() {
		if (autoCatchHandler != null) {
			return;
		}
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		autoCatchHandler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				try {
					if (!fromCrashUpload(e)) {
						notifyException(t, e);
					}
				} catch (Throwable ex) {
					Debug.w(ex);
				}
				if (previousHandler != null) {
					previousHandler.uncaughtException(t, e);
				}
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(autoCatchHandler);
	}

	/**
	 * A failure of the upload itself is not reported again, or each report would start another.
	 */
	private static boolean fromCrashUpload(Throwable e) {
		for (StackTraceElement element : e.getStackTrace()) {
			if (element.getClassName().startsWith(CrashUploadRequest.class.getName())) {
				return true;
			}
		}
		return false;
	}
}
