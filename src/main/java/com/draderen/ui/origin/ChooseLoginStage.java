/*
 * Login choice screen, where the guest path runs when ChooseLoginLayout fires its guest listener.
 * That path finishes the hosting activity and then calls requestGuestDo. requestGuestDo is guarded
 * by isBlock, builds a FastLoginRequest and shows a loading dialog on the main thread. It then
 * logs in with the cached credentials, or fires the fast request after a one-second delay on a
 * background thread. Success notifies the controller, exits the stage and stores the account in
 * DBHelper with the current time. Each failure callback shows a toast, and both callbacks and the
 * dialog's switch button clear isBlock so another attempt can start.
 */
package com.draderen.ui.origin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.network.FastLoginRequest;
import com.draderen.network.LoginRequest;
import com.draderen.ui.views.ChooseLoginLayout;
import com.draderen.utils.DBHelper;
import com.draderen.utils.Debug;
import com.draderen.utils.OnMultiClickListener;

/**
 * 选择登陆的方式 游客登陆；已有账号的登陆；第三方登陆或注册; 完成第三方登陆 、 游客登陆、账号登陆
 * 
 */
public class ChooseLoginStage extends Stage {
	/**
	 * Sent under the "IK_REQUEST_STAGE" extra when the switch button relaunches
	 * OriginalLoginActivity.
	 */
	private static final String SWITCH_ACTIVITY = "SWITCH_ACTIVITY";

	private RequestExitListener requestExitListener;

	private DBHelper dbHelper;
	// 快速登陆请求
	private FastLoginRequest fastLoginRequest;

	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.draderen_fragment_choose_login,
				null);
		ChooseLoginLayout chooseLoginLayout = new ChooseLoginLayout();
		chooseLoginLayout.setRootView(rootView, getActivity());
		chooseLoginLayout.setGuestListener(new RequestGuestListener() {

			@Override
			public void requestGuest() {
				// The activity is finished before the login starts. The loading dialog is later
				// built on the controller's active context, not on this activity.
				if (getActivity() != null) {
					getActivity().finish();
				}
				requestGuestDo();
			}
		});
		rootView.findViewById(R.id.register_return_btn).setOnClickListener(
				new OnMultiClickListener() {

					@Override
					public void onMultiClick(View v) {
						onBack();
					}
				});
		return rootView;
	}

	@Override
	protected void onBack() {
		super.onBack();
		requestExit(true);
	}

	public boolean isBlock = false;

	// 有缓存的账号密码时使用账号登陆，否则使用快速登陆
	public void requestGuestDo() {
		// Re-entry guard: while a login is pending, a second guest request returns at once instead
		// of starting another request and dialog.
		if (isBlock) {
			return;
		} else {
			isBlock = true;
		}
		String username = DraderenController.getInstance().getUserInfoCache()
				.getUsername();
		String password = DraderenController.getInstance().getUserInfoCache()
				.getPassword();

		// Built even when the password path is taken, so fastLoginRequest is set whenever the
		// dialog's switch button can be pressed.
		createFastRequest();

		showDialog();

		// Fast login is used when either cached field is empty. Only a cached username with its
		// password runs LoginRequest.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			connectFastRequest();
		} else {
			loginWithPassword(username, password);
		}
	}

	private void connectFastRequest() {
		// Waits 1000 ms before connecting, and an interrupted sleep is ignored. If the switch
		// button interrupts the request within that second, connect is skipped.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {

				}

				if (!fastLoginRequest.isInterrupted()) {
					fastLoginRequest.connect();
				}
			}
		}.start();
	}

	private void createFastRequest() {
		fastLoginRequest = new FastLoginRequest() {

			@Override
			protected void onFastLoginSuccess(final String username,
					final String password, final String userId,
					final String displayName, final String loginToken,
					final String userType, final String extraData) {
				DraderenController.getInstance().notifyNormalLoginSuccess(
						username, password, userId, displayName, loginToken,
						userType, extraData);
				DraderenController.getInstance().sendMarkToSP(false);
				DraderenController.getInstance()
						.notifyGuestUpgradeSuccessInformation(userId,
								loginToken);
				requestExit(false);
				DraderenController.getInstance().post2MainThread(new Runnable() {

					@Override
					public void run() {
						// The database write runs on the main thread and stamps the record with
						// the current time in milliseconds.
						dbHelper = DraderenController.getInstance().getDBHelper();
						long time = System.currentTimeMillis();
						dbHelper.insertOrUpdate(username, password, userId,
								displayName, loginToken, userType, time, 1);
						cancleDialog();
						isBlock = false;
					}
				});
			}

			@Override
			protected void onFastLoginFailed(int errCode, String message) {
				DraderenController.getInstance().showToast(message);
				cancleDialog();
				isBlock = false;
			}
		};
	}

	private void showDialog() {
		DraderenController.getInstance().post2MainThread(new Runnable() {
			@Override
			public void run() {
				// Any dialog still showing is dismissed before the field is replaced, so the older
				// one is not left on screen.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = new Dialog(DraderenController.getInstance()
						.getActiveContext(),
						R.style.draderen_fullscreen_transparent_dialog);
				dialog.setContentView(R.layout.draderen_login_loading);
				// The switch button is shown only while DraderenController.switchuser is true.
				dialog.findViewById(R.id.draderen_loginloading_switch_btn)
						.setVisibility(
								DraderenController.switchuser ? View.VISIBLE
										: View.GONE);
				dialog.findViewById(R.id.draderen_loginloading_switch_btn)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Switching stops the pending fast login, closes the dialog and
								// clears isBlock, then opens the switch flow with isLoginStage
								// false. The flow runs on the controller's context cast to
								// Activity.
								if (fastLoginRequest != null) {
									fastLoginRequest.interrupt();

								}
								if (dialog.isShowing()) {
									dialog.dismiss();
								}

								isBlock = false;

								requestSwitchUser(
										(Activity) DraderenController
												.getInstance().getContext(),
										false);

							}
						});
				dialog.show();
				dialog.setCancelable(false); // 设置点击屏幕Dialog不消失
			}
		});

	}

	public void requestSwitchUser(final Activity activity, boolean isLoginStage) {

		startSwitchActivity(activity, isLoginStage);

	}

	/**
	 * Starts a new OriginalLoginActivity carrying SWITCH_ACTIVITY and the isLoginStage flag as
	 * extras.
	 */
	private void startSwitchActivity(Activity context, boolean isLoginStage) {
		Debug.w("startSwitchActivity ===========>");
		Intent intent = new Intent(context, OriginalLoginActivity.class);
		intent.putExtra("IK_REQUEST_STAGE", SWITCH_ACTIVITY);
		intent.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", isLoginStage);
		context.startActivity(intent);
	}

	private void cancleDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void loginWithPassword(String username, String password) {
		// If either argument is empty, both are replaced with the cached pair, which may still be
		// empty.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			username = DraderenController.getInstance().getUserInfoCache()
					.getUsername();
			password = DraderenController.getInstance().getUserInfoCache()
					.getPassword();
		}

		new LoginRequest(username, password) {

			@Override
			protected void onLoginSuccess(final String username,
					final String password, final String userId,
					final String displayName, final String loginToken,
					final String userType, final String extraData) {

				// notifyNormalLoginSuccess and sendMarkToSP run once, here on the callback thread.
				DraderenController.getInstance().notifyNormalLoginSuccess(
						username, password, userId, displayName, loginToken,
						userType, extraData);

				DraderenController.getInstance().sendMarkToSP(false);
				// The outer runnable clears isBlock, notifies the controller and exits. The DB
				// write is posted again, so it runs in a later main-thread turn, after
				// requestExit.
				DraderenController.getInstance().post2MainThread(new Runnable() {

					@Override
					public void run() {
						isBlock = false;
						DraderenController.getInstance().notifyGuestUpgradeSuccessInformation(
								userId,loginToken);
						requestExit(false);
						DraderenController.getInstance().post2MainThread(new Runnable() {
							@Override
							public void run() {
								dbHelper = DraderenController.getInstance()
										.getDBHelper();
								long time = System.currentTimeMillis();
								dbHelper.insertOrUpdate(username, password,
										userId, displayName, loginToken,
										userType, time, 1);
							}
						});
					}
				});
				// Runs on the callback thread right after posting, so the dialog may close before
				// the posted runnable clears isBlock.
				cancleDialog();
			}

			@Override
			protected void onLoginFailed(int errCode, String message) {
				DraderenController.getInstance().showToast(message);
				cancleDialog();
				isBlock = false;
			}
		}.connect();
	}

	public interface RequestExitListener {
		void requestExitListener();
	}

	public interface RequestGuestListener {
		void requestGuest();
	}
}
