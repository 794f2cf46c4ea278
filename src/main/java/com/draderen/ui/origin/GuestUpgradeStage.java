/*
 * Turns the current guest account into a named account through a form with username, password and
 * email fields, an agreement checkbox and a show-password toggle. Tapping upgrade checks the
 * agreement flag, validates the three fields in order, and sends a GuestUpgradeRequest carrying
 * the cached login token and guest user id. On success it handles the email-binding result,
 * notifies the controller, replaces the stored guest record in the local database with the new
 * account, and exits. setFromBindEmail must be called before onCreateView, because the view setup
 * reads that flag to pick the return icon, the email hint and the back behaviour.
 */
package com.draderen.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.manager.UserInfoCache;
import com.draderen.event.BindEmailEvent;
import com.draderen.network.GuestUpgradeRequest;
import com.draderen.ui.views.CheckBoxWrapper;
import com.draderen.ui.views.EditTextWrapper;
import com.draderen.utils.DBHelper;
import com.draderen.utils.DraderenString;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestUpgradeStage extends Stage {
	protected static final String MOVGA_LOGIN = "MOVGA_LOGIN";
	/**
	 * Mirrors the agreement checkbox. It starts false, so upgrading is blocked until the user
	 * ticks the box.
	 */
	private boolean isCheked = false;
	/**
	 * True means the password is masked. It starts true, so the field begins masked and the
	 * show-password checkbox is created in the matching checked state.
	 */
	private boolean isCheked_password = true;
	private CheckBoxWrapper showRulesCheckBox;
	private CheckBoxWrapper showPasswordCheckBox;
	private TextView rulesTextView;
	/**
	 * When true, the screen acts as a closable dialog: it shows a close icon and an email hint,
	 * and both return paths exit instead of going back to the choose-upgrade stage.
	 */
	private Boolean fromBindEmail = false;
	private Stage lastStage;
	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	private EditTextWrapper emailText;
	private DBHelper dbHelper;
	@Override
	public Stage getLastStage(){
		return lastStage;
	}
	public void setFromBindEmail(Boolean from){
		fromBindEmail = from;
	}
	public void setLastStage(Stage last) {
		lastStage = last;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.draderen_fragment_guest_upgrade,
				null);
        dbHelper = DraderenController.getInstance().getDBHelper();

		view.findViewById(R.id.guest_upgrade_upgrade_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Without agreement the else branch shows a toast and shakes the screen,
						// and nothing is sent.
						if(isCheked){
							UserInfoCache userInfoCache = DraderenController
									.getInstance().getUserInfoCache();
							String loginToken = userInfoCache.getLoginToken();
							String oldUserId = userInfoCache.getUserId();
							String username = usernameText.getText().toString();
							String password = passwordText.getText().toString();
							String email = emailText.getText().toString();

							// Checks run username, then password, then email. The first failing
							// field is alerted and the click ends there, so no request is sent and
							// later fields are not flagged.
							if (!validUsername(username)) {
								usernameText.alert();
								return;
							}

							if (!validPassword(password)) {
								passwordText.alert();
								return;
							}

							if (!validEmail(email)) {
								emailText.alert();
								return;
							}

							// The token and old user id are read from the cache at click time, so
							// the request upgrades whichever guest is logged in at that moment.
							GuestUpgradeRequest request = new GuestUpgradeRequest(
									username, password, email, loginToken,
									oldUserId) {
								@Override
								protected void onGuestUpgradeSuccess(
										final String username, final String password, final String userId, 
										final String displayName, final String loginToken, 
										final String userType, final String extra_data) {
                                        DraderenController.getInstance().sendLastTimeLoginKey(MOVGA_LOGIN);
								        // Inside the posted Runnable the order matters: the guest
								        // record is deleted before the upgraded account is
								        // inserted, and requestExit comes last, after every
								        // notification and the database write.
								        DraderenController.getInstance().post2MainThread(new Runnable(){
                                                    public void run(){
                                                        bindEmailCallback(extra_data);
                                                        DraderenController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
                                                        DraderenController.getInstance().sendMarkToSP(false);
                                                        // The current time is stored as the record's
                                                        // last-login time stamp.
                                                        long last_time = System.currentTimeMillis();
                                                        //remove the stored guest account
                                                        dbHelper.deleteType("movga_guest");
                                                        //then store the upgraded account
                                                        dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType, last_time, 1);
                                                        DraderenController.getInstance().notifyGuestUpgradeSuccess(username, password, userId, displayName, loginToken, userType, extra_data);
                                                        requestExit(false);
                                                    }
                                                });
								}

								@Override
								protected void onGuestUpgradeFailed(
										int errorCode, String errorMessage) {
									// On failure the server message is shown and the fields keep
									// their contents, so the user can correct them and tap again.
									showErrorMessage(errorMessage);
								}
							};
							request.connect();
						}
						else{
							DraderenController.getInstance().showToast(DraderenString.please_accept_agreement);
							shake();
						}
					}
				});
		showRulesCheckBox = new CheckBoxWrapper(view.findViewById(R.id.guest_upgrade_rules_layout),
				(ImageView) view.findViewById(R.id.guest_upgrade_rules_checkbox),isCheked);
		showRulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isCheked = true;
				}else {
					isCheked = false;
				}
			}
		});

		ImageView btnReturn = (ImageView) view.findViewById(R.id.guest_upgrade_return_btn);
		if(fromBindEmail){
			btnReturn.setImageResource(R.drawable.draderen_close_btn);
		}
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fromBindEmail){
					requestExit(true);
				}
				else{
					onBack();
				}
			}
		});

		rulesTextView = (TextView)view.findViewById(R.id.guest_upgrade_rules_tv);
		rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		rulesTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity)getActivity()).toPopupwindowStage();
			}
		});

		usernameText = new EditTextWrapper(
				(EditText) view.findViewById(R.id.guest_upgrade_username_edittext),
				(ImageView) view.findViewById(R.id.guest_upgrade_username_clear),
				(ImageView) view.findViewById(R.id.guest_upgrade_username_alert));
		passwordText = new EditTextWrapper(
				(EditText) view.findViewById(R.id.guest_upgrade_password_edittext),
				(ImageView) view.findViewById(R.id.guest_upgrade_password_clear),
				(ImageView) view.findViewById(R.id.guest_upgrade_password_alert));
		EditText etEmail = (EditText) view.findViewById(R.id.guest_upgrade_email_edittext);
		emailText = new EditTextWrapper(
				etEmail,
				(ImageView) view.findViewById(R.id.guest_upgrade_email_clear),
				(ImageView) view.findViewById(R.id.guest_upgrade_email_alert));
		if(fromBindEmail){
			etEmail.setHint(R.string.draderen_email_hint);
		}
		

		if(isCheked_password){
			passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		}
		showPasswordCheckBox = new CheckBoxWrapper(view.findViewById(R.id.guest_upgrade_show_password_layout),
				(ImageView) view.findViewById(R.id.guest_upgrade_show_password_checkbox), isCheked_password);
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is flipped rather than copied from isChecked, so it stays correct only
				// while each callback matches one toggle. Both the flag and the checkbox start as
				// true, which keeps them in step.
				isCheked_password = !isCheked_password;
				if(isCheked_password){
					passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
				}
				else{
					passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		return view;
	}
    /**
     * Expects extra_data to be JSON holding a boolean "email_binding". If extra_data is null or
     * blank, nothing is shown. {"email_binding":true} dispatches a BindEmailEvent(0, "").
     * {"email_binding":false}, "{}" or unparsable text logs any parse error, leaves the flag false
     * and shows the upgrade_success toast.
     */
    private void bindEmailCallback(String extra_data){
		if(extra_data != null && !extra_data.trim().equals("")){
			boolean emailBinding = false;
			try {
				JSONObject data = new JSONObject(extra_data);
				emailBinding = data.getBoolean("email_binding");
			} catch (JSONException e) {
				Log.e("", e.getMessage());
			}
			if(emailBinding){
				DraderenController.getInstance().getEventManager().dispatchEvent(
						new BindEmailEvent(0, ""));
			}
			else{
				DraderenController.getInstance().showToast(DraderenString.upgrade_success);
			}
		}
	}
    @Override
	protected void onBack() {
		super.onBack();
		if(fromBindEmail){
			requestExit(true);
		}
		else{
			((OriginalLoginActivity)getActivity()).toChooseUpgradeStage();
		}
    }

}
