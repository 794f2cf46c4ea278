// Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog: opens the game request
// screen (FacebookActivity, with title and message as extras); the result reaches the registered
// callback through CallbackManager.onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

    /**
     * Empty in this stub; the SDK's Result gives the request id and its recipients.
     */
    public static final class Result {
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(FacebookActivity.REQUEST_GAME_REQUEST, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("requestId") != null) {
                    callback.onSuccess(new Result());
                } else {
                    callback.onError(new FacebookException("Game request failed, result code " + resultCode));
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        FacebookActivity.startForResult(activity, FacebookActivity.REQUEST_GAME_REQUEST,
                new Intent().putExtra("title", content.getTitle()).putExtra("message", content.getMessage()));
    }
}
