/*
 * Registers one anonymous handler with the event manager when constructed. The handler turns login
 * and registration events into tracking events sent through the controller's track manager. Each
 * call to init registers a further handler.
 */
package com.draderen.engine.pingback;

import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.manager.EventManager;
import com.draderen.event.Handle;
import com.draderen.event.UserLoginEvent;
import com.draderen.event.UserRegisterEvent;
import com.draderen.event.handler.EventHandler;
import com.draderen.manager.TrackManager;
import com.draderen.utils.Debug;

public final class RegisterUserHandler {

	public RegisterUserHandler(EventManager eventManager) {
		init(eventManager);
	}

	public void init(EventManager eventManager) {
		Debug.w("RegisterUserHandler - init--");
		eventManager.registerEventHandler(new EventHandler() {
			@Handle(UserLoginEvent.class)
			private void onLogin(UserLoginEvent event) {
				Debug.w("RegisterUserHandler - --login" + event.getResult());
				// Only a login result of 0 is tracked. A user with no third-platform name yields
				// LOGIN, otherwise LOGIN_TP, with the user id and platform name attached.
				if (event.getResult() == 0) {

					String eventName = event.getUser().getThirdPlatformName() == null ? 
							"LOGIN" : "LOGIN_TP";
					DraderenController.getInstance().getTrackManager().trackEvent(
							new TrackManager.TrackEvent(eventName).setExtraParams("userId", event.getUser().getUserId())
															.setExtraParams("tpName", event.getUser().getThirdPlatformName()));
				}
			}

			@Handle(UserRegisterEvent.class)
			private void onRegister(UserRegisterEvent event) {
				DraderenController.getInstance().getTrackManager()
						.trackEvent(new TrackManager.TrackEvent("REGISTER"));
			}
		});
	}
}
