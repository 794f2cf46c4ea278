package com.draderen.event.handler;

import com.draderen.engine.controller.DraderenController;
import com.draderen.entity.User;
import com.draderen.event.Handle;
import com.draderen.event.UserLoginEvent;

public abstract class SwitchUserHandler implements OnceEventHandler {

	@Handle(UserLoginEvent.class)
	private void onSwitchUser(UserLoginEvent event) {
		// A switch ends with a login event. On success the user it replaced, if any, is reported
		// as logged out before the new user is reported. Other codes are ignored.
		switch (event.getResult()) {
		case 0:
			DraderenController.getInstance().closeProgressDialog();
			if (event.getOldUser() != null) {
				onOldUserLogout(event.getOldUser());
			}
			onNewUserLogin(event.getUser());
			break;
		case 1:
			DraderenController.getInstance().closeProgressDialog();
			onUserCancel();
			break;
		case 2:
			DraderenController.getInstance().closeProgressDialog();
			onLoginFailed();
			break;
		}
	}

	/**
	 * 用户取消切换
	 */
	protected abstract void onUserCancel();

	/**
	 * 旧用户已登出
	 */
	protected abstract void onOldUserLogout(User user);

	/**
	 * 新用户登录成功
	 */
	protected abstract void onNewUserLogin(User user);

	/**
	 * 登录失败
	 */
	protected abstract void onLoginFailed();
}
