package com.draderen.event;

/**
 * Result of an invite: 0 success, 1 user cancel, 2 failed (see InviteHandler).
 */
public final class InviteEvent implements Event {

	private int result;

	private String data;

	public InviteEvent(int result, String data) {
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
