package com.draderen.event;

import com.draderen.entity.User;

/**
 * Result of a login: 0 success with the new user, 1 user cancel, 2 failed (no user). On success
 * getOldUser is the user whose session the login replaced, or null.
 */
public final class UserLoginEvent implements Event {

	private int result;

	private User user;

	private User oldUser;

	public UserLoginEvent(int result, User user) {
		this(result, user, null);
	}

	public UserLoginEvent(int result, User user, User oldUser) {
		this.result = result;
		this.user = user;
		this.oldUser = oldUser;
	}

	public int getResult() {
		return result;
	}

	public User getUser() {
		return user;
	}

	public User getOldUser() {
		return oldUser;
	}
}
