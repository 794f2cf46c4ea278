package com.draderen.event.handler;

import com.draderen.engine.controller.DraderenController;
import com.draderen.entity.User;
import com.draderen.event.Handle;
import com.draderen.event.UserLoginEvent;

public abstract class UserLoginHandler implements OnceEventHandler {

	@Handle(UserLoginEvent.class)
	private void onUserLogin(UserLoginEvent event) {
		// Codes are 0 success, 1 user cancel and 2 failure. The progress dialog closes before
		// every callback; other codes are ignored.
		switch (event.getResult()) {
		case 0:
			DraderenController.getInstance().closeProgressDialog();
			onLoginSuccess(event.getUser());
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
	 * 用户取消登录
	 */
	protected abstract void onUserCancel();

	/**
	 * 登录成功
	 */
	protected abstract void onLoginSuccess(User user);

	/**
	 * 登录失败
	 */
	protected abstract void onLoginFailed();
}
