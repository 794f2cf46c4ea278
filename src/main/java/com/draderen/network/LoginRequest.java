/*
 * Logs in with username and password on the user service, always showing the dialog with the login
 * text. The password is sent as its MD5 hash. On code 0 user_id and extra_data are required, while
 * display name, token and user type fall back to empty strings; the binding list is saved to the
 * controller before onLoginSuccess, and failures carry the shared error message.
 */
package com.draderen.network;

import com.draderen.engine.controller.DraderenController;
import com.draderen.utils.Debug;
import com.draderen.utils.MD5Util;
import com.draderen.utils.DraderenString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginRequest extends DraderenRequest {
    public LoginRequest(final String username, final String password) {
        this.setRequestAddress(NetworkUtil.getHostAddress("user")
                + "/api/usercenter/login");

        addParam("username", username);
        addParam("password", MD5Util.md5(password));
        DraderenController.getInstance().getUserInfoCache().getClickNoneLogin();

        enableProgressDialog(true);
        loadingString = DraderenString.network_loading_login;
        this.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                final int code = result.getCode();
                JSONObject data = result.getData();
                if (code == 0) {
                    try {
                        String userid = data.getString("user_id");
                        // optString returns an empty string for a missing key, so only user_id and
                        // extra_data can raise the JSONException below.
                        String displayname = data.optString("display_name");
                        String logintoken = data.optString("login_token");
                        String usertype = data.optString("user_type");
                        JSONArray binding_arr = data.optJSONArray("binding_arr");
                        String extraData = data.getString("extra_data");
                        // binding_arr is null when the reply has none, and it is stored anyway.
                        DraderenController.getInstance().setBinding_arr(binding_arr);
                        Debug.w("LoginRequest userType = "+usertype);
                        // Callers receive the password as passed to the constructor, not its hash.
                        onLoginSuccess(username, password, userid, displayname, logintoken,usertype,extraData);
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

    protected abstract void onLoginSuccess(String username, String password,
                                           String userId, String displayname, String logintoken,String usertype,String extraData);

    protected abstract void onLoginFailed(int errorCode, String errorMsg);
}
