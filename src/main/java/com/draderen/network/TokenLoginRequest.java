/*
 * Logs in with a stored user id and login token. On code 0 it stores binding_arr on the
 * controller, reads the account and third-party fields, and calls onLoginSuccess. A reply missing
 * a required field is reported as a JSON parse error.
 */
package com.draderen.network;

import com.draderen.engine.controller.DraderenController;
import com.draderen.utils.Debug;
import com.draderen.utils.DraderenString;
import com.draderen.utils.VerifyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TokenLoginRequest extends DraderenRequest {

	public TokenLoginRequest(String userId, String loginToken) {
		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/login_with_token")
		        .addParam("user_id", userId)
		        .addParam("login_token", loginToken);


        // The later check overrides this one, so the dialog is off only when click-none-login is
        // set and the user type is the guest string.
        if (DraderenController.getInstance().getUserInfoCache().getClickNoneLogin())
            enableProgressDialog(false);

        //如果是游客模式的话不显示等等
        if (!"movga_guest".equals(DraderenController.getInstance().getUserInfoCache().getUsertype())){
            enableProgressDialog(true);
            loadingString = DraderenString.network_loading_login;
        }

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject jsonObject = result.getData();
				if (code == 0) { // success
					try {
						// user_id, display_name, login_token and extra_data are required;
						// getString throws for any of them that is missing, and the catch below
						// turns that into PARSE_JSON_ERROR. user_type falls back to an empty
						// string.
						String userId = jsonObject.getString("user_id");
						String displayName = jsonObject.getString("display_name");
						String loginToken = jsonObject.getString("login_token");
						String userType = jsonObject.optString("user_type");
						JSONArray binding_arr = jsonObject.optJSONArray("binding_arr");
						// The binding list is stored before extra_data is checked, so it is kept
						// even when the reply later fails with a parse error.
						DraderenController.getInstance().setBinding_arr(binding_arr);
						
						JSONObject extraDataObject = jsonObject.optJSONObject("extra_data");
						String tpUserId = null;
						String tpName = null;
						if(extraDataObject!=null){
							  tpName = extraDataObject.optString("tp_name", null);
								tpUserId = extraDataObject.optString("tp_uid",null);
								
								// Empty third-party values become null; for example,
								// {"tp_name":"","tp_uid":"42"} yields a null name and "42" as the
								// id.
								if(!VerifyUtil.notEmpty(tpName)){
									tpName = null;
								}
								if(!VerifyUtil.notEmpty(tpUserId)){
									tpUserId = null;
								}
						}
						
						String extraData = jsonObject.getString("extra_data");
						
						onLoginSuccess(userId, displayName, loginToken,tpName,tpUserId,userType,extraData);
					} catch (JSONException e) {
						Debug.w(e);
						onLoginFailed(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getCommonErrorMessage(NetworkCode.PARSE_JSON_ERROR));
					}
					
				} else {
					onLoginFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});

	}

	protected abstract void onLoginSuccess(String userId, String displayName, String loginToken,String tpName,String tpUserId, String userType, String extraData);

	protected abstract void onLoginFailed(int errorCode, String errorMessage);
}
