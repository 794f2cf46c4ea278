/*
 * Launches the SDK's account screens and runs guest and cached-password logins. Every screen is
 * started as OriginalLoginActivity, with the controller's screen orientation and an
 * IK_REQUEST_STAGE value that selects the flow. Soft references track the most recently active
 * activity and the registered login activity, and a flag records whether a login-type screen was
 * requested. requestFast tries Google login through the "GoogleGame" platform and falls back to
 * requestGuest. requestGuest either registers a guest through FastLoginRequest on a delayed
 * background thread or logs in through LoginRequest with cached credentials. On success, both
 * paths notify the controller, call sendMarkToSP(false), store the account through DBHelper on the
 * main thread and dismiss the loading dialog.
 */
package com.draderen.engine.manager.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.draderen.R;
import com.draderen.engine.DraderenRunConfig;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.manager.Manager;
import com.draderen.engine.thirdplatform.ThirdPlatform;
import com.draderen.network.FastLoginRequest;
import com.draderen.network.LoginRequest;
import com.draderen.ui.authorize.AuthorizeActivity;
import com.draderen.ui.origin.OriginalLoginActivity;
import com.draderen.utils.DBHelper;
import com.draderen.utils.Debug;
import com.draderen.utils.OnMultiClickListener;

import java.lang.ref.SoftReference;

public class ActivityManager implements Manager {
	/**
	 * Soft references let the garbage collector reclaim these activities under memory pressure, so
	 * the getters can return null even after a notify call.
	 */
	private SoftReference<Activity> activeActivityRef;
	/**
	 * When this is null or its activity has been cleared, getActivityContext falls back to the
	 * controller's context.
	 */
	protected SoftReference<Activity> activityRef;
	private SoftReference<Activity> loginActivityRef;
	/**
	 * Set only by requestLogin, requestUpgrade and requestUpgrade2Draderen, and cleared by
	 * notifyLoginActivityDestroy; the register, switch and bind-email requests leave it unchanged.
	 */
	private boolean loginActivityRunning = false;
	private Context context;
	private DBHelper dbHelper;
	private FastLoginRequest fastLoginRequest;
	/**
	 * The loading dialog: showDialog replaces it and cancleDialog dismisses it.
	 */
	private Dialog dialog;

	@Override
	public void init(DraderenRunConfig config) {
		// Only the config's context is kept here; the launch methods use their Activity argument
		// or the controller's context instead.
		this.context = config.getContext();
	}

	@Override
	public void release() {

	}

	/**
	 * Unlike the other start methods, this one sends no IK_REQUEST_STAGE extra.
	 */
	private void startLoginActivity(Activity activity) {
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		setOrientation(intent);
		activity.startActivity(intent);
	}

	/**
	 * Every launch in this class passes the controller's current orientation under
	 * "screen_orientation", so the started screen can read it.
	 */
	private void setOrientation(Intent intent) {
		intent.putExtra("screen_orientation", DraderenController.getInstance().getScreenOrientation());
	}

	/**
	 * All start methods target the same activity; only the IK_REQUEST_STAGE value tells the flows
	 * apart.
	 */
	private void startChooseLoginActivity(Activity activity) {
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		setOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "CHOOSW_LOGIN_STATE");
		activity.startActivity(intent);
	}

	private void startUpgradeActivity(Activity activity) {
		Debug.w("startUpgradeActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		setOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "GUEST_UPGRADE_STAGE");
		activity.startActivity(intent);
	}

	private void startRegisterActivity(Activity activity) {
		Debug.w("startRegisterActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		setOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "MOVGA_REGISTER_STAGE");
		activity.startActivity(intent);

	}

	/**
	 * isLoginStage is forwarded as LOGIN_SWITCH_IS_LOGIN_STAGE; the switch button in showDialog
	 * passes false.
	 */
	private void startSwitchActivity(Activity activity, boolean isLoginStage) {
		Debug.w("startSwitchActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		setOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "SWITCH_ACTIVITY");
		intent.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", isLoginStage);
		activity.startActivity(intent);
	}

	private void startLoginSwitchActivity(Activity activity) {
		Debug.w("startLoginSwitchActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		setOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "LOGIN_SWITCH_ACTIVITY");
		activity.startActivity(intent);
	}

	private void startBindEmailActivity(Activity activity) {
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		setOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "BINDEMAIL_SINGLE_ACTIVITY");
		activity.startActivity(intent);
	}

	private void startGuest2DraderenActivity(Activity activity) {
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		setOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "GUEST_2MOVGA_STAGE");
		activity.startActivity(intent);
	}

	/**
	 * The flag is set before the launch, but isLoginActivityRunning also needs the created screen
	 * to call notifyLoginActivityCreate.
	 */
	public void requestLogin(Activity activity) {
		loginActivityRunning = true;
		startLoginActivity(activity);
	}

	public void requestUpgrade(Activity activity) {
		loginActivityRunning = true;
		startUpgradeActivity(activity);
	}

	public void requestUpgrade2Draderen(Activity activity) {
		loginActivityRunning = true;
		startGuest2DraderenActivity(activity);
	}

	/**
	 * These requests leave loginActivityRunning untouched, so opening one of these screens does
	 * not by itself make isLoginActivityRunning return true.
	 */
	public void requestRegister(Activity activity) {
		startRegisterActivity(activity);
	}

	public void requestSwitchUser(Activity activity, boolean isLoginStage) {
		startSwitchActivity(activity, isLoginStage);
	}

	public void requestLoginSwitchUser(Activity activity) {
		startLoginSwitchActivity(activity);
	}

	public void requestBindEmail(Activity activity) {
		startBindEmailActivity(activity);
	}

	/**
	 * Overwrites the previous reference, so only the most recently reported activity is tracked.
	 */
	public void notifyActivityActive(Activity activity) {
		activeActivityRef = new SoftReference<Activity>(activity);
	}

	public void notifyLoginActivityCreate(Activity activity) {
		loginActivityRef = new SoftReference<Activity>(activity);
	}

	/**
	 * Clears both the flag and the reference; getLoginActivity returns null until the next
	 * notifyLoginActivityCreate.
	 */
	public void notifyLoginActivityDestroy() {
		loginActivityRunning = false;
		if (loginActivityRef != null) {
			loginActivityRef.clear();
			loginActivityRef = null;
		}
	}

	public Activity getLoginActivity() {
		return loginActivityRef == null ? null : loginActivityRef.get();
	}

	public Activity getActiveActivity() {
		return activeActivityRef == null ? null : activeActivityRef.get();

	}

	/**
	 * True only if requestLogin, requestUpgrade or requestUpgrade2Draderen set the flag, the login
	 * activity was registered via notifyLoginActivityCreate and is still reachable, and it is not
	 * finishing.
	 */
	public boolean isLoginActivityRunning() {
		if (!loginActivityRunning)
			return false;
		if (loginActivityRef == null)
			return false;
		else if (loginActivityRef.get() == null)
			return false;
		else {
			return loginActivityRef.get().isFinishing() == false;
		}
	}

	public void requestAuthorize(String platformName, String url) {
		Context context = DraderenController.getInstance().getContext();
		Intent intent = new Intent(context, AuthorizeActivity.class);
		intent.putExtra("PlatformName", platformName);
		intent.putExtra("AuthorizeURL", url);
		context.startActivity(intent);
	}

	/**
	 * Falls back to requestGuest if the platform is missing, if it does not support Google, or if
	 * its login fails. On success, only a log line is written here.
	 */
	public void requestFast() {
		final ThirdPlatform thirdPlatform = DraderenController.getInstance().getThirdPlatformManager()
				.getThirdPlatformByName("GoogleGame");
		Log.e("", "thirdPlatform = " + thirdPlatform);
		if (thirdPlatform != null && thirdPlatform.isSupportGoogle()) {
			thirdPlatform.requestLogin(new ThirdPlatform.LoginCallback() {

				@Override
				public void onLoginSuccess() {
					Log.e("", "onLoginsucess");
				}

				@Override
				public void onLoginFailed() {
					Log.e("", "onLoginFailed  登录失败 游客登录");
					requestGuest();
				}
			});
		} else {
			Log.e("", "不支持Google 游客登录");
			requestGuest();
		}
	}

	/**
	 * 不登录的时候，快速登录跳转到登录选择界面
	 */
	private void toFastLoginActivity() {
		startChooseLoginActivity(getActivityContext());
	}

	/**
	 * Prefers the activity held by activityRef. The fallback casts the controller's context, so
	 * that context must be an Activity.
	 */
	protected Activity getActivityContext() {
		return activityRef == null ? (Activity) DraderenController.getInstance().getContext() : (activityRef.get() == null
				? (Activity) DraderenController.getInstance().getContext() : activityRef.get());
	}

	/**
	 * 游客登录
	 */
	public void requestGuest() {
		String userName = DraderenController.getInstance().getUserInfoCache().getUsername();
		String password = DraderenController.getInstance().getUserInfoCache().getPassword();
		// Must run before connectFastRequest, which hands fastLoginRequest to its background
		// thread. A new request object replaces the old one on every call.
		createFastRequest();
		// Guest registration runs only when both cached username and password are empty. If either
		// is present, loginWithPassword runs, which re-reads the cache when an argument is empty.
		if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(password)) {
			connectFastRequest();
		} else {// 使用缓存的账号登录
			loginWithPassword(userName, password);
		}
	}

	private void connectFastRequest() {
		// Captures the current request in a local, so a later createFastRequest replacing the
		// field does not change which request this thread connects.
		final FastLoginRequest request = fastLoginRequest;
		new Thread() {
			public void run() {
				try {
					// Waits one second before connecting; an interrupt during the sleep is ignored
					// and the check below still runs. During this second, the showDialog switch
					// button can call interrupt() so that connect is skipped.
					Thread.sleep(1000);
				} catch (InterruptedException e) {

				}
				if (!request.isInterrupted()) {
					request.connect();
				}
			};
		}.start();
	}

	private void createFastRequest() {
		// On success, the controller is notified and sendMarkToSP(false) is called. The account is
		// then stored with the current time and 1 on the main thread, and the dialog is dismissed.
		// On failure, the server's message is shown as a toast.
		fastLoginRequest = new FastLoginRequest() {
			@Override
			protected void onFastLoginSuccess(final String userName, final String password, final String userId,
					final String displayName, final String token,
					final String userInfo, String extraData) {
				Log.e("", "游客登录成功，请求回调");
				DraderenController.getInstance().notifyNormalLoginSuccess(userName, password, userId, displayName, token,
						userInfo, extraData);
				DraderenController.getInstance().sendMarkToSP(false);
				DraderenController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						// The shared dbHelper field is refreshed from the controller on each
						// success.
						dbHelper = DraderenController.getInstance().getDBHelper();
						long currentTime = System.currentTimeMillis();
						dbHelper.insertOrUpdate(userName, password, userId, displayName, token, userInfo, currentTime,
								1);
						// dialog消失掉
						cancleDialog();
					}
				});
			}

			@Override
			protected void onFastLoginFailed(int errorCode, String errorMsg) {
				DraderenController.getInstance().showToast(errorMsg);
				// dialog消失掉
				cancleDialog();
			}

		};

	}

	/**
	 * Any showing dialog is dismissed before the field is replaced, so the field refers to at most
	 * one loading dialog. The switch button is visible only when DraderenController.switchuser is
	 * true.
	 */
	private void showDialog() {
		DraderenController.getInstance().post2MainThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = new Dialog(DraderenController.getInstance().getActiveContext(),
						R.style.draderen_fullscreen_transparent_dialog);
				dialog.setContentView(R.layout.draderen_login_loading);
				dialog.findViewById(R.id.draderen_loginloading_switch_btn)
						.setVisibility(DraderenController.switchuser ? View.VISIBLE : View.GONE);
				dialog.findViewById(R.id.draderen_loginloading_switch_btn)
						.setOnClickListener(new OnMultiClickListener() {

							@Override
							public void onMultiClick(View v) {
								// Interrupting the pending fast request stops its connect if the
								// one-second delay is still running; the switch screen then opens
								// with isLoginStage false.
								if (fastLoginRequest != null) {
									fastLoginRequest.interrupt();
								}
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								requestSwitchUser((Activity) DraderenController.getInstance().getContext(), false);
							}
						});
				dialog.show();
				// With cancelable false, the back key cannot dismiss the dialog; only cancleDialog
				// or the switch button close it.
				dialog.setCancelable(false);
			}
		});
	}

	/**
	 * Does nothing when there is no dialog or it is not showing.
	 */
	private void cancleDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * If either argument is empty, both are replaced by the cached values; for example, a username
	 * with an empty password logs in with the cached username and password.
	 */
	public void loginWithPassword(String username, String password) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			username = DraderenController.getInstance().getUserInfoCache().getUsername();
			password = DraderenController.getInstance().getUserInfoCache().getPassword();
		}
		new LoginRequest(username, password) {
			@Override
			protected void onLoginSuccess(final String username, final String password, final String userId,
					final String displayName, final String loginToken,
					final String userType, final String extraData) {

				DraderenController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName,
						loginToken, userType, extraData);
				DraderenController.getInstance().sendMarkToSP(false);
				DraderenController.getInstance().post2MainThread(new Runnable() {

					@Override
					public void run() {
						// The database write is posted from inside this runnable, so it runs only
						// after notifyGuestUpgradeSuccessInformation has been called.
						DraderenController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
						DraderenController.getInstance().post2MainThread(new Runnable() {

							@Override
							public void run() {
								// 存储数据到SQLITE
								dbHelper = DraderenController.getInstance().getDBHelper();
								long currentTime = System.currentTimeMillis();
								dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType,
										currentTime, 1);
							}
						});

					}
				});
				// dialog消失掉
				cancleDialog();
			}

			@Override
			protected void onLoginFailed(int errorCode, String errorMsg) {
				// The server's error message is shown as a toast, and the loading dialog is
				// dismissed.
				DraderenController.getInstance().showToast(errorMsg);
				// dialog消失掉
				cancleDialog();
			}

		}.connect();
	}

}
