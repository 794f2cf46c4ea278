/*
 * Username/password login screen. Before the view is created, the caller sets the orientation,
 * which picks the landscape or portrait layout, and the previous stage, which decides whether a
 * return or a close button shows and where back leads. The view wires links to the register,
 * bind-email and restore-password stages and builds a row of third-party login icons from the
 * enabled platforms. loginClick validates the fields and sends a LoginRequest. On success it
 * notifies the controller, saves the account to the local database on the main thread, and exits.
 */
package com.draderen.ui.origin;

import android.content.res.Configuration;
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
import com.draderen.network.LoginRequest;
import com.draderen.ui.views.EditTextWrapper;
import com.draderen.utils.DBHelper;

import java.util.List;

public class LoginStage extends Stage {
	protected static final String MOVGA_LOGIN = "MOVGA_LOGIN";
	private Stage lastStage;
	private static final String LOGIN_STAGE_NAME = "LoginStage";
	public void setLastStage(Stage last) {
		lastStage = last;
	}
	public Stage getLastStage() {
		return lastStage;
	}
	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	private DBHelper dbHelper;
	private ImageView btnReturn;
	private ImageView btnClose;
	/**
	 * Defaults to 0, so the portrait layout is used unless setOrientation passes
	 * Configuration.ORIENTATION_LANDSCAPE before onCreateView runs.
	 */
	private int screenOrientation;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		View view = null;
		if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE){
			view = inflater.inflate(R.layout.draderen_fragment_login_landscape,
					null);
		}
		else{
			view = inflater.inflate(R.layout.draderen_fragment_login,
					null);
		}
        btnReturn = (ImageView) view.findViewById(R.id.login_stage_return_btn);
        btnClose = (ImageView) view.findViewById(R.id.login_stage_close_btn);
		// The previous stage is identified by a substring of its toString(). The tourist,
		// two-step, restore, bind and register stages route back to the tourist login,
		// ChooseLoginStage routes back to choose-login, and a null or unmatched stage shows a
		// close button that exits.
		if(getLastStage() == null) {
			btnReturn.setVisibility(View.GONE);
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestExit(true);
				}
			});
		} else if (getLastStage().toString().contains("TouristLoginStage")
				|| getLastStage().toString().contains("LoginTwoStage")
				|| getLastStage().toString().contains("RestorePasswordStage")
				|| getLastStage().toString().contains("BindEmailStage")
				|| getLastStage().toString().contains("BindTwoEmailStage")
				|| getLastStage().toString().contains("RegisterStage")) {
			btnReturn.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.GONE);
			btnReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OriginalLoginActivity) getActivity())
							.toTouristLoginStage();
				}
			});
		}else if(getLastStage().toString().contains("ChooseLoginStage")) {
			btnReturn.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.GONE);
			btnReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OriginalLoginActivity) getActivity())
							.toChooseLogin();
				}
			});
		}else {
			btnReturn.setVisibility(View.GONE);
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestExit(true);
				}
			});
		}


		view.findViewById(R.id.login_login_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loginClick();
					}
				});
		view.findViewById(R.id.login_to_register_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((OriginalLoginActivity) getActivity())
								.toRegister();
					}
				});

		view.findViewById(R.id.login_to_bindemail_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((OriginalLoginActivity) getActivity())
								.toBindTwoEmail();
					}
				});
		
		view.findViewById(R.id.login_to_restorepassword_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((OriginalLoginActivity) getActivity())
								.toRestorePassword();
					}
				});

		usernameText = new EditTextWrapper(
				(EditText) view.findViewById(R.id.login_username_edittext),
				(ImageView) view.findViewById(R.id.login_username_clear),
				(ImageView) view.findViewById(R.id.login_username_alert));
		passwordText = new EditTextWrapper(
				(EditText) view.findViewById(R.id.login_password_edittext),
				(ImageView) view.findViewById(R.id.login_password_clear),
				(ImageView) view.findViewById(R.id.login_password_alert));
		passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		initThirdPlatformLayout(view);
        // Records this stage's name with the controller each time the view is built.
        DraderenController.getInstance().saveLastStageKey(LOGIN_STAGE_NAME);
        dbHelper = DraderenController.getInstance().getDBHelper();
		return view;
	}
	
	private void loginClick(){
		String username = usernameText.getText().toString();
		String password = passwordText.getText().toString();

		// Username is checked before password. The first failure alerts only that field and stops,
		// so no request is made.
		if (!validUsername(username)) {
			usernameText.alert();
			return;
		}

		if (!validPassword(password)) {
			passwordText.alert();
			return;
		}

		LoginRequest request = new LoginRequest(username, password) {
			@Override
			protected void onLoginSuccess(
					final String username, final String password, final String userId, 
					final String displayName, final String loginToken, 
					final String userType, final String extra_data) {
                // The controller notifications run on the callback's own thread in this order:
                // normal login success, last-login key, then the same success information and SP
                // mark used by the guest-upgrade path.
                DraderenController.getInstance().notifyNormalLoginSuccess(
                    username, password, userId, displayName, loginToken, 
                    userType, extra_data);
				DraderenController.getInstance().sendLastTimeLoginKey(MOVGA_LOGIN);
                DraderenController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
                DraderenController.getInstance().sendMarkToSP(false);
				// Only the database write is posted to the main thread, with the current time as
				// the last-login stamp. requestExit below is called straight away and does not
				// wait for that posted write.
				DraderenController.getInstance().post2MainThread(new Runnable(){
                        public void run(){
                            long time = System.currentTimeMillis();
                            dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType, time, 1);
                        }
                    });
				requestExit(false);
			}

			@Override
			protected void onLoginFailed(int errorCode, String errorMessage) {
				showErrorMessage(errorMessage);
			}
		};
		request.connect();
	}

	private void initThirdPlatformLayout(View view) {
		DraderenController.getInstance().getThirdPlatformManager()
		.getThirdPlatformByName("GoogleGame");
		List<String> enabledThirdPlatformNames =  DraderenController.getInstance()
				.getThirdPlatformManager().getEnabledThirdPlatformNames();
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.login_tplogin_layout);
		// With no enabled platforms, both the icon row and its divider are hidden.
		if (enabledThirdPlatformNames.size() == 0) {
			layout.setVisibility(View.GONE);
			view.findViewById(R.id.login_tplogin_divider).setVisibility(View.GONE);
		} else {
			// Builds one square icon per enabled platform, sized by draderen_layout_value_40.
			// Every icon after the first gets a left margin of draderen_layout_value_12, so three
			// platforms give the first icon no margin and the other two a gap each.
			for (int i = 0; i < enabledThirdPlatformNames.size(); i++) {
				final String tpName = enabledThirdPlatformNames.get(i);
				ThirdPlatform tp = DraderenController.getInstance().getThirdPlatformManager()
						.getThirdPlatformByName(tpName);
				ImageView btn = new ImageView(view.getContext());
				btn.setImageResource(tp.getIconResource());
				int wAndH = (int)view.getContext().getResources().getDimension(R.dimen.draderen_layout_value_40);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						wAndH, wAndH);
				if (i > 0) {
					params.leftMargin = (int) view.getContext().getResources()
							.getDimension(R.dimen.draderen_layout_value_12);
				}
				btn.setLayoutParams(params);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The platform is looked up again by name at click time, and its login is
						// requested with a null argument.
						DraderenController.getInstance().getThirdPlatformManager()
								.getThirdPlatformByName(tpName).requestLogin(null);
					}
				});
				// Google platforms are only shown when the platform supports Google
				if(tp != null){
					// If the platform supports Google, its icon is always added. Otherwise, a name
					// starting with "Google" is skipped and any other name is still added. With a
					// null platform the icon is added unconditionally.
					if(tp.isSupportGoogle()){
						layout.addView(btn);
					}
					else{
						if(!tpName.startsWith("Google")){
							layout.addView(btn);
						}
					}
				}
				else{
					layout.addView(btn);
				}
			}
		}
	}

	@Override
	protected void onBack() {
		// Back follows the same previous-stage rules as the return and close buttons set up in
		// onCreateView.
		if(getLastStage() == null) {
			requestExit(true);
		} else if (getLastStage().toString().contains("TouristLoginStage")
				|| getLastStage().toString().contains("LoginTwoStage")
				|| getLastStage().toString().contains("RestorePasswordStage")
				|| getLastStage().toString().contains("BindEmailStage")
				|| getLastStage().toString().contains("BindTwoEmailStage")
				|| getLastStage().toString().contains("RegisterStage")) {
			((OriginalLoginActivity) getActivity())
					.toTouristLoginStage();
		} else if(getLastStage().toString().contains("ChooseLoginStage")) {
			((OriginalLoginActivity) getActivity())
					.toChooseLogin();
		} else {
			requestExit(true);
		}

	}
	
	/**
	 * Returns the live field text, not a saved value, so it needs the view to have been created.
	 */
	public String getStoredUsername(){
		return usernameText.getText().toString();
	}
	
	public String getStoredPassword(){
		return passwordText.getText().toString();
	}

	@Override
	protected void onChooseBack() {
		((OriginalLoginActivity) getActivity())
				.toChooseLogin();
	}
	public void setOrientation(int orientation){
		screenOrientation = orientation;
	}
}
