/*
 * Immutable third-party authorization result: type holds SUCCESS, ERROR or CANCEL, with platform
 * name, access token and extra parameters. Unlike the other events, cancel is 2 and error is 1.
 * The map is stored by reference, so later changes the sender makes show through getParamMap.
 */
package com.draderen.event.exevent;

import com.draderen.event.Event;

import java.util.Map;

/**
 * 授权通知
 */
public final class AuthorizeEvent implements Event {
	
	public static final int SUCCESS = 0;
	
	public static final int ERROR = 1;
	
	public static final int CANCEL = 2;
	
	private int type;
	
	private String platformName;
	
	private String accessToken;
	
	private Map<String,String> paramMap;

	public AuthorizeEvent(int type, String platformName, String accessToken,
			Map<String, String> paramMap) {
		super();
		this.type = type;
		this.platformName = platformName;
		this.accessToken = accessToken;
		this.paramMap = paramMap;
	}

	public int getType() {
		return type;
	}

	public String getPlatformName() {
		return platformName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}
	
}
