/*
 * Password-reset screen: it validates an email, sends a RestorePasswordRequest, and on success
 * forwards the email in a Bundle to the host activity's reset-success screen. Failures from
 * validation or the server are shown through Stage.showErrorMessage. Both the return button and
 * onBack go to the stage the caller set with setLastStage.
 */
package com.draderen.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.draderen.R;
import com.draderen.network.RestorePasswordRequest;
import com.draderen.ui.views.EditTextWrapper;

public class RestorePasswordStage extends Stage {

    private EditTextWrapper emailText;

    /**
     * Set by the caller before showing this stage; if it is never set, back navigation passes null
     * to changeStage and, unlike RegisterStage, does not exit.
     */
    private Stage lastStage;

    public void setLastStage(Stage lastStage) {
        this.lastStage = lastStage;
    }

    @Override
    public Stage getLastStage() {
        return this.lastStage;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.draderen_fragment_restore_password, null);
        view.findViewById(R.id.restorepassword_sure_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Declared final so the success callback can put the same value in its
                        // Bundle after the network reply.
                        final String email = emailText.getText().toString();
                        if (!validEmail(email)) {
                            emailText.alert();
                            return;
                        }
                        new RestorePasswordRequest(email) {
                            @Override
                            protected void onRestorePasswordSuccess() {
                                // The "email" key must match what
                                // RestorePasswordSuccessStage.onStart reads.
                                Bundle bundle = new Bundle();
                                bundle.putString("email", email);
                                OriginalLoginActivity activity = (OriginalLoginActivity) getActivity();
                                // The reply may arrive after the fragment is detached; a null
                                // activity skips navigation.
                                if (activity != null) {
                                    activity.toRestorePasswordSuccess(bundle);
                                }
                            }

                            @Override
                            protected void onRestorePasswordFailed(int errorCode, String msg) {
                                showErrorMessage(msg);
                            }
                        }.connect();
                    }
                });
        view.findViewById(R.id.restorepassword_return_btn).setOnClickListener(new View.OnClickListener() {
            // 功能实现-“返回键”
            @Override
            public void onClick(View v) {
            	((OriginalLoginActivity)getActivity()).changeStage(lastStage, false);
            }
        });

        emailText = new EditTextWrapper(
                (EditText)view.findViewById(R.id.restorepassword_username_edittext),
                (ImageView)view.findViewById(R.id.restorepassword_username_clear),
                (ImageView)view.findViewById(R.id.restorepassword_username_alert));
        return view;
    }

    @Override
    protected void onBack() {
    	((OriginalLoginActivity)getActivity()).changeStage(lastStage, false);
    }
}
