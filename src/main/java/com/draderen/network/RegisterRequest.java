/*
 * Registers an account with username, password and an optional email. On success it reports the
 * new user id from the reply; a reply without user_id is reported as a JSON parse error.
 */
package com.draderen.network;

import com.draderen.utils.Debug;
import com.draderen.utils.VerifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterRequest extends DraderenRequest {

	public RegisterRequest(final String username, final String password, String email) {
		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/register")
		        .addParam("username", username)
		        .addParam("password", password);
		// Email is sent only when it is not empty, so an empty address does not reach the server.
		if (VerifyUtil.notEmpty(email)) {
			addParam("email", email);
		}
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject jsonObject = result.getData();
				if (code == 0) {
					try {
						String userId = jsonObject.getString("user_id");
						// The username is passed twice, as both the login name and the display
						// name, and the password is the same value that was sent.
						onRegisterSuccess(username, password, userId, username);
					} catch (JSONException e) {
						Debug.w(e);
						onRegisterFailed(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getCommonErrorMessage(NetworkCode.PARSE_JSON_ERROR));
					}
				} else {
					onRegisterFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		}); 

	}

	protected abstract void onRegisterSuccess(String username, String password, String userId, String displayName);

	protected abstract void onRegisterFailed(int errorCode, String errorMessage);
}
