/*
 * Routes share requests to a named third-party platform and reports outcomes as events through the
 * controller's event manager. requestShare swaps the caller's handler in for the previous one and
 * marks the activity active. It then either hands the request to the enabled platform or
 * dispatches a platform-disabled event. The notify methods are the event sources those handlers
 * listen to, each sending a fixed numeric code.
 */
package com.draderen.engine.manager.impl;

import android.app.Activity;

import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.thirdplatform.BaseThirdPlatform;
import com.draderen.event.ThiredPlatFormEvent;
import com.draderen.event.handler.ThiredPlatFormHandler;
import com.draderen.manager.ShareManager;

import java.util.List;

public class ShareManagerImpl implements ShareManager {
    
	/**
	 * Handler registered by the last requestShare call; the next call unregisters it first, so
	 * handlers from earlier shares stop receiving events.
	 */
	protected ThiredPlatFormHandler lastHandler;
	
    @Override
    public void requestShare(Activity activity, String platformName, ShareRequest shareRequest, ThiredPlatFormHandler handler) {
    	//clean last handler
    	if (lastHandler != null) {
    		DraderenController.getInstance().getEventManager().unRegisterEventHandler(lastHandler);
    	}
    	// A null handler means no new handler is registered, though the previous one has still
    	// been removed above.
    	if (handler != null) {
    		DraderenController.getInstance().getEventManager().registerEventHandler(handler);
    		lastHandler = handler;
    	}
    	DraderenController.getInstance().getActivityManager().notifyActivityActive(activity);
    	if (DraderenController.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformName)) {
			// The request is kept in a static holder before the platform is called, so code
			// outside this method can reach the request in flight.
			ShareRequest.Holder.sRequest = shareRequest;
            // The platform object must be a BaseThirdPlatform, otherwise the cast throws
            // ClassCastException.
            BaseThirdPlatform platForm = (BaseThirdPlatform)DraderenController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName);
            platForm.requestShare(shareRequest);
    	} else {
    		notifyPlatformDisabled();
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
     * Only the success event carries the platform name; the other notify methods pass null.
     */
    protected void notifyShareSuccess(String platformName) {
        DraderenController.getInstance().getEventManager().dispatchEvent(new ThiredPlatFormEvent(0, platformName));
    }
    
    protected void notifyShareFailed() {
        DraderenController.getInstance().getEventManager().dispatchEvent(new ThiredPlatFormEvent(1, null));

    }
    
    protected void notifyPlatformDisabled() {
        DraderenController.getInstance().getEventManager().dispatchEvent(new ThiredPlatFormEvent(2, null));

    }
    
    protected void notifyPlatformNotSupport() {
        DraderenController.getInstance().getEventManager().dispatchEvent(new ThiredPlatFormEvent(3, null));
    }
}
