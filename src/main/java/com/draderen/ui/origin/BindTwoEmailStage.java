/*
 * Binds an e-mail using a username and password typed into the form instead of the current
 * session. Confirm checks the three fields and sends a BindEmailRequest with those credentials. On
 * success it stores the e-mail and hands username, password and e-mail to the success stage. The
 * return button goes back to lastStage through changeStage, or finishes the activity when none was
 * set. A checkbox switches password masking, with isCheked holding the current state.
 */
package com.draderen.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.network.BindEmailRequest;
import com.draderen.ui.views.CheckBoxWrapper;
import com.draderen.ui.views.EditTextWrapper;
import com.draderen.utils.OnMultiClickListener;

/**
 * 绑定E-mail 页面（通过用户名和密码完成绑定操作）
 * 
 */

public class BindTwoEmailStage extends Stage {

	protected static final String LASTSTAGE = "LASTSTAGE";
	protected static final String LastStage_KEY = "LastStage_KEY";
	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	private EditTextWrapper emailText;
	private CheckBoxWrapper showPasswordCheckBox;
	/**
	 * Read twice: in onCreateView to choose the return icon, and in onBack to choose between going
	 * back and finishing. setLastStage must therefore be called before the view is created for the
	 * icon to match.
	 */
	private Stage lastStage;
	/**
	 * true means the password is masked; the field starts masked and the checkbox wrapper is built
	 * with this same value.
	 */
	private Boolean isCheked = true;
	String lastStage_TAG;
	String TouristLoginStage = "TouristLoginStage";
	String LoginStage = "LoginStage";
	String LoginTwoStage = "LoginTwoStage";

	public void setLastStage(Stage stage) {
		this.lastStage = stage;
	}

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.draderen_fragment_bind_email,
				null);
		usernameText = new EditTextWrapper((EditText) rootView
				.findViewById(R.id.bindemail_username_edittext),
				(ImageView) rootView.findViewById(R.id.bindemail_username_clear),
				(ImageView) rootView.findViewById(R.id.bindemail_username_alert));
		passwordText = new EditTextWrapper((EditText) rootView
				.findViewById(R.id.bindemail_password_edittext),
				(ImageView) rootView.findViewById(R.id.bindemail_password_clear),
				(ImageView) rootView.findViewById(R.id.bindemail_password_alert));
		emailText = new EditTextWrapper((EditText) rootView
				.findViewById(R.id.bindemail_email_edittext), (ImageView) rootView
				.findViewById(R.id.bindemail_email_clear),
				(ImageView) rootView.findViewById(R.id.bindemail_email_alert));

		View sureBtn = rootView
				.findViewById(R.id.bindemail_sure_btn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String username = usernameText.getText().toString();
				final String password = passwordText.getText().toString();
				final String email = emailText.getText().toString();
				BindEmailRequest mBindEmailRequest;
				// Checked in order: username, then password, then e-mail. The first invalid field
				// alerts and stops the tap, so at most one field is flagged at a time.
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

				// Unlike the single-field stage, the type, user ID and token are null and the
				// credentials come from the form.
				mBindEmailRequest = new BindEmailRequest(username, password,
						email, null, null, null) {

					@Override
					protected void onBindEmailSuccess(final String email) {
						DraderenController.getInstance().saveEmail(email);
						Bundle bundle = new Bundle();
						// username and password are the form values captured above, while email is
						// the value the callback returns.
						bundle.putString("username", username);
						bundle.putString("password", password);
						bundle.putString("email", email);
						OriginalLoginActivity activity = (OriginalLoginActivity) getActivity();
						if (activity != null) {
							activity.toBindEmailSuccess(bundle);
						}
					}

					@Override
					protected void onBindEmailFailed(int errCode, String message) {
						showErrorMessage(message);
					}
				};
				mBindEmailRequest.connect();
				return;
			}
		});

		ImageView returnBtn = (ImageView) rootView
				.findViewById(R.id.bindemail_return_btn);
		// With no previous stage, back means leaving the activity, so the return button gets the
		// close icon.
		if (null == lastStage) {
			returnBtn.setImageResource(R.drawable.draderen_close_btn);
		}
		returnBtn.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				onBack();
			}
		});

		// Sets the masked input type up front so the field matches the checkbox's starting state.
		if (isCheked) {
			passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		}
		showPasswordCheckBox = new CheckBoxWrapper(
				rootView.findViewById(R.id.bindemail_show_password_layout),
				(ImageView) rootView
						.findViewById(R.id.bindemail_show_password_checkbox),
				isCheked);
		showPasswordCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The state is flipped on each callback rather than read from isChecked.
						// Masked uses TYPE_TEXT_VARIATION_PASSWORD and shown uses
						// TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, both combined with
						// TYPE_CLASS_TEXT.
						isCheked = !isCheked;
						if (isCheked) {
							passwordText
									.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
											| InputType.TYPE_CLASS_TEXT);
						} else {
							passwordText
									.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
											| InputType.TYPE_CLASS_TEXT);
						}
					}
				});
		return rootView;
	}

	@Override
	protected void onBack() {
		if (getLastStage() == null) {
			((OriginalLoginActivity) getActivity()).finish();
		} else {
			((OriginalLoginActivity) getActivity()).changeStage(getLastStage(),
					false);
		}
	}

}
