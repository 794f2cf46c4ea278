/*
 * Turns the UserLogoutEvent that UserSession.requestLogout dispatches into one of two callbacks;
 * as a OnceEventHandler it is removed after the first logout event it receives.
 */
package com.draderen.event.handler;

import com.draderen.engine.controller.DraderenController;
import com.draderen.entity.User;
import com.draderen.event.Handle;
import com.draderen.event.UserLogoutEvent;

public abstract class UserLogoutHandler implements OnceEventHandler {

	@Handle(UserLogoutEvent.class)
	private void onUserLogout(UserLogoutEvent event) {
		// Code 0 carries the user that was logged out; 1 means nobody was logged in.
		switch (event.getResult()) {
		case 0:
			DraderenController.getInstance().closeProgressDialog();
			onLogoutSuccess(event.getUser());
			break;
		// Here the event's user is null, so onUserNotLogin takes no argument.
		case 1:
			DraderenController.getInstance().closeProgressDialog();
			onUserNotLogin();
			break;
		}
	}

	/**
	 * 用户未登录
	 */
	protected abstract void onUserNotLogin();

	/**
	 * 登出成功
	 */
	protected abstract void onLogoutSuccess(User user);
}
