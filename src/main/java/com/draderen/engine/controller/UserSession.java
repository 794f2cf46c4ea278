package com.draderen.engine.controller;

import com.draderen.entity.DraderenUser;
import com.draderen.entity.User;
import com.draderen.event.Event;
import com.draderen.event.UserLoginEvent;
import com.draderen.event.UserLogoutEvent;
import com.draderen.event.UserRegisterEvent;
import com.draderen.event.UserUpgradeEvent;

/**
 * Holds the active user of this run and tells the handlers when it changes. The controller caches
 * the login data before it calls in here.
 */
public class UserSession {

	private volatile User activeUser;

	public User getActiveUser() {
		return activeUser;
	}

	/**
	 * The token of the active user, or null when nobody is logged in.
	 */
	public String getLoginToken() {
		User user = activeUser;
		return user == null ? null : user.getToken();
	}

	/**
	 * Makes the user active, then dispatches a success UserLoginEvent on this thread. The event also
	 * carries the user it replaced, for SwitchUserHandler.
	 */
	public void notifyLoginSuccess(String userId, String displayName, String loginToken, String userType,
			String thirdPlatformName, String thirdPlatformUserId, String extraData) {
		User user = new DraderenUser(userId, displayName, loginToken, userType, thirdPlatformName,
				thirdPlatformUserId, extraData);
		User oldUser;
		synchronized (this) {
			oldUser = activeUser;
			activeUser = user;
		}
		dispatch(new UserLoginEvent(0, user, oldUser));
	}

	/**
	 * Makes the upgraded user active, then dispatches a success UserUpgradeEvent.
	 */
	public void notifyUpgradeSuccess(String userId, String displayName, String loginToken, String userType,
			String thirdPlatformName, String thirdPlatformUserId, String extraData) {
		User user = new DraderenUser(userId, displayName, loginToken, userType, thirdPlatformName,
				thirdPlatformUserId, extraData);
		activeUser = user;
		dispatch(new UserUpgradeEvent(0, user));
	}

	/**
	 * A registration does not log in; it is only reported for tracking.
	 */
	public void notifyRegisterSuccess(String loginName, String loginToken, String userId) {
		dispatch(new UserRegisterEvent());
	}

	/**
	 * Ends the session: code 0 with the user that was active, or code 1 when nobody was.
	 */
	public void requestLogout() {
		User oldUser;
		synchronized (this) {
			oldUser = activeUser;
			activeUser = null;
		}
		dispatch(new UserLogoutEvent(oldUser == null ? 1 : 0, oldUser));
	}

	private void dispatch(Event event) {
		DraderenController.getInstance().getEventManager().dispatchEvent(event);
	}
}
