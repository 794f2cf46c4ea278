/*
 * Calls the same guest-login endpoint as FastLoginRequest, but always shows the dialog with the
 * login text and takes the user type from the response. On code 0 the six string fields are read
 * with getString, so any missing one becomes a PARSE_JSON_ERROR failure; other codes go to
 * onLoginFailed with the shared message.
 */
package com.draderen.network;

import com.draderen.utils.Debug;
import com.draderen.utils.DraderenString;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuestLoginRequest extends DraderenRequest {
    public GuestLoginRequest() {
        this.setRequestAddress(NetworkUtil.getHostAddress("user")
                + "/api/usercenter/guest_login");
        loadingString = DraderenString.network_loading_login;
        this.setResponse(new Response() {
            @Override
            public void onResponse(final Result result) {
                final int code = result.getCode();
                JSONObject data = result.getData();
                if(code == 0){
                    try {
                        String username = data.getString("username");
                        String password = data.getString("password");
                        String userId = data.getString("user_id");
                        String displayname = data.getString("display_name");
                        String logintoken = data.getString("login_token");
                        String userType = data.getString("user_type");
                        // Unlike the fast login, extra_data is not read here, and userType comes
                        // from the server's user_type field.
                        onLoginSuccess(username, password, userId, displayname, logintoken, userType);
                    } catch (JSONException e) {
                        Debug.w(e);
                        onLoginFailed(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getCommonErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }
                }else{
                    onLoginFailed(code,NetworkUtil.getCommonErrorMessage(code));
                }
            }

        });
    }

    protected abstract void onLoginSuccess(String username, String password,
                                           String userId, String displayname , String logintoken, String userType);

    protected abstract void onLoginFailed(int errorCode, String errorMsg);
}
