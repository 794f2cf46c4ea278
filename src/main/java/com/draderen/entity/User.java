/*
 * Read-only view of a signed-in account: id, display name, token, type and third-party identity;
 * the USERTYPE constants hold type strings for guest, local, Facebook and Google accounts.
 */
package com.draderen.entity;

import com.draderen.utils.NotProguard;

public interface User extends NotProguard {
	
	/**
	 * 游客
	 */
	public static final String USERTYPE_GUEST = "movga_guest";
	
	/**
	 * 本地用户
	 */
	public static final String USERTYPE_MOVGA = "movga";
	
	public static final String USERTYPE_FACEBOOK = "facebook";

	public static final String USERTYPE_GOOGLE = "google";

	public String getUserId();

	public String getDisplayName();
	
	public String getUserType();
	
	public String getToken();
	
	public String getThirdPlatformName();
	
	public String getThirdPlatfromUserId();
	
	public String getExtraData();
}
