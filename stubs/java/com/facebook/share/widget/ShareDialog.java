// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: opens the share screen
// (FacebookActivity, with the link as an extra); the result reaches the registered
// callback through CallbackManager.onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The stand-in screen shows links. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(FacebookActivity.REQUEST_SHARE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("postId") != null) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    // Also reached on RESULT_OK with no postId extra; the SDK calls onSuccess
                    // there, with a null post id.
                    callback.onError(new FacebookException("Share failed, result code " + resultCode));
                }
            }
        });
    }

    public void show(ShareContent content) {
        Intent extras = new Intent();
        if (content instanceof ShareLinkContent && ((ShareLinkContent) content).getContentUrl() != null) {
            extras.putExtra("link", ((ShareLinkContent) content).getContentUrl().toString());
        }
        FacebookActivity.startForResult(activity, FacebookActivity.REQUEST_SHARE, extras);
    }
}
