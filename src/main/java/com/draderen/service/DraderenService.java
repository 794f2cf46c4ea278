package com.draderen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.draderen.utils.Debug;

/**
 * Started by DraderenController in an SDK debug build (Constants.DEBUG). It only marks the debug
 * run in the log and keeps no work of its own.
 */
public class DraderenService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Debug.i("DraderenService", "SDK debug build running.");
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
