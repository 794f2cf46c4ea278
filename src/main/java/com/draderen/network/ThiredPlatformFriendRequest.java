/*
 * Fetches one page of third-party friends for a platform token. On code 0 it passes the reply's
 * data object as JSON text to getFriendSuccess.
 */
package com.draderen.network;

import com.draderen.engine.controller.DraderenController;
import com.draderen.entity.User;

import org.json.JSONObject;

public abstract class ThiredPlatformFriendRequest extends DraderenRequest {

	public ThiredPlatformFriendRequest(String type, String accessToken, int page, int pageSize, String tpUserId,
			String tpUserName) {
		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/thirdpart/friend_list");
		enableProgressDialog(false);
		setParam(type, accessToken, page, pageSize, tpUserId, tpUserName);
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject responseJsonObject = result.getData();
				if (code == 0) { // success
					getFriendSuccess(responseJsonObject.toString());
				} else {
					getFriendFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}

	/**
	 * Page numbers are sent as decimal strings, for example page 2 with size 20 becomes "2" and
	 * "20". With no active user, user_id is sent as "-1".
	 */
	private void setParam(String type, String accessToken, int page, int pageSize, String tpUserId, String tpUserName) {
		addParam("type", type);
		addParam("access_token", accessToken);
		addParam("page", String.valueOf(page));
		addParam("page_size", String.valueOf(pageSize));
		User user = DraderenController.getInstance().getUserSession().getActiveUser();
		addParam("user_id", user == null ? "-1" : user.getUserId());
		addParam("tp_user_id", tpUserId);
		addParam("tp_user_name", tpUserName);
		
	}
	
	protected abstract void getFriendSuccess(String friendJsonArrary);
	
	protected abstract void getFriendFailed(int errCode, String errMsg);

}
