/*
 * Base for third-platform adapters. It keeps the constructor's parameter map for getParam lookups
 * and supplies empty share, token, invite and level or tutorial tracking hooks that subclasses can
 * override.
 */
package com.draderen.engine.thirdplatform;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.draderen.engine.controller.DraderenController;
import com.draderen.manager.InviteManager;
import com.draderen.manager.ShareManager;
import com.draderen.utils.Debug;

import java.util.Map;

public abstract class BaseThirdPlatform implements ThirdPlatform {

	protected Map<String, String> paramMap;
	
	public BaseThirdPlatform(Map<String, String> paramMap) {
		this.paramMap = paramMap;
	}
	

	@Override
	public String getParam(String key) {
		// Returns null for keys absent from the map.
		return paramMap.get(key);
	}

	public void requestShare(ShareManager.ShareRequest shareRequest) {}
	
	public void getAccessToken(ThirdPlatformManager.TokenListener tokenListener){}
	

	/**
	 * Checks Google Play services against the controller's context. Any status other than SUCCESS,
	 * such as a missing or outdated install, returns false.
	 */
	@Override
	public boolean isSupportGoogle(){
		int check_googleplay =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(DraderenController.getInstance().getContext());
		if (check_googleplay != ConnectionResult.SUCCESS) {
		    Debug.w("Devices not support Google Plus , Guest Login");
		    return false;
		} else {
		    Debug.w("GoogleGame", "GooglePlayServices is Available");
		    return true;
		}
	}

	public void requestInvite(InviteManager.InviteRequest inviteRequest) {}


	public void trackLevelFinished(Context context, String level_id) {
	
	}

	public void trackCompletedTutorial(Context context) {

	}
}
