/*
 * Turns an AdditionalEvent into one of three abstract callbacks chosen by its result code, closing
 * the shared progress dialog in each known case.
 */
package com.draderen.event.handler;

import com.draderen.engine.controller.DraderenController;
import com.draderen.event.AdditionalEvent;
import com.draderen.event.Handle;

public abstract class AdditionalHandler implements OnceEventHandler {

	@Handle(AdditionalEvent.class)
	private void onAdditional(AdditionalEvent event) {
		// Code 0 closes the dialog before its callback, while 1 and 2 close it after; any other
		// code does nothing.
		switch (event.getResult()) {
		case 0:
			DraderenController.getInstance().closeProgressDialog();
			getAdditionalSuccess(event.getAdditional());
			break;
		case 1:
			onCancel();
			DraderenController.getInstance().closeProgressDialog();
			break;
		case 2:
			getAdditionalFailed();
			DraderenController.getInstance().closeProgressDialog();
			break;
		}
	}

	protected abstract void getAdditionalSuccess(String additional);

	protected abstract void getAdditionalFailed();

	protected abstract void onCancel();
}
