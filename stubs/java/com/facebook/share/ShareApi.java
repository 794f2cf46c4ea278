// Stand-in for the Facebook SDK's com.facebook.share.ShareApi: posts without a dialog, which needs
// a current token with the publish_actions permission. Answers on the main thread.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    public static void share(ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.isExpired() || !token.getPermissions().contains("publish_actions")) {
                    callback.onError(new FacebookException("Sharing needs the publish_actions permission."));
                } else {
                    callback.onSuccess(new Sharer.Result());
                }
            }
        });
    }
}
