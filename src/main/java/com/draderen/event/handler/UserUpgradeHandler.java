/*
 * Routes a UserUpgradeEvent by result code to onUpgradeSuccess, onUserCancel or onUpgradeFailed,
 * passing the event's User on success.
 */
package com.draderen.event.handler;

import com.draderen.engine.controller.DraderenController;
import com.draderen.entity.User;
import com.draderen.event.Handle;
import com.draderen.event.UserUpgradeEvent;

public abstract class UserUpgradeHandler implements OnceEventHandler {

	@Handle(UserUpgradeEvent.class)
	private void onUserUpgradeHandler(UserUpgradeEvent event){
		// Here the dialog closes before each of the three callbacks, unlike sibling handlers where
		// cancel and failure run first; other codes do nothing.
		switch (event.getResult()) {
		case 0:
			DraderenController.getInstance().closeProgressDialog();
			onUpgradeSuccess(event.getUser());
			break;
		case 1:
			DraderenController.getInstance().closeProgressDialog();
			onUserCancel();
			break;
		case 2:
			DraderenController.getInstance().closeProgressDialog();
			onUpgradeFailed();
			break;
		}
	}
	
	/**
	 * 用户取消升级
	 */
	protected abstract void onUserCancel();

	/**
	 * 升级成功
	 */
	protected abstract void onUpgradeSuccess(User user);
	
	/**
	 * 升级失败
	 */
	protected abstract void onUpgradeFailed();
}
