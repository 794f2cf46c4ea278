/*
 * Routes login, switch-user and logout calls to the platform's user manager, passing null
 * callbacks. It also declares native notification methods.
 */
package com.draderen.engine.thirdplatform;

import android.app.Activity;

import com.draderen.engine.DraderenPlatform;

public class CppSupport {
	
	public void requestLogin(Activity activity){
		DraderenPlatform.getInstance().getUserManager().requestFast(activity,null);
	}
	
	public void requestSwitchUser(Activity activity){
		DraderenPlatform.getInstance().getUserManager().requestSwitchUser(activity, null,false);
	}
	
	public void requestLogout(){
		 DraderenPlatform.getInstance().getUserManager().requestLogout(null);
	}
	
	/**
	 * Implemented in a native library; none of them is called within this class.
	 */
	private native void nativeInit();
	
	private native void nativeNotifyLoginSuccess();
	
	private native void nativeNotifyLoginFailed();
	
	private native void nativeNotifyRechargeSuccess();
	
	private native void nativeNotifyRechargeFailed();

}
