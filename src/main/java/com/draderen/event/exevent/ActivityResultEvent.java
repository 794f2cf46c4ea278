package com.draderen.event.exevent;

import android.content.Intent;

import com.draderen.event.Event;

/**
 * An activity result forwarded by DraderenPlatform.onActivityResult, for the handlers that started
 * an activity for result.
 */
public final class ActivityResultEvent implements Event {

	private int requestCode;

	private int resultCode;

	private Intent data;

	public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
