/*
 * Converts a guest account into a named account with username, password and email, identified by
 * the guest's user id and login token. On code 0 it stores the returned binding list in the
 * controller before reporting success; a missing required field or a non-zero code goes to
 * onGuestUpgradeFailed.
 */
package com.draderen.network;

import com.draderen.engine.controller.DraderenController;
import com.draderen.utils.DraderenString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuestUpgradeRequest extends DraderenRequest {

    public GuestUpgradeRequest(final String username, final String password,
                               String email,String login_token,final String usrid) {
        this.setRequestAddress(NetworkUtil.getHostAddress("user")
                + "/api/usercenter/guest_upgrade");

        addParam("username", username);
        // The password is sent as passed in; this class does not hash it, unlike LoginRequest.
        addParam("password", password);
        addParam("email", email);
        addParam("user_id",usrid);
        addParam("login_token",login_token);
        loadingString = DraderenString.network_loading_login;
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
                        String extraData = data.getString("extra_data");
                        // binding_arr is optional: optJSONArray gives null when it is absent, and
                        // that null is still stored in the controller.
                        JSONArray binding_arr = data.optJSONArray("binding_arr");
                        DraderenController.getInstance().setBinding_arr(binding_arr);
                        // Success reports the constructor's username and password together with a
                        // fixed account type string, not values from the reply.
                        onGuestUpgradeSuccess(username, password, userId, displayname, logintoken,"movga",extraData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onGuestUpgradeFailed(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getCommonErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }
                } else {
                    onGuestUpgradeFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }

        });
    }

    protected abstract void onGuestUpgradeSuccess(String username, String password,
                                                  String userId, final String display_name, String logintoken, String usertype, String extraData);

    protected abstract void onGuestUpgradeFailed(int errCode, String errMsg);
}
