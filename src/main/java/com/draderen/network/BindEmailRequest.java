/*
 * Binds an email address to an account through the user service. The constructor picks one of two
 * parameter sets and installs a handler mapping code 0 to success and every other code to a
 * failure callback with the shared error text.
 */
package com.draderen.network;

import com.draderen.utils.MD5Util;

public abstract class BindEmailRequest extends DraderenRequest {
    protected static final String TAG = "BindEmailRequest";

    public BindEmailRequest(final String username, final String password,
                            final String email, final String type, final String userid, final String login_token) {
        this.setRequestAddress(NetworkUtil.getHostAddress("user")
                + "/api/usercenter/bind_email");
        // A null type means credential-based binding (username, MD5 of the password, email); any
        // non-null type switches to token-based binding with email, user id, login token and the
        // type itself.
        if (type == null) {
            addParam("username", username);
            addParam("password", MD5Util.md5(password));
            addParam("email", email);
        } else {
            addParam("email", email);
            addParam("user_id", userid);
            addParam("login_token", login_token);
            addParam("type", type);
        }


        this.setResponse(new Response() {
            @Override
            public void onResponse(final Result result) {
                final int code = result.getCode();
                if (code == 0) {
                    // Success echoes the email given to the constructor, not a value read from the
                    // response.
                    onBindEmailSuccess(email);
                } else {
                    onBindEmailFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }
        });
    }

    protected abstract void onBindEmailSuccess(String email);

    protected abstract void onBindEmailFailed(int errorCode, String errorMsg);
}
