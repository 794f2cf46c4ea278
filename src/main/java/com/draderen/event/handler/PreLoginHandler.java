/*
 * Routes a PreLoginEvent by result code to onSuccess, onCancel or onFailed and closes the shared
 * progress dialog for each of those.
 */
package com.draderen.event.handler;

import com.draderen.engine.controller.DraderenController;
import com.draderen.event.Handle;
import com.draderen.event.PreLoginEvent;

public abstract class PreLoginHandler implements OnceEventHandler {

	@Handle(PreLoginEvent.class)
	private void onPlatForm(PreLoginEvent event) {
		// The dialog closes before onSuccess but after the other two; codes outside 0 to 2 are
		// ignored.
		switch (event.getResult()) {
		case 0:
			DraderenController.getInstance().closeProgressDialog();
			onSuccess(event.getData());
			break;
		case 1:
			onCancel();
			DraderenController.getInstance().closeProgressDialog();
			break;
		case 2:
			onFailed();
			DraderenController.getInstance().closeProgressDialog();
			break;
		}
	}

	protected abstract void onSuccess(String data);

	protected abstract void onFailed();

	protected abstract void onCancel();
}
