package com.draderen.event;

import com.draderen.entity.User;

/**
 * Result of a logout: 0 success with the user that was logged out, 1 nobody was logged in.
 */
public final class UserLogoutEvent implements Event {

	private int result;

	private User user;

	public UserLogoutEvent(int result, User user) {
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
