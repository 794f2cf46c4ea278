/*
 * Performs a guest login on the user service and chooses the progress dialog from cached user
 * state. On code 0 all six response fields must be present; a missing one is reported as
 * PARSE_JSON_ERROR, and any other non-zero code goes to onFastLoginFailed with the shared error
 * text.
 */
package com.draderen.network;

import android.text.TextUtils;

import com.draderen.engine.controller.DraderenController;
import com.draderen.utils.Debug;
import com.draderen.utils.DraderenString;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FastLoginRequest extends DraderenRequest {

    protected static final String GUEST_LOGIN = "GUEST_LOGIN";

    public FastLoginRequest() {
        this.setRequestAddress(NetworkUtil.getHostAddress("user")
                + "/api/usercenter/guest_login");
        // The dialog is turned off when the cached no-login flag is set, but the check below runs
        // afterwards and can turn it back on.
        if (DraderenController.getInstance().getUserInfoCache().getClickNoneLogin()) {
            enableProgressDialog(false);
        }
        String lastUserType = DraderenController.getInstance().getUserInfoCache().getUsertype();
        // A non-empty last user type other than the guest type re-enables the dialog with the
        // login text, so a previous non-guest login shows progress.
        if (!"movga_guest".equals(lastUserType) && !TextUtils.isEmpty(lastUserType)) {
            enableProgressDialog(true);
            loadingString = DraderenString.network_loading_login;
        }
        this.setResponse(new Response() {
            @Override
            public void onResponse(final Result result) {
                final int code = result.getCode();
                JSONObject data = result.getData();
                if (code == 0) {
                    try {
                        String userId = data.getString("user_id");
                        String displayname = data.getString("display_name");
                        String logintoken = data.getString("login_token");
                        String username = data.getString("username");
                        String password = data.getString("password");
                        String extraData = data.getString("extra_data");

                        // The user type passed on is always the fixed guest string, regardless of
                        // the response.
                        onFastLoginSuccess(username, password, userId, displayname, logintoken, "movga_guest", extraData);
                    } catch (JSONException e) {
                        Debug.w(e);
                        onFastLoginFailed(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getCommonErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }

                } else {
                    onFastLoginFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }

        });
    }

    protected abstract void onFastLoginSuccess(String username, String password, String userId,
                                               String displayname, String logintoken, String userType, String extraData);

    protected abstract void onFastLoginFailed(int errorCode, String errorMsg);

}
