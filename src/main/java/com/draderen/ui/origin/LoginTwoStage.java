/*
 * Shows the account login screen: a username and password form, buttons that lead to register,
 * email binding, password recovery and the choose-login screen, and a row of third-party login
 * icons. A login click checks both fields. If both pass, it starts a LoginRequest whose success
 * callback reports to DraderenController, saves the account with a timestamp through DBHelper on
 * the main thread, and exits the flow. Navigation goes through the hosting OriginalLoginActivity.
 * That activity sets lastStage before each switch here, and onCreateView uses it to choose between
 * a return button and a close button.
 */
package com.draderen.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.thirdplatform.ThirdPlatform;
import com.draderen.ui.views.EditTextWrapper;
import com.draderen.utils.DBHelper;
import com.draderen.utils.OnMultiClickListener;

import java.util.List;

public class LoginTwoStage extends Stage {

    /**
     * Ties the shared network login request to this stage: a failure message goes to
     * showErrorMessage, and success runs this stage's bookkeeping, including the dbHelper field
     * that onCreateView fills.
     */
    private class LoginRequest extends
            com.draderen.network.LoginRequest {

        public LoginRequest(String username, String password) {
            super(username, password);
        }

        @Override
        protected void onLoginFailed(int statusCode, String errorMsg) {
            showErrorMessage(errorMsg);
        }

        /**
         * Tells the controller about the normal login and the guest upgrade, stores MOVGA_LOGIN as
         * the last login key, then queues the account write and exits. The database row is written
         * in a Runnable posted to the main thread, so it can run after requestExit(false). The
         * time saved is taken when the Runnable runs, not when the response arrived.
         */
        @Override
        protected void onLoginSuccess(String username, String password, String userId,
                                      String nickName, String loginToken, String userType, String json) {

            DraderenController.getInstance().notifyNormalLoginSuccess(username, password, userId,
                    nickName, loginToken, userType, json);
            DraderenController.getInstance().sendLastTimeLoginKey(
                    MOVGA_LOGIN);

            DraderenController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);

            //玩家点击登录按钮,标记为非游客登录，存入数据库显示记录成功
            DraderenController.getInstance().sendMarkToSP(false);
            DraderenController.getInstance().post2MainThread(new Runnable() {
                @Override
                public void run() {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Stores the account fields with that time and a final value of 1, using the
                    // dbHelper obtained in onCreateView.
                    dbHelper.insertOrUpdate(username, password, userId, nickName, loginToken, userType,
                            currentTimeMillis, 1);
                }
            });

            requestExit(false);
        }

    }


    /**
     * Stage shown before this one, set by OriginalLoginActivity before switching here;
     * onCreateView reads it to pick the header button.
     */
    private Stage lastStage;

    private EditTextWrapper usernameText;

    private EditTextWrapper passwordText;
    private ImageView btnReturn;
    private ImageView btnClose;
    private DBHelper dbHelper;
    /**
     * Key passed to sendLastTimeLoginKey after a successful login through this form; being
     * protected and static, other stages in the package can use the same value.
     */
    protected static final String MOVGA_LOGIN = "MOVGA_LOGIN";
    /**
     * Name stored through saveLastStageKey each time this view is built.
     */
    private static final String LOGIN_STAGE_NAME = "LoginStage";

    public void setLastStage(Stage lastStage) {
        this.lastStage = lastStage;
    }

    @Override
    public Stage getLastStage() {
        return lastStage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.draderen_fragment_login, null);
        btnReturn = (ImageView) view.findViewById(R.id.login_stage_return_btn);
        btnClose = (ImageView) view.findViewById(R.id.login_stage_close_btn);
        // A text match on the previous stage's toString() chooses the header button. Coming from
        // ChooseLoginStage, the return button is shown and leads back to that screen. From
        // anywhere else, or when no previous stage was set, the close button is shown and exits
        // with requestExit(true).
        if (getLastStage() != null && getLastStage().toString().contains("ChooseLoginStage")) {
            btnReturn.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.GONE);
            btnReturn.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    ((OriginalLoginActivity) getActivity()).toChooseLogin();
                }
            });
        } else {
            btnReturn.setVisibility(View.GONE);
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    requestExit(true);
                }
            });
        }

        view.findViewById(R.id.login_login_btn).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                loginClick();
            }
        });

        view.findViewById(R.id.login_to_register_btn).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                ((OriginalLoginActivity) getActivity()).toRegister();
            }
        });

        view.findViewById(R.id.login_to_bindemail_btn).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                ((OriginalLoginActivity) getActivity()).toBindTwoEmail();
            }
        });


        view.findViewById(R.id.login_to_restorepassword_btn).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                ((OriginalLoginActivity) getActivity()).toRestorePassword();
            }
        });

        // Each wrapper joins an input field with its clear and alert icons; loginClick reads text
        // from these wrappers and calls alert() on the one that fails validation.
        usernameText = new EditTextWrapper(
                (EditText) view.findViewById(R.id.login_username_edittext), (ImageView) view
                .findViewById(R.id.login_username_clear),
                (ImageView) view.findViewById(R.id.login_username_alert));

        passwordText = new EditTextWrapper(
                (EditText) view.findViewById(R.id.login_password_edittext), (ImageView) view
                .findViewById(R.id.login_password_clear),
                (ImageView) view.findViewById(R.id.login_password_alert));
        // Class text combined with the password variation makes the field mask the typed
        // characters.
        passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        initThirdPlatformLayout(view);
        DraderenController.getInstance().saveLastStageKey(LOGIN_STAGE_NAME);
        // Fetched at the end of view creation; the success callback reads this field, and a login
        // can only start from a click once the view exists.
        dbHelper = DraderenController.getInstance().getDBHelper();
        return view;
    }


    /**
     * Checks the username first, then the password. The first failing field gets alert() and
     * nothing is sent, so when both are invalid only the username field is flagged. A new
     * LoginRequest is created and connected only when both pass.
     */
    private void loginClick() {
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();

        if (!validUsername(username)) {
            usernameText.alert();
            return;
        }

        if (!validPassword(password)) {
            passwordText.alert();
            return;
        }
        new LoginRequest(username, password).connect();
    }

    /**
     * Builds one icon per enabled third-party platform inside login_tplogin_layout. When the
     * enabled list is empty, the row and its divider are hidden. Otherwise each icon gets a square
     * size from draderen_layout_value_40, and every icon after index 0 gets a left margin from
     * draderen_layout_value_12.
     */
    private void initThirdPlatformLayout(View contentView) {

        ThirdPlatform platform = DraderenController.getInstance().getThirdPlatformManager()
                .getThirdPlatformByName("GoogleGame");
        // A missing GoogleGame platform counts as no Google support.
        final boolean googleSupport = platform != null ? platform.isSupportGoogle() : false;

        List<String> filteredTpNames = DraderenController.getInstance().getThirdPlatformManager().
                getEnabledThirdPlatformNames();
        LinearLayout layout = (LinearLayout) contentView
                .findViewById(R.id.login_tplogin_layout);

        if (filteredTpNames.size() == 0) {
            layout.setVisibility(View.GONE);
            contentView.findViewById(R.id.login_tplogin_divider).setVisibility(View.GONE);
        } else {
            for (int i = 0; i < filteredTpNames.size(); i++) {
                final String tpName = filteredTpNames.get(i);
                ThirdPlatform tp = DraderenController.getInstance().getThirdPlatformManager()
                        .getThirdPlatformByName(tpName);

                ImageView imgView = new ImageView(contentView.getContext());
                imgView.setImageResource(tp.getIconResource());

                int size = (int) contentView.getContext().getResources().getDimension(R.dimen.draderen_layout_value_40);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                if (i > 0) {
                    params.leftMargin = (int) contentView.getContext().getResources()
                            .getDimension(R.dimen.draderen_layout_value_12);
                }
                imgView.setLayoutParams(params);
                imgView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        Bundle bundle = new Bundle();
                        // The chosen platform name travels to SwichtRemindingStage in the bundle
                        // under the key tpName.
                        bundle.putString("tpName", tpName);
                        ((OriginalLoginActivity) getActivity()).toSwichtRemindingStage(bundle);
                    }
                });

                // Without Google support, names starting with Google are skipped. For example,
                // with enabled names GoogleGame and X and isSupportGoogle false, only X's icon is
                // added; with support, both icons are added.
                if (!googleSupport) {
                    if (!tpName.startsWith("Google")) {
                        layout.addView(imgView);
                    }
                } else {
                    layout.addView(imgView);
                }

            }
        }
    }

    /**
     * System back exits the flow through requestExit(true), the same as the close button.
     */
    @Override
    protected void onBack() {
        requestExit(true);
    }

    /**
     * 已储存用户名
     */
    public String getStoredUsername() {
        // Reads the live field text, so onCreateView must have run first; before that,
        // usernameText is null.
        return usernameText.getText().toString();
    }

    /**
     * 已储存密码
     */
    public String getStoredPassword() {
        // Same as the username getter: it reads the live password field and needs the view to have
        // been created.
        return passwordText.getText().toString();
    }

    /**
     * 从登录返回选择方式
     */
    @Override
    protected void onChooseBack() {
        ((OriginalLoginActivity) getActivity()).toChooseLogin();
    }
}
