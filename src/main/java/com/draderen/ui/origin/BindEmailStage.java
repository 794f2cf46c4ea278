/*
 * Shows one e-mail field for an already logged-in user. On confirm it checks the address and sends
 * a BindEmailRequest that carries the active user's ID and login token. On success it saves the
 * e-mail and passes it to OriginalLoginActivity's success stage in a bundle under "email". On
 * failure it shows the server message, and the return button finishes the hosting activity.
 */
package com.draderen.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.entity.User;
import com.draderen.network.BindEmailRequest;
import com.draderen.ui.views.EditTextWrapper;
import com.draderen.utils.OnMultiClickListener;

/**
 * 绑定E-mail 页面（完成绑定操作）
 * 
 */

public class BindEmailStage extends Stage {
	private EditTextWrapper emailText;
	/**
	 * Passed unchanged as the type argument of every BindEmailRequest this stage sends; username
	 * and password are sent as null alongside it.
	 */
	private String type = "1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.draderen_fragment_bind_email_single,
				null);
		emailText = new EditTextWrapper((EditText) rootView
				.findViewById(R.id.bindemail_edittext), (ImageView) rootView
				.findViewById(R.id.bindemail_email_clear),
				(ImageView) rootView.findViewById(R.id.bindemail_email_alert));

		Button sureBtn = (Button) rootView
				.findViewById(R.id.bindemail_sure_btn);
		sureBtn.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				bindEmail();
			}
		});

		rootView.findViewById(R.id.bindemail_return_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBack();
					}
				});

		return rootView;
	}

	private void bindEmail() {
		BindEmailRequest mBindEmailRequest;
		// An address that fails validEmail only flags the field through alert() and returns, so no
		// request is built or sent.
		String email = emailText.getText().toString();
		if (!validEmail(email)) {
			emailText.alert();
			return;
		}

		// userId is null when the session has no active user; the request is still built and sent
		// with that null.
		String userId = getUserID();
		String token = getUserToken();
		mBindEmailRequest = new BindEmailRequest(null, null, email, type,
				userId, token) {

			@Override
			protected void onBindEmailSuccess(final String email) {
				// The e-mail is saved in the controller before navigation. The activity check
				// guards a response that arrives after the fragment has left its activity, where
				// getActivity() returns null.
				DraderenController.getInstance().saveEmail(email);
				Bundle bundle = new Bundle();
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

	private String getUserToken() {

		return DraderenController.getInstance().getUserSession()
				.getLoginToken();
	}

	private String getUserID() {
		User user = DraderenController.getInstance().getUserSession()
				.getActiveUser();

		if (user != null) {
			return user.getUserId();
		} else
			return null;
	}

	@Override
	protected void onBack() {
		((OriginalLoginActivity) getActivity()).finish();
	}
}
