/*
 * Confirmation screen after a bind. onStart shows the e-mail that arrived in the arguments bundle
 * under "email". The confirm button dispatches three events through the controller's event manager
 * and then exits the stage.
 */
package com.draderen.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.event.BindEmailEvent;
import com.draderen.event.PreLoginEvent;
import com.draderen.event.UserLoginEvent;

/**
 * 绑定E-mail 成功页面
 * 
 */

public class BindEmailSuccessStage extends Stage {
	protected static final String LastStage_KEY = "LastStage_KEY";
	private String email;
	private TextView messageText;
	BindEmailStage bindemailstage = new BindEmailStage();
	String TouristLoginStage = "TouristLoginStage";
	String LoginStage = "LoginStage";
	String LoginTwoStage = "LoginTwoStage";
	Bundle bundle = new Bundle();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.draderen_fragment_bind_email_success, null);
		rootView.findViewById(R.id.bindemailsuccess_sure_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dispatched in this order: UserLoginEvent with 1 and null, PreLoginEvent
						// with 0 and null, then BindEmailEvent with 0 and an empty string. Only
						// after all three does onBack request the exit.
						UserLoginEvent ule = new UserLoginEvent(1, null);
						DraderenController.getInstance().getEventManager()
								.dispatchEvent(ule);
						PreLoginEvent ple = new PreLoginEvent(0, null);
						DraderenController.getInstance().getEventManager()
								.dispatchEvent(ple);
						BindEmailEvent bee = new BindEmailEvent(0, "");
						DraderenController.getInstance().getEventManager()
								.dispatchEvent(bee);
						onBack();
					}
				});
		messageText = (TextView) rootView
				.findViewById(R.id.bindemailsuccess_message);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onCreateView runs before onStart, so messageText is already bound here; with no
		// arguments the text keeps its layout default.
		Bundle bundle = getArguments();
		if (bundle != null) {
			email = bundle.getString("email");
			messageText.setText(email);
		}
	}

	@Override
	protected void onBack() {
		requestExit(true);
	}
}
