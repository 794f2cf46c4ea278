/*
 * Dispatches an InviteEvent by result code to onInviteSuccess, onUserCancel or onInviteFailed,
 * closing the shared progress dialog for codes 0 to 2.
 */
package com.draderen.event.handler;

import com.draderen.engine.controller.DraderenController;
import com.draderen.event.Handle;
import com.draderen.event.InviteEvent;

public abstract class InviteHandler implements OnceEventHandler {

	@Handle(InviteEvent.class)
	private void onInvite(InviteEvent event) {
		// Only code 0 passes data on, as the code argument of onInviteSuccess; codes outside 0 to
		// 2 leave the dialog open.
		switch (event.getResult()) {
		case 0:
			DraderenController.getInstance().closeProgressDialog();
			onInviteSuccess(event.getData());
			break;
		case 1:
			onUserCancel();
			DraderenController.getInstance().closeProgressDialog();
			break;
		case 2:
			onInviteFailed();
			DraderenController.getInstance().closeProgressDialog();
			break;
		}
	}


	/**
	 * 用户取消
	 */
	protected abstract void onUserCancel();

	/**
	 * 邀请好友成功
	 */
	protected abstract void onInviteSuccess(String code);
	/**
	 * 邀请好友失败
	 */
	protected abstract void onInviteFailed();
}
