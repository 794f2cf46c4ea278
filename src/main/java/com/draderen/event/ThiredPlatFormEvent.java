package com.draderen.event;

/**
 * Result of a third-platform request (share, friend list). Codes: 0 success, 1 failed, 2 platform
 * disabled, 3 platform not supported, 4 user cancel.
 */
public final class ThiredPlatFormEvent implements Event {

	private int result;

	private String data;

	public ThiredPlatFormEvent(int result, String data) {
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
