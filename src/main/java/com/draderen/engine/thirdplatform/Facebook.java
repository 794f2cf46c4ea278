/*
 * Connects the app to the Facebook SDK for login and account binding, link sharing, game-request
 * invites, profile and friend-list Graph queries, and app-event logging. The constructor sets up
 * the SDK, routes activity results into one shared CallbackManager and registers the login
 * callback. Request methods that need a token store their argument, set `state` and start
 * authorization. The login callback's onSuccess then reads `state` to pick the deferred action.
 * Outcomes go back to the app as events through the controller's event manager, or through
 * listener callbacks for Graph queries and tokens.
 */
package com.draderen.engine.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.event.Handle;
import com.draderen.event.InviteEvent;
import com.draderen.event.PlatformReleaseEvent;
import com.draderen.event.ThiredPlatFormEvent;
import com.draderen.event.UserLoginEvent;
import com.draderen.event.UserUpgradeEvent;
import com.draderen.event.exevent.ActivityResultEvent;
import com.draderen.event.exevent.ActivityStartEvent;
import com.draderen.event.handler.EventHandler;
import com.draderen.manager.InviteManager;
import com.draderen.manager.ShareManager;
import com.draderen.network.NetworkCode;
import com.draderen.network.TPLoginRequest;
import com.draderen.utils.Debug;
import com.draderen.utils.DraderenString;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Facebook extends BaseThirdPlatform {
	/**
	 * Created once in the constructor and shared by the login callback, the share dialog and every
	 * invite dialog; none of their callbacks fire unless activity results are forwarded to it.
	 */
	private CallbackManager callbackManager;
	/**
	 * Assigned only from a successful login result, so it stays null until the first login in this
	 * instance; request methods check it together with the SDK's current token.
	 */
	private AccessToken accessToken;
	private GameRequestDialog requestDialog;
	private ShareDialog shareDialog;
	/**
	 * Action to run after authorization: 0 sends the token to the server for login or bind, 1
	 * shares, 3 invites, 4 fetches user info, 5 fetches the friend list, 6 only hands the token to
	 * the token listener. State 2 means the invite runs at once.
	 */
	private int state = 0;
	/**
	 * Counts server-login retries after TP_TOKEN_INVALID; reset to 0 on success and on the final
	 * failure.
	 */
	private int failedCount = 0;
	/**
	 * Chooses between login and upgrade notifications and events; requestLogin sets it false,
	 * requestBind sets it true, and other requests keep the last value.
	 */
	private boolean isBind = false;
	private boolean first_login = false;
	private AccessTokenTracker accessTokenTracker;
	/**
	 * Request objects and listeners are kept here so the action can run later from the login
	 * callback once authorization finishes.
	 */
	private ShareManager.ShareRequest request;
	private InviteManager.InviteRequest inviteRequest;
	private FBUserInfoListener userinfoListener;
	private FBUserFriendListListener friendListener;
	/**
	 * Computed once in initDialog, not rechecked on each share.
	 */
	private boolean canPresentShareDialog;
	private ShareLinkContent content;

	/**
	 * Once set by getAccessToken, it is also called on every later successful login, whatever
	 * `state` holds.
	 */
	private ThirdPlatformManager.TokenListener tokenListener;
	Handler handler = new Handler(Looper.getMainLooper());

	public Facebook(Map<String, String> config) {
		super(config);
		// Without this forwarding, the login, share and game-request callbacks registered on
		// callbackManager would never receive the results of the activities they start.
		DraderenController.getInstance().getEventManager()
				.registerEventHandler(new EventHandler() {
					@Handle(ActivityResultEvent.class)
					private void onActivityResult(
							ActivityResultEvent activityResultEvent) {
						Debug.e("", "event.getRequestCode(): "
								+ activityResultEvent.getRequestCode());
						Debug.e("", "event.getResultCode(): "
								+ activityResultEvent.getResultCode());
						Debug.e("", "event.getData(): "
								+ activityResultEvent.getData());
						callbackManager.onActivityResult(
								activityResultEvent.getRequestCode(),
								activityResultEvent.getResultCode(),
								activityResultEvent.getData());
					}
					
					@Handle(PlatformReleaseEvent.class)
					private void onActivityDestroyEvent(PlatformReleaseEvent event){
						Debug.e("Facebok", "onActivityDestroyEvent ===============>>>>>"+accessTokenTracker);
						if(accessTokenTracker!=null){
							accessTokenTracker.stopTracking();
						}
					}
					
					@Handle(ActivityStartEvent.class)
					private void onActivityStart(ActivityStartEvent event){
						
					}
				});

		// The application id comes from the "appId" config entry and is set before sdkInitialize
		// runs.
		FacebookSdk.setApplicationId(config.get("appId"));
		FacebookSdk.sdkInitialize(DraderenController.getInstance().getContext().getApplicationContext());
		
		// Requires a top activity to exist when this platform is built, because its Application is
		// taken directly.
		AppEventsLogger.activateApp(DraderenController.getInstance().getTopActivity().getApplication());
		if (Debug.LOG_FLAG) {
			FacebookSdk.setIsDebugEnabled(true);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		}

		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult result) {
						

						// The new token replaces the stored one, and tokenListener receives it
						// with two empty strings before the deferred action runs.
						accessToken = result.getAccessToken();
						if (tokenListener != null) {
							tokenListener.getToken(accessToken.getToken(), "",
									"");
						}

						// Only states 0, 1, 3, 4 and 5 trigger work here; after state 6 the token
						// listener above is the only result, and state 2 never waits for login.
						if (state == 0)
							requestFBLogin(accessToken.getToken(), isBind,
									first_login);
						else if (state == 1) {
							shareFB(request);
						} else if (state == 3) {
							inviteFriend(inviteRequest);
						} else if (state == 4) {
							getUserInfoPriv(userinfoListener);
						} else if (state == 5) {
							getFbFrienListPriv(friendListener);
						}
					}

					@Override
					public void onCancel() {
						Debug.e("Facebook onCancel", "Facebook   onCancel");
						// A cancelled login reports code 1 as a login or upgrade event, closes the
						// progress dialog and finishes the login activity if one is open.
						if (isBind == false) {
							DraderenController
									.getInstance()
									.getEventManager()
									.dispatchEvent(
											new UserLoginEvent(
													1, null));
						} else
							DraderenController
									.getInstance()
									.getEventManager()
									.dispatchEvent(
											new UserUpgradeEvent(
													1,
													null));
						DraderenController.getInstance().closeProgressDialog();
						Activity loginActivity = DraderenController
								.getInstance().getActivityManager()
								.getLoginActivity();
						if (loginActivity != null)
							loginActivity.finish();
					}

					@Override
					public void onError(FacebookException error) {
						Debug.e("Facebook Error", "FacebookException  Message : "
								+ error.getMessage());
						Debug.e("Facebook Error", "FacebookException  Localized : "
								+ error.getLocalizedMessage());
						// Errors dispatch code 2 whatever action state names: an upgrade event
						// while binding, otherwise a login event.
						DraderenController
								.getInstance()
								.getEventManager()
								.dispatchEvent(isBind ? new UserUpgradeEvent(2, null)
										: new UserLoginEvent(2, null));
						DraderenController.getInstance().closeProgressDialog();
					}
				});
		initDialog();
	}

	private void initDialog() {
		Activity activeActivity = DraderenController.getInstance()
				.getActivityManager().getActiveActivity();
		// Falls back to the controller's context, which must then be an Activity for the cast to
		// succeed.
		if(activeActivity == null){
			activeActivity = (Activity)DraderenController.getInstance().getContext();
		}
		shareDialog = new ShareDialog(activeActivity);
		shareDialog.registerCallback(callbackManager, shareCallback);
		canPresentShareDialog = ShareDialog
				.canShow(ShareLinkContent.class);
	}

	/**
	 * Reads the SDK's current token rather than the field, so the check reflects the SDK's
	 * session.
	 */
	private boolean hasPublishPermission() {

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null
				&& accessToken.getPermissions().contains("publish_actions");
	}

	public interface FBUserInfoListener {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface FBUserFriendListListener {
		void onCompleted(JSONArray object, GraphResponse response);
	}

	/**
	 * Sends the Facebook token to the game server under platform name "facebook"; connect starts
	 * the request, and exactly one of the two callbacks below reports the outcome.
	 */
	private void requestFBLogin(final String fbToken, final Boolean isBind,
			final Boolean first_login) {
		TPLoginRequest loginRequest = new TPLoginRequest("facebook",
				fbToken, null, isBind) {
			@Override
			protected void onLoginSuccess(String userId, String displayName,
					String loginToken, String thirdPlatformName, String thirdPlatformUserId,
					String extraData) {
				failedCount = 0;
				// Login success notifies with platform "facebook", while bind success uses
				// "Facebook" and the upgrade path.
				if (isBind == false)
					DraderenController
							.getInstance()
							.notifyThridPlafromTokenLoginSuccess(userId, displayName,
									loginToken, thirdPlatformName, thirdPlatformUserId, "facebook",
									extraData);
				else
					DraderenController
							.getInstance()
							.notifyTPUpgradeSuccess(userId, displayName, loginToken,
									thirdPlatformName, thirdPlatformUserId, "Facebook", extraData);
				DraderenController.getInstance().closeProgressDialog();
				Activity loginActivity = DraderenController.getInstance()
						.getActivityManager().getLoginActivity();
				if (loginActivity != null) {
					loginActivity.finish();
				} else {
					Debug.w("Facebook",
							"Cannot get LoginActivity From Reference.");
				}
			}

			@Override
			protected void onLoginFailed(int code, String info) {
				Debug.i("Facebook TPLogin Failed.");
				Activity activeActivity = DraderenController.getInstance()
						.getActivityManager().getActiveActivity();
				if(activeActivity == null){
					activeActivity = (Activity)DraderenController.getInstance().getContext();
				}
				DraderenController.getInstance().closeProgressDialog();
				// retry up to three times on this error code, then fall back to registration
				if (failedCount < 3 && code == NetworkCode.TP_TOKEN_INVALID) {
					requestFBLogin(fbToken, isBind, first_login);
					// failedCount counts the retries of this login; the failure is reported
					// only once they are over.
					failedCount++;
					return;
				}
				// After the third retry fails with this code, the user is sent to registration.
				if (failedCount == 3 && code == NetworkCode.TP_TOKEN_INVALID) {
					DraderenController.getInstance().getActivityManager()
							.requestRegister(activeActivity);
				}
				// This point is reached for any other code, or when the retries are used up. For
				// example, a different code on the second retry (failedCount 2) skips registration
				// and reports failure directly. Resetting here lets the next login start with a
				// fresh count.
				failedCount = 0;

				// Failure reports code 2, the same code as an SDK login error, with a toast of the
				// server's info text.
				DraderenController
						.getInstance()
						.getEventManager()
						.dispatchEvent(isBind ? new UserUpgradeEvent(2, null)
								: new UserLoginEvent(2, null));
				DraderenController.getInstance().showToast(info);
				Activity loginActivity = DraderenController.getInstance()
						.getActivityManager().getLoginActivity();
				if (loginActivity != null)
					loginActivity.finish();
				DraderenController.getInstance().closeProgressDialog();
			}
		};

		loginRequest.connect();
	}

	/**
	 * Maps share outcomes to ThiredPlatFormEvent codes: 0 success, 1 error, 4 cancel. Each path
	 * closes the progress dialog.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			DraderenController
					.getInstance()
					.getEventManager()
					.dispatchEvent(
							new ThiredPlatFormEvent(
									4, null));
			DraderenController.getInstance().closeProgressDialog();
		}

		@Override
		public void onError(FacebookException error) {
			Debug.e("FacebookShare", "FacebookShare error : " + error);
			DraderenController
					.getInstance()
					.getEventManager()
					.dispatchEvent(
							new ThiredPlatFormEvent(
									1, null));
			DraderenController.getInstance().closeProgressDialog();
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			DraderenController
					.getInstance()
					.getEventManager()
					.dispatchEvent(
							new ThiredPlatFormEvent(
									0, null));
			DraderenController.getInstance().closeProgressDialog();
		};
	};

	/**
	 * Prefers the login activity and otherwise casts the active context to Activity. The result
	 * comes back through callbackManager into the login callback registered in the constructor.
	 */
	private void openFacebookAuthorize() {
		Activity loginActivity = DraderenController.getInstance()
				.getActivityManager().getLoginActivity();
		if (loginActivity == null) {
			loginActivity = (Activity) DraderenController.getInstance()
					.getActiveContext();
		}

		List<String> permissions = Arrays.asList("public_profile",
				"user_friends", "email");

		LoginManager.getInstance().logInWithReadPermissions(loginActivity,
				permissions);

	}

	public void requestLogin(final ThirdPlatform.LoginCallback callback) {
		isBind = false;
		state = 0;
		// Logging out first clears the SDK's current token, so authorization runs again and
		// onSuccess hands a new token to the server.
		requestLogout();
		openFacebookAuthorize();
		DraderenController.getInstance().showProgressDialog(
				DraderenString.network_loading_login);
	}

	public void requestShare(ShareManager.ShareRequest request) {
		state = 0;
		this.request = request;
		// Sharing needs both the stored token and the SDK's current one. If either is missing,
		// state 1 defers the share until login succeeds; otherwise state stays 0 and the share
		// runs at once.
		if (accessToken == null || AccessToken.getCurrentAccessToken() == null) {
			state = 1;
			openFacebookAuthorize();
		}

		if (state == 0)
			shareFB(request);
	}

	/**
	 * Builds link content from the request's target link. It uses the share dialog when available,
	 * falls back to ShareApi when there is a profile and publish permission, and otherwise reports
	 * error code 1 through shareCallback.
	 */
	private void shareFB(ShareManager.ShareRequest request) {
		ShareLinkContent content = null;
		{
			content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(request.getTargetLink())).build();
			Profile profile = Profile.getCurrentProfile();
			Debug.e("", "canPresentShareDialog : "
					+ canPresentShareDialog);
			Debug.e("", "profile : " + profile);
			Debug.e("", "hasPublishPermission : "
					+ accessToken.getPermissions().contains("publish_actions"));
			if (canPresentShareDialog)
				shareDialog.show(content);
			else if (profile != null && hasPublishPermission()) {
				ShareApi.share(content, shareCallback);
			} else {
				Debug.e("", "Facebook share error");
				shareCallback.onError(new FacebookException("Facebook share error"));
			}
		}
	}

	public String getName() {
		// Returns "Facebook" unless this class is subclassed.
		return this.getClass().getSimpleName();
	}

	public int getIconResource() {
		return R.drawable.draderen_fb_icon;
	}

	public void requestLogout() {
		LoginManager.getInstance().logOut();
	}

	public void requestInvite(InviteManager.InviteRequest request) {
		this.inviteRequest = request;
		state = 2;
		// Unlike the share path, only the stored token is checked, not the SDK's current token.
		if (accessToken == null) {
			state = 3;
			openFacebookAuthorize();
		}

		if (state == 2)
			inviteFriend(request);
	}

	private void inviteFriend(InviteManager.InviteRequest request) {
		// A new dialog is built for each invite on the controller's context cast to Activity, and
		// its callback is registered on the shared callbackManager. Invite outcomes report codes 0
		// success, 1 cancel and 2 error.
		requestDialog = new GameRequestDialog((Activity)DraderenController.getInstance().getContext());
		requestDialog
				.registerCallback(
						callbackManager,
						new FacebookCallback<GameRequestDialog.Result>() {
							@Override
							public void onSuccess(GameRequestDialog.Result result) {
								DraderenController
										.getInstance()
										.getEventManager()
										.dispatchEvent(
												new InviteEvent(
														0,
														null));
							}

							@Override
							public void onCancel() {
								DraderenController
										.getInstance()
										.getEventManager()
										.dispatchEvent(
												new InviteEvent(
														1,
														null));
							}

							@Override
							public void onError(FacebookException error) {
								DraderenController
										.getInstance()
										.getEventManager()
										.dispatchEvent(
												new InviteEvent(
														2, null));
							}
						});
		// The request's caption becomes the dialog title and its message becomes the request text.
		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(request.getMessage()).setTitle(request.getCaption())
				.build();
		requestDialog.show(content);
	}

	/**
	 * Works like requestLogin, but isBind is true, so the server call binds the account and
	 * results arrive as upgrade events.
	 */
	public void requestBind() {
		isBind = true;
		state = 0;
		requestLogout();
		openFacebookAuthorize();
		DraderenController.getInstance().showProgressDialog(
				DraderenString.network_loading_login);
	}

	public void requestFBUserInfo(FBUserInfoListener listener) {
		this.userinfoListener = listener;
		// Unlike the share and friend-list paths, an expired SDK token also forces authorization
		// here.
		if (accessToken == null || AccessToken.getCurrentAccessToken() == null
				|| AccessToken.getCurrentAccessToken().isExpired()) {
			state = 4;
			openFacebookAuthorize();
			return;
		}

		getUserInfoPriv(listener);
	}

	public void getAccessToken(ThirdPlatformManager.TokenListener listener) {
		this.tokenListener = listener;
		// State 6 runs no action after authorization, so the listener only gets the token through
		// tokenListener.
		if (accessToken == null || AccessToken.getCurrentAccessToken() == null
				|| AccessToken.getCurrentAccessToken().isExpired()) {
			// State 6 leaves onSuccess with no deferred action, so the token reaches the listener
			// only through tokenListener.
			state = 6;
			openFacebookAuthorize();
			return;
		}
		// When a valid token is already held, the stored token is passed back at once on the
		// caller's thread.
		listener.getToken(accessToken.getToken(), "", "");
	}

	public void requestFBUserFriendlist(FBUserFriendListListener listener) {
		this.friendListener = listener;
		// Expiry is not checked here, so a stored but expired token still goes straight to the
		// Graph request.
		if (accessToken == null || AccessToken.getCurrentAccessToken() == null) {
			state = 5;
			openFacebookAuthorize();
			return;
		}

		getFbFrienListPriv(listener);
	}

	/**
	 * Issues an asynchronous Graph "me" request for the listed profile fields using the stored
	 * token, and passes the raw JSON object and the response to the listener unchanged.
	 */
	private void getUserInfoPriv(final FBUserInfoListener listener) {
		GraphRequest request = GraphRequest.newMeRequest(accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) {
						listener.onCompleted(object, response);
					}
				});
		Bundle parameters = new Bundle();
		parameters
				.putString(
						"fields",
						"id,birthday,first_name,gender,last_name,link,location,locale,name,timezone,updated_time,verified,picture");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Same pattern as getUserInfoPriv, but the request fetches the user's friends, and the
	 * listener receives the raw JSON array.
	 */
	private void getFbFrienListPriv(final FBUserFriendListListener listener) {
		GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken,
				new GraphRequest.GraphJSONArrayCallback() {
					@Override
					public void onCompleted(JSONArray rawFriendList,
							GraphResponse response) {
						listener.onCompleted(rawFriendList, response);
					}
				});

		Bundle params = new Bundle();
		params.putString(
				"fields",
				"id,birthday,first_name,gender,last_name,link,location,locale,name,timezone,updated_time,verified,picture");
		request.setParameters(params);
		request.executeAsync();
	}

	@Override
	public void trackLevelFinished(Context context, String log) {
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Bundle params = new Bundle();
		params.putString("fb_level", log);
		logger.logEvent("fb_mobile_level_achieved", params);
	}
	
	@Override
	public void trackCompletedTutorial(Context context) {
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Bundle params = new Bundle();
		params.putInt("fb_success", 1);
		logger.logEvent("fb_mobile_tutorial_completion", params);
	}
	
	@Override
	public int getResourceLoginText() {
		return R.string.draderen_facebooklogin_text;
	}
	
	@Override
	public boolean isSupportGoogle() {
		return false;
	}

}
