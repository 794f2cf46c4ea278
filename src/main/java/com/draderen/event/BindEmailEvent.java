package com.draderen.event;

/**
 * Result of binding an email: 0 success, 1 user cancel, 2 failed (see BindEmailHandler).
 */
public final class BindEmailEvent implements Event {

	private int result;

	private String data;

	public BindEmailEvent(int result, String data) {
		this.result = result;
		this.data = data;
	}

	public int getResult() {
		return result;
	}

	public String getData() {
		return data;
	}
}
