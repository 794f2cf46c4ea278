package com.draderen.event;

import com.draderen.entity.User;

/**
 * Result of an upgrade or bind: 0 success with the user, 1 user cancel, 2 failed.
 */
public final class UserUpgradeEvent implements Event {

	private int result;

	private User user;

	public UserUpgradeEvent(int result, User user) {
		this.result = result;
		this.user = user;
	}

	public int getResult() {
		return result;
	}

	public User getUser() {
		return user;
	}
}
