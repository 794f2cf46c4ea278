/*
 * Supplies the concrete login, logout and switch-user actions behind AbstractUserManager by
 * delegating to the controller's activity manager, user session and user info cache.
 * requestSwitchUser adds a guard before the base class flow, and both switch paths record the last
 * stage before opening their screens.
 */
package com.draderen.engine.manager.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.manager.AbstractUserManager;
import com.draderen.event.handler.SwitchUserHandler;
import com.draderen.utils.Debug;

public class UserManagerImpl extends AbstractUserManager {
	
	
	@Override
	public void requestSwitchUser(Activity activity,SwitchUserHandler handler,boolean isLoginStage) {
		
		// While the login activity is already running, the request is dropped without calling
		// super, so the base class never sees the request or the handler.
		if(DraderenController.getInstance().getActivityManager().isLoginActivityRunning()){
			return;			
		}
		
		super.requestSwitchUser(activity,handler,isLoginStage);
		
	}

    @Override
    protected void doLogin() {
        DraderenController.getInstance().getActivityManager().requestLogin(getActivityContext());
    }

    @Override
    protected void doLogout() {
        DraderenController.getInstance().getUserSession().requestLogout();
    }

	@Override
	protected void doSwitchUser(boolean isLoginStage) {
		// The stage is written first, so it is already in the cache when the switch starts.
		DraderenController.getInstance().getUserInfoCache().saveLastStage("playgame");
		DraderenController.getInstance().getActivityManager().requestSwitchUser(getActivityContext(),isLoginStage);
		
		
	}

	@Override
	protected void doLoginSwitchUser() {
		 DraderenController.getInstance().getUserInfoCache().saveLastStage("playgame");
		 DraderenController.getInstance().getActivityManager().requestLoginSwitchUser(getActivityContext());
	}

	@Override
	protected void doFastLogin() {
		// Set on every fast login before the branch, whichever path is taken.
		DraderenController.getInstance().getUserInfoCache().saveClickNoneLogin(true);
		String usertype = DraderenController.getInstance().getUserInfoCache().getUsertype();
        Debug.e("usertype---->" + usertype);
        // a known user type means a previous account exists, so log in automatically
        if(!TextUtils.isEmpty(usertype)){
        	requestAutoLogin();
        }else {
        	// With no stored user type, the first-login mark is set before the fast flow starts.
        	DraderenController.getInstance().getUserInfoCache().saveMark(true);
        	 DraderenController.getInstance().getActivityManager().requestFast();
        	
        }
		
       
	}

}
