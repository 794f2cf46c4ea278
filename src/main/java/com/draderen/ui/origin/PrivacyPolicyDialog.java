/*
 * Full-screen transparent dialog asking the user to accept the privacy policy. The agree button
 * runs the registered listener, records agreement in SharedPreferencesUserInfoCache, then
 * dismisses. The other two clickable views open the policy page outside the app. The back key is
 * swallowed, and the listener is set through setPrivaceListener.
 */
package com.draderen.ui.origin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.draderen.R;
import com.draderen.engine.manager.impl.SharedPreferencesUserInfoCache;
import com.draderen.utils.OnMultiClickListener;

public class PrivacyPolicyDialog extends Dialog {

    /**
     * Lets the anonymous click listeners reach the dialog, since this inside them refers to the
     * listener.
     */
    PrivacyPolicyDialog dialog = this;
    PrivaceCallBackListener privaceCallBackListener;
    /**
     * Field initializers run after the Dialog constructor, so getContext() already returns the
     * context that was passed in.
     */
    public SharedPreferencesUserInfoCache sharedPreferencesUserInfoCache = new SharedPreferencesUserInfoCache(getContext());
    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.privace_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draderen_privace);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();

    }

    private void initView() {
        findViewById(R.id.privace_prohibit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toBrowser();
            }
        });
        findViewById(R.id.privace_ok).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (privaceCallBackListener != null) {
                    privaceCallBackListener.agreeCallBack();
                }
                // The callback runs first, then agreement is saved; the save happens even when no
                // listener was set.
                sharedPreferencesUserInfoCache.setAgreePrivace();
                dialog.dismiss();
            }
        });

        findViewById(R.id.draderen_privace_readmore_text).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                toBrowser();
            }
        });
    }

    private void toBrowser() {
        Uri uri = Uri.parse("https://api.gamesdk.example/privacy");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        dialog.getContext().startActivity(intent);
    }




    @Override
    public void show() {
        // Runs the agreement callback in place of the base show(). There is no null check here, so
        // setPrivaceListener must be called first.
        privaceCallBackListener.agreeCallBack();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes back key events, both press and release, so back cannot close the dialog; other
        // keys go through normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public interface PrivaceCallBackListener {
        void agreeCallBack();
    }

    public void setPrivaceListener(PrivaceCallBackListener listener) {
        this.privaceCallBackListener = listener;
    }

}
