// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. The login screen (FacebookActivity)
// signs in the account set with setAccount (by the start or a test) and cancels when none is set;
// its result reaches the registered callback through CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static String[] account;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The Facebook account of the device's user; a null id means no account (login cancels). */
    public static synchronized void setAccount(String id, String name, String email, String token) {
        account = id == null ? null : new String[]{id, name, email, token};
    }

    /** {id, name, email, token} of the account set, or null. */
    public static synchronized String[] getAccount() {
        return account;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(FacebookActivity.REQUEST_LOGIN, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("token") == null) {
                    callback.onError(new FacebookException("Login failed, result code " + resultCode));
                } else {
                    ArrayList<String> permissions = data.getStringArrayListExtra("permissions");
                    AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("id"),
                            permissions != null ? permissions : new ArrayList<String>());
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(new Profile(data.getStringExtra("id"), data.getStringExtra("name")));
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookActivity.startForResult(activity, FacebookActivity.REQUEST_LOGIN,
                new Intent().putStringArrayListExtra("permissions", new ArrayList<String>(permissions)));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
