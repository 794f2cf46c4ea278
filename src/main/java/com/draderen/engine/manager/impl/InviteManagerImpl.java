/*
 * Routes invite requests to an enabled third platform and keeps only one invite handler registered
 * at a time. It exposes the enabled platform names, and its protected helpers publish the outcome
 * as an InviteEvent through the controller's event manager.
 */
package com.draderen.engine.manager.impl;

import android.app.Activity;

import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.thirdplatform.BaseThirdPlatform;
import com.draderen.event.InviteEvent;
import com.draderen.event.handler.InviteHandler;
import com.draderen.manager.InviteManager;

import java.util.List;

public class InviteManagerImpl implements InviteManager {

	/**
	 * The handler registered by the latest call that had a non-null callback; each call
	 * unregisters it first.
	 */
	protected InviteHandler lastHandler;

	@Override
	public void requestInvite(Activity activity, String platformName, InviteRequest inviteRequest,
			InviteHandler callback) {
		// remove last invite handler
		if (lastHandler != null) {
			DraderenController.getInstance().getEventManager().unRegisterEventHandler(lastHandler);
		}
		if (callback != null) {
			// register invite event handler
			DraderenController.getInstance().getEventManager().registerEventHandler(callback);
			lastHandler = callback;
		}
		// notify activity manager
		DraderenController.getInstance().getActivityManager().notifyActivityActive(activity);

		// check platform enable
		if (DraderenController.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformName)) {
			// The request is stored in the static holder before the platform is called. When the
			// platform is disabled, nothing is sent and no event is dispatched here.
			InviteRequest.Holder.sRequest = inviteRequest;
			// do invite
			((BaseThirdPlatform) DraderenController.getInstance().getThirdPlatformManager()
					.getThirdPlatformByName(platformName)).requestInvite(inviteRequest);
		}

	}

	@Override
	public List<String> getEnabledPlatformNames() {
		return DraderenController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
	}

	@Override
	public boolean isPlatformEnabled(String platformName) {
		return DraderenController.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformName);
	}

	/**
	 * Status 0 with extraData marks success; notifyInviteFailed uses status 2 with null data.
	 */
	protected void notifyInviteSuccess(String extraData) {
		InviteEvent inviteEvent = new InviteEvent(0, extraData);
		DraderenController.getInstance().getEventManager().dispatchEvent(inviteEvent);

	}

	protected void notifyInviteFailed() {
		InviteEvent inviteEvent = new InviteEvent(2, null);
		DraderenController.getInstance().getEventManager().dispatchEvent(inviteEvent);
	}
}
