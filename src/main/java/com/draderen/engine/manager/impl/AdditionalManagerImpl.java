/*
 * Fetches an additional result for the current user on a background thread and publishes it
 * through the controller's event manager as an AdditionalEvent. Status 0 carries the result and
 * status 2 carries the error message. First-purchase and tutorial milestones are forwarded to the
 * track manager as named events. The three level-track methods have empty bodies.
 */
package com.draderen.engine.manager.impl;

import android.app.Activity;

import com.draderen.engine.controller.DraderenController;
import com.draderen.event.AdditionalEvent;
import com.draderen.event.handler.AdditionalHandler;
import com.draderen.manager.AdditionalManager;
import com.draderen.manager.TrackManager;
import com.draderen.network.AdditionalRequest;

import java.util.Map;

public class AdditionalManagerImpl implements AdditionalManager {

	@Override
	public void requestAdditional(Activity activity, AdditionalHandler handler) {
		
		// A null handler is simply not registered. The handler is registered before the request
		// thread starts, so a quick result cannot be dispatched before it.
		if (handler != null) {
			DraderenController.getInstance().getEventManager().registerEventHandler(handler);
		}

		// The user id lookup and the request both run off the calling thread.
		new Thread() {

			public void run() {
				// The id is resolved from the active session user, then from the user info cache,
				// and finally defaults to "0". For example, with no active user and a cached id of
				// "", the request is sent with "0".
				String userId = "0";
				if (DraderenController.getInstance()!=null&&DraderenController.getInstance().getUserSession()!=null&&DraderenController.getInstance().getUserSession().getActiveUser()!=null) {
					userId = DraderenController.getInstance().getUserSession().getActiveUser().getUserId();
				}
				if (userId.equals("0")) {
					userId = DraderenController.getInstance().getUserInfoCache().getUserId();
				}
				
				
				if (userId.equals(""))
					userId = "0";

				new AdditionalRequest() {

					@Override
					protected void getAdditionalSuccess(String additionResult) {
						// Status 0 marks success and carries the raw result; the failure path
						// below uses status 2 with the error message.
						AdditionalEvent additionalEvent = new AdditionalEvent(0, additionResult);
						DraderenController.getInstance().getEventManager().dispatchEvent(additionalEvent);
					}

					@Override
					protected void getAdditionalFailed(int errorCode, String errorMsg) {

						AdditionalEvent additionalEvent = new AdditionalEvent(2, errorMsg);
						DraderenController.getInstance().getEventManager().dispatchEvent(additionalEvent);

					}
				}.connect(userId);

			};
		}.start();

	}

	@Override
	public void achievedLevelTrack(Activity activity, Map<String, String> levelMap) {

	}

	@Override
	public void commandLevelTrack(Activity activity, Map<String, String> levelMap) {

	}

	@Override
	public void userLevelTrack(Activity activity, Map<String, String> levelMap) {

	}

	@Override
	public void firstPurchaseTime(Activity activity, Map<String, String> firstPurchaseMap) {
		// A null map skips tracking entirely; completedTutorial sends its event without extra
		// parameters.
		if (firstPurchaseMap != null) {
			TrackManager.TrackEvent identifiedEvent = new TrackManager.TrackEvent("FIRST_PURCHASE_TIME");
			identifiedEvent.setExtraParamMap(firstPurchaseMap);
			DraderenController.getInstance().getTrackManager().trackEvent(identifiedEvent);
		}
	}

	@Override
	public void firstPurchaseUserInfo(Activity activity, Map<String, String> roleMap) {
		if (roleMap != null) {
			TrackManager.TrackEvent identifiedEvent = new TrackManager.TrackEvent("FIRST_PURCHASE_USERINFO");
			identifiedEvent.setExtraParamMap(roleMap);
			DraderenController.getInstance().getTrackManager().trackEvent(identifiedEvent);
		}
	}

	@Override
	public void completedTutorial(Activity activity) {
		TrackManager.TrackEvent identifiedEvent = new TrackManager.TrackEvent("COMPLETED_TUTORIAL");
		DraderenController.getInstance().getTrackManager().trackEvent(identifiedEvent);
	}
}
