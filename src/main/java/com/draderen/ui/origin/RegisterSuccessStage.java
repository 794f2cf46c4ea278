/*
 * Confirmation screen shown after registration: it lists the new account's username, password and,
 * when present, its email, and offers an immediate login with those values. The values arrive in
 * the fragment arguments and are copied into fields in onStart, and the login button reads them
 * from there. A successful login notifies DraderenController, saves the account to the local
 * database on the main thread, and closes the activity without clearing the session. Going back
 * closes it with the session cleared.
 */
package com.draderen.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.network.LoginRequest;
import com.draderen.utils.DBHelper;
import com.draderen.utils.DraderenString;
import com.draderen.utils.VerifyUtil;

public class RegisterSuccessStage extends Stage {

    private TextView messageText;
    private TextView bindText;

    private DBHelper dbHelper;

    /**
     * Filled only in onStart from the arguments; if no arguments were set they stay null and the
     * login request is sent with nulls.
     */
    private String username;
    private String password;
    private String email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.draderen_fragment_register_success, null);
        view.findViewById(R.id.registersuccess_loginnow_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new LoginRequest(username, password) {
                            @Override
                            protected void onLoginSuccess(String username,
                                                          String password, String userId,
                                                          String displayName, String loginToken,
                                                          String userType, String thirdPlatformUid) {
                                // Order matters: the controller is told of the login before the
                                // database write is queued and the activity is finished.
                                DraderenController.getInstance().notifyNormalLoginSuccess(username, password,
                                        userId, displayName, loginToken, userType, thirdPlatformUid);
                                DraderenController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
                                DraderenController.getInstance().sendMarkToSP(false);
                                // The database write is posted to the main thread and stamped with
                                // the current time; the trailing 1 is passed through as given.
                                DraderenController.getInstance().post2MainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        long nowTime = System.currentTimeMillis();
                                        dbHelper.insertOrUpdate(username, password, userId,
                                                displayName, loginToken, userType, nowTime, 1);
                                    }
                                });
                                // False keeps the session: no logout events are dispatched, only
                                // the progress dialog is closed and the activity finished.
                                requestExit(false);
                            }

                            @Override
                            protected void onLoginFailed(int errorCode, String msg) {
                                showErrorMessage(msg);
                            }
                        }.connect();
                    }
                });
        messageText = (TextView) view.findViewById(R.id.registersuccess_message);
        bindText = (TextView) view.findViewById(R.id.draderen_register_bind_text);
        dbHelper = DraderenController.getInstance().getDBHelper();
        return view;
    }

    @Override
    protected void onBack() {
        // True dispatches the session-clearing events, so leaving here by back does not keep the
        // new account logged in.
        requestExit(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle arguments = getArguments();
        if (arguments != null) {
            username = arguments.getString("username");
            password = arguments.getString("password");
            email = arguments.getString("email");
            StringBuilder sb = new StringBuilder();
            // Each entry is "label : value" ending in CRLF, e.g. a user "abc" gives a line of the
            // username hint, " : abc" and a line break.
            sb.append(DraderenString.username_hint).append(" : ").append(username).append("\r\n");
            sb.append(DraderenString.password_hint).append(" : ").append(password).append("\r\n");
            if (VerifyUtil.notEmpty(email)) {
                sb.append(DraderenString.email_hint).append(" : ").append(email).append("\r\n");
            }
            messageText.setText(sb.toString());
            // A static controller flag decides whether the bind hint shows; it is read each start,
            // so it reflects the flag's value at that moment.
            if (DraderenController.register) {
                bindText.setVisibility(View.VISIBLE);
            } else {
                bindText.setVisibility(View.GONE);
            }
        }
    }
}
