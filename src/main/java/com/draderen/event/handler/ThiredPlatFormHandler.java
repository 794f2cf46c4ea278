/*
 * Dispatches a ThiredPlatFormEvent across five result codes to five abstract callbacks, closing
 * the shared progress dialog in each case.
 */
package com.draderen.event.handler;

import com.draderen.engine.controller.DraderenController;
import com.draderen.event.Handle;
import com.draderen.event.ThiredPlatFormEvent;

public abstract class ThiredPlatFormHandler implements OnceEventHandler {

	@Handle(ThiredPlatFormEvent.class)
	private void onPlatForm(ThiredPlatFormEvent event) {
		// Unlike the sibling handlers, code 1 means onFailed and 4 means onCancel, with 2 and 3
		// for disabled and unsupported platforms; codes outside 0 to 4 call nothing.
		switch (event.getResult()) {
		case 0:
			DraderenController.getInstance().closeProgressDialog();
			onSuccess(event.getData());
			break;
		case 1:
			onFailed();
			DraderenController.getInstance().closeProgressDialog();
			break;
		case 2:
			onPlatformDisabled();
			DraderenController.getInstance().closeProgressDialog();
			break;
		case 3:
			onPlatformNotSupport();
			DraderenController.getInstance().closeProgressDialog();
			break;
		case 4:
			onCancel();
			DraderenController.getInstance().closeProgressDialog();
			break;
		}
	}

	protected abstract void onSuccess(String data);

	protected abstract void onFailed();

	protected abstract void onPlatformDisabled();

	protected abstract void onPlatformNotSupport();

	protected abstract void onCancel();
}
