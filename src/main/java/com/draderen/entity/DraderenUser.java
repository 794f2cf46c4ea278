package com.draderen.entity;

/**
 * The logged-in account, made by UserSession. MainActivity sends it to Unity with Gson, so the field
 * names below are the JSON keys the game receives; null fields are left out.
 */
public final class DraderenUser implements User {

	private String userId;

	private String displayName;

	private String token;

	private String userType;

	private String thirdPlatformName;

	private String thirdPlatformUserId;

	private String extraData;

	public DraderenUser(String userId, String displayName, String token, String userType,
			String thirdPlatformName, String thirdPlatformUserId, String extraData) {
		this.userId = userId;
		this.displayName = displayName;
		this.token = token;
		this.userType = userType;
		this.thirdPlatformName = thirdPlatformName;
		this.thirdPlatformUserId = thirdPlatformUserId;
		this.extraData = extraData;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getUserType() {
		return userType;
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public String getThirdPlatformName() {
		return thirdPlatformName;
	}

	@Override
	public String getThirdPlatfromUserId() {
		return thirdPlatformUserId;
	}

	@Override
	public String getExtraData() {
		return extraData;
	}
}
