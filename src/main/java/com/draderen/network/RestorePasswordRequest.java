/*
 * Asks the server to reset the password for an email address. Code 0 calls
 * onRestorePasswordSuccess, and any other code calls the failure callback with its common error
 * message.
 */
package com.draderen.network;

public abstract class RestorePasswordRequest extends DraderenRequest {

	public RestorePasswordRequest(String email) {
		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/password_reset")
		        .addParam("email", email);
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if (code == 0) { // success
					onRestorePasswordSuccess();
				} else {
					onRestorePasswordFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}

	protected abstract void onRestorePasswordSuccess();

	protected abstract void onRestorePasswordFailed(int errorCode, String errorMessage);
}
