/*
 * Logs in with a username and password, sending the password as its MD5 hash. On code 0 it reports
 * the account fields from the reply together with the original credentials. A reply missing any of
 * the four required fields is reported as a JSON parse error.
 */
package com.draderen.network;

import com.draderen.engine.controller.DraderenController;
import com.draderen.utils.Debug;
import com.draderen.utils.MD5Util;
import com.draderen.utils.DraderenString;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TouristLoginRequest extends DraderenRequest {

    public TouristLoginRequest(final String username, final String password) {
        setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/login")
                .addParam("username", username)
                .addParam("password", MD5Util.md5(password));


        // Unlike the token and third-party logins, this is an else-if: with click-none-login set
        // the dialog is turned off and the loading text is left alone. Otherwise only the loading
        // text is set, for user types other than the guest string, and the dialog setting is not
        // changed.
        if (DraderenController.getInstance().getUserInfoCache().getClickNoneLogin())
            enableProgressDialog(false);

        //如果是游客模式的话不显示等等
        else if (!"movga_guest".equals(DraderenController.getInstance().getUserInfoCache().getUsertype())){
            loadingString = DraderenString.network_loading_login;
        }

        setResponse(new Response() {

            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                JSONObject jsonObject = result.getData();
                if (code == 0) { // success
                    try {
                        String userId = jsonObject.getString("user_id");
                        String displayName = jsonObject.getString("display_name");
                        String loginToken = jsonObject.getString("login_token");
                        // user_type is required here, unlike in the token login, so its absence
                        // fails the whole login.
                        String userType = jsonObject.getString("user_type");
                        // The plain password is passed on, not the MD5 hash that was sent to the
                        // server.
                        onTouristLoginSuccess(username, password, userId, displayName, loginToken, userType);
                    } catch (JSONException e) {
                        Debug.w(e);
                        onTouristLoginFailed(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getCommonErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }
                } else {
                    onTouristLoginFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }
        });
    }

    protected abstract void onTouristLoginSuccess(String username, String password, String userId,
            String displayName, String loginToken, String userType);

    protected abstract void onTouristLoginFailed(int errorCode, String errorMessage);
}
