// Stand-in for the Facebook SDK's com.facebook.FacebookActivity: the login, share and game request
// screens. It answers at once in onCreate and finishes with setResult: login gives the account set
// with LoginManager.setAccount (cancel when none); share and game request succeed when a Facebook
// user is signed in (a current AccessToken) and cancel otherwise.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;

import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final int REQUEST_LOGIN = 0xFB01;
    public static final int REQUEST_SHARE = 0xFB02;
    public static final int REQUEST_GAME_REQUEST = 0xFB03;
    public static final String EXTRA_REQUEST = "com.facebook.request";

    /** Starts this screen for the given request; its result comes back with that request code. */
    public static void startForResult(Activity from, int request, Intent extras) {
        Intent intent = new Intent(from, FacebookActivity.class).putExtras(extras)
                .putExtra(EXTRA_REQUEST, request);
        from.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        int result = RESULT_CANCELED;
        String[] account = LoginManager.getAccount();
        AccessToken token = AccessToken.getCurrentAccessToken();
        switch (getIntent().getIntExtra(EXTRA_REQUEST, 0)) {
            case REQUEST_LOGIN:
                if (account != null) {
                    result = RESULT_OK;
                    data.putExtra("id", account[0]).putExtra("name", account[1])
                            .putExtra("email", account[2]).putExtra("token", account[3])
                            .putExtra("permissions", getIntent().getStringArrayListExtra("permissions"));
                }
                break;
            case REQUEST_SHARE:
                if (token != null && !token.isExpired()) {
                    result = RESULT_OK;
                    data.putExtra("postId", token.getUserId() + "_" + UUID.randomUUID());
                }
                break;
            case REQUEST_GAME_REQUEST:
                if (token != null && !token.isExpired()) {
                    result = RESULT_OK;
                    data.putExtra("requestId", UUID.randomUUID().toString());
                }
                break;
            default:
                break;
        }
        setResult(result, data);
        finish();
    }
}
