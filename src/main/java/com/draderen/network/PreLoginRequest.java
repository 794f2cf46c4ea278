/*
 * Asks the server to pre-login from a scanned code, without a progress dialog, and reports code 0
 * as success with the reply data. Any other code is reported as failure with its common error
 * message.
 */
package com.draderen.network;

import android.content.Context;

import org.json.JSONObject;

public abstract class PreLoginRequest extends DraderenRequest {

	/**
	 * qrCode is sent under the name query_string, next to the caller-chosen type.
	 */
	public PreLoginRequest(Context context, String type, String qrCode) {
		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/pre_login")
		        .addParam("type", type)
		        .addParam("query_string", qrCode);
		enableProgressDialog(false);
		setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject jsonObject = result.getData();
				if(code == 0) {
					preLoginSuccess(jsonObject);
				} else {
					preLoginFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}
	
	protected abstract void preLoginSuccess(JSONObject jsonObject);
	
	protected abstract void preLoginFailed(int errorCode, String errorMessage);

}
