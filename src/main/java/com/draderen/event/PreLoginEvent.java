package com.draderen.event;

/**
 * Result of a pre-login: 0 success with the server data, 1 user cancel, 2 failed with the message.
 */
public final class PreLoginEvent implements Event {

	private int result;

	private String data;

	public PreLoginEvent(int result, String data) {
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
