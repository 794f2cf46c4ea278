/*
 * Signs the player in to Google Play Games and turns the signed-in player into a login or an
 * account bind against the game's own server. requestLogin and requestBind set the isBind mode,
 * then either launch the sign-in activity or reuse the cached account. The activity result comes
 * back through an ActivityResultEvent handler registered in the constructor, and onConnected then
 * fetches the current player and passes its id, name and email to requestGoogleGameLogin. Because
 * isBind, callBack and map are fields read by asynchronous callbacks, each new request changes how
 * results still in flight are reported. Login outcomes go to the controller and the stored
 * callback, and bind outcomes go out as UserUpgradeEvent.
 */
package com.draderen.engine.thirdplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.event.Handle;
import com.draderen.event.UserUpgradeEvent;
import com.draderen.event.exevent.ActivityResultEvent;
import com.draderen.event.exevent.ActivityStartEvent;
import com.draderen.event.exevent.ActivityStopEvent;
import com.draderen.event.handler.EventHandler;
import com.draderen.network.NetworkCode;
import com.draderen.network.TPLoginRequest;
import com.draderen.utils.Debug;

import java.util.HashMap;
import java.util.Map;

public class GoogleGame extends BaseThirdPlatform {

    private static final String TAG = "google game login ";
    /**
     * Request code passed to startActivityForResult; onActivityResult ignores any result whose
     * request code differs from it.
     */
    public int RC_SIGN_IN = 9001;
    /**
     * Activity taken from the controller's top activity at construction; every later dialog,
     * listener and sign-in intent runs against this same instance.
     */
    private Activity context;
    private RealTimeMultiplayerClient mRealTimeMultiplayerClient = null;
    private GoogleSignInClient mGoogleSignInClient = null;
    private InvitationsClient mInvitationsClient = null;
    /**
     * Set by onConnected before the player fetch so that the success listener can read the
     * account's email.
     */
    GoogleSignInAccount mSignedInAccount = null;
    /**
     * Profile fields from the last successful player fetch; loginFailed resends this map when it
     * retries the server login.
     */
    Map<String, String> map;
    /**
     * Counts server retries after token-invalid failures; it is reset on success and once the
     * retry budget is used up.
     */
    private int failedCount = 0;
    /**
     * True after requestBind and false after requestLogin; decides whether failures go out as
     * UserUpgradeEvent or to callBack.
     */
    private boolean isBind = false;
    private ThirdPlatform.LoginCallback callBack;

    public GoogleGame(Map<String, String> paramMap) {
        super(paramMap);
        context = DraderenController.getInstance().getTopActivity();
        registerEvent();
        // The games sign-in options also request the email that onConnected later sends to the
        // server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * Start a sign in activity. The result is delivered through the ActivityResultEvent
     * and handled in onActivityResult.
     */
    public void startSignInIntent() {
        Debug.d("startSignInIntent====>");
        context.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    protected void onResume() {
        // Runs on every ActivityStartEvent through resultStart, so each activity start retries a
        // silent sign-in.
        signInSilently();
    }

    /**
     * Try to sign in without displaying dialogs to the user.
     * <p>
     * <p>If the user has already signed in previously, it will not show dialog.</p>
     */
    public void signInSilently() {
        Log.d(TAG, "signInSilently()");

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(context,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        // Success only logs; requestLogin later finds the account through
                        // getLastSignedInAccount instead of through this task's result.
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    public void signOut() {

        Log.d(TAG, "signOut()");

        mGoogleSignInClient.signOut().addOnCompleteListener(context,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signOut(): success");
                        } else {

                            handleException(task.getException(), "signOut() failed!");
                        }

                        // Called on both outcomes, so the local clients are dropped even when
                        // sign-out failed.
                        onDisconnected();
                    }
                });
    }

    /**
     * Shows an error dialog for Games API failures. The status is read only from an ApiException;
     * any other exception keeps status 0, leaves message null and returns without a dialog. Listed
     * codes map to their own string resources, and any other code maps to unexpected_status,
     * filled with the code's name from GamesClientStatusCodes.
     */
    private void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {

            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = null;

        if (status != 0) {
            switch (status) {
                case 26581:
                    message = context.getString(R.string.status_multiplayer_error_not_trusted_tester);
                    break;
                case 26595:
                    message = context.getString(R.string.match_error_already_rematched);
                    break;
                case 26506:
                    message = context.getString(R.string.network_error_operation_failed);
                    break;
                case 8:
                    message = context.getString(R.string.internal_error);
                    break;
                case 26591:
                    message = context.getString(R.string.match_error_inactive_match);
                    break;
                case 26597:
                    message = context.getString(R.string.match_error_locally_modified);
                    break;
                default:
                    message = context.getString(R.string.unexpected_status,
                            GamesClientStatusCodes.getStatusCodeString(status));
                    break;
            }
        }

        if (message == null) {
            return;
        }

        // The dialog text combines details, the numeric status and the exception, followed by the
        // mapped message on the next line.
        String errorString = context.getString(R.string.status_exception_error, details, status, e);
        new AlertDialog.Builder(context).setTitle("Error").setMessage(errorString + "\n" + message)
                .setNeutralButton(android.R.string.ok, null).show();
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        mSignedInAccount = googleSignInAccount;

        // The player lookup is asynchronous: the server login starts only from its success
        // listener, and a failure is reported through createFailureListener.
        Games.getPlayersClient(context, googleSignInAccount)
                .getCurrentPlayer()
                .addOnSuccessListener(
                        new OnSuccessListener<Player>() {
                            @Override
                            public void onSuccess(Player player) {
                                // A fresh map replaces the field on each fetch, so a later retry
                                // in loginFailed sends the latest profile.
                                map = new HashMap<String, String>();
                                map.put("tp_uid", player.getPlayerId());
                                map.put("display_name", player.getDisplayName());
                                map.put("email", mSignedInAccount.getEmail());
                                // The literal Google is passed in the access-token position and
                                // reaches TPLoginRequest unchanged.
                                requestGoogleGameLogin("Google", map);

                                Log.d(TAG, "onConnected(): connected to Google APIs---》" + player.getPlayerId() + "--->" + player.getDisplayName());
                            }
                        })
                .addOnFailureListener(createFailureListener("There was a problem getting the player id!"));
    }

    /**
     * Builds the failure handler for the player lookup. It shows the error and closes the progress
     * dialog, then reports either a bind failure event or a login failure through the stored
     * callback, which stays null if no login was requested.
     */
    private OnFailureListener createFailureListener(final String details) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                handleException(e, details);
                DraderenController.getInstance().closeProgressDialog();
                if (isBind) {
                    DraderenController.getInstance().getEventManager()
                            .dispatchEvent(new UserUpgradeEvent(2, null));
                } else if (callBack != null) {
                    callBack.onLoginFailed();
                }
            }
        };
    }

    public void onDisconnected() {

        Log.d(TAG, "onDisconnected()");

        mRealTimeMultiplayerClient = null;
        mInvitationsClient = null;
    }

    @Override
    public int getIconResource() {
        return R.drawable.draderen_gg_icon;
    }

    @Override
    public String getName() {
        // Returns GoogleGame. ThirdPlatformManager loads the class from the config name and later
        // finds it by comparing getName, so the two must be equal.
        return getClass().getSimpleName();
    }

    @Override
    public int getResourceLoginText() {
        return R.string.goolge_game_name;
    }

    @Override
    public void requestLogin(ThirdPlatform.LoginCallback callback) {
        // The callback is kept for the asynchronous failure paths; a new request replaces it.
        callBack=callback;
        isBind = false;
        // Without a cached account, the sign-in activity is started and the flow resumes in
        // onActivityResult; otherwise onConnected runs at once with the cached account.
        if (!isSignedIn()) {
            startSignInIntent();
        } else {
            // Already signed in.
            GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(context);
            onConnected(signedInAccount);
        }
    }

    @Override
    public void requestBind() {
        isBind = true;
        if (!isSignedIn()) {
            // The current top activity is finished before the sign-in intent is started from the
            // activity captured in the constructor.
            if (DraderenController.getInstance().getTopActivity() != null) {
                DraderenController.getInstance().getTopActivity().finish();
            }
            startSignInIntent();
        } else {
            GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(context);
            onConnected(signedInAccount);
        }
    }

    @Override
    public void requestLogout() {
        signOut();
    }

    /**
     * Connects this object to the controller's lifecycle events: a start triggers a silent
     * sign-in, a stop does nothing, and results go to handleActivityResult.
     */
    private void registerEvent() {
        EventHandler eventHandler = new EventHandler() {
            @Handle(ActivityStartEvent.class)
            private void onActivityStart(ActivityStartEvent event) {
                resultStart();
            }

            @Handle(ActivityStopEvent.class)
            private void onActivityStop(ActivityStopEvent event) {
                resultStop();
            }

            @Handle(ActivityResultEvent.class)
            private void onActivityResult(ActivityResultEvent event) {
                handleActivityResult(event);
            }
        };

        DraderenController.getInstance().getEventManager().registerEventHandler(eventHandler);
    }

    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    private void resultStart() {
        this.onResume();
    }

    private void resultStop() {

    }

    private void handleActivityResult(ActivityResultEvent event) {
        int resultCode = event.getResultCode();
        int requestCode = event.getRequestCode();

        Intent data = event.getData();

        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles only RC_SIGN_IN results. A null or unsuccessful sign-in result becomes a bind
     * failure event when isBind is set, and otherwise a login failure on the callback if one is
     * stored.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.d("onActivityResult====>" + resultCode);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result != null && result.isSuccess()) {
                GoogleSignInAccount signedInAccount = result.getSignInAccount();
                onConnected(signedInAccount);
            } else if (isBind) {
                // A bind reports through upgrade events; the callback belongs to the last login
                // request.
                DraderenController.getInstance().getEventManager()
                        .dispatchEvent(new UserUpgradeEvent(2, null));
            } else if (callBack != null) {
                callBack.onLoginFailed();
            }
        }

    }

    private void requestGoogleGameLogin(String accessToken, Map<String, String> map) {
        // isBind is passed to the request when it is built, while the callbacks read
        // GoogleGame.this.isBind again when they run, so a mode change in between splits the two.
        new TPLoginRequest("google", accessToken, map, isBind) {

            @Override
            protected void onLoginSuccess(String userId,
                                          String displayName, String loginToken,
                                          String thirdPlatformName, String thirdPlatformUserId,
                                          String extraData) {
                // Login bookkeeping runs for both login and bind; a bind also dispatches event
                // code 0.
                loginSucess(userId, displayName, loginToken, thirdPlatformName, thirdPlatformUserId, extraData);
                if (GoogleGame.this.isBind) {
                    DraderenController.getInstance().getEventManager()
                            .dispatchEvent(new UserUpgradeEvent(0, null));
                }
            }

            @Override
            protected void onLoginFailed(int error_code, String error_msg) {
                // Every failure goes through loginFailed first, which may start a retry, and a
                // bind also dispatches code 2 for each failed attempt.
                loginFailed(accessToken, error_code, error_msg);
                if (GoogleGame.this.isBind) {
                    DraderenController.getInstance().getEventManager()
                            .dispatchEvent(new UserUpgradeEvent(2, null));
                }
            }
        }.connect();
    }

    /**
     * Resetting failedCount gives the next run of failures its full retry budget.
     */
    private void loginSucess(String userId, String displayName, String loginToken, String thirdPlatformName,
                             String thirdPlatformUserId, String extraData) {
        failedCount = 0;
        DraderenController.getInstance().notifyThridPlafromTokenLoginSuccess(userId, displayName, loginToken,
                thirdPlatformName, thirdPlatformUserId, "googlegame", extraData);
        activityFinish();
        DraderenController.getInstance().closeProgressDialog();
    }

    private void loginFailed(String accessToken, int error_code, String error_msg) {
        Debug.i("GoogleGame TPLogin Failed.");
        DraderenController.getInstance().closeProgressDialog();
        // Signs out of Google before deciding on a retry, so the next request finds no cached
        // account and shows the sign-in activity.
        requestLogout();
        Activity mActivity = getActivity();
        // Traced for repeated token-invalid errors: at counts 0, 1 and 2 the request is resent
        // with the stored map and the count goes up. After three retries the count is 3, so the
        // fourth failure asks the activity manager for registration and resets the count to 0.
        // Other error codes neither retry nor raise the count, but at 3 they still reset it.
        if (failedCount < 3) {
            if (error_code == NetworkCode.TP_TOKEN_INVALID) {
                requestGoogleGameLogin(accessToken, map);
                failedCount++;
            }
        } else if (failedCount == 3) {
            if (error_code == NetworkCode.TP_TOKEN_INVALID) {
                DraderenController.getInstance().getActivityManager()
                        .requestRegister(mActivity);
            }
            failedCount = 0;
        }
        // The login activity is finished and the server message is shown even when a retry has
        // just started.
        activityFinish();
        DraderenController.getInstance().showToast(error_msg);
    }

    /**
     * Closes the login activity if the activity manager still holds one; a null means there is
     * nothing to close.
     */
    private void activityFinish() {
        Activity mActivity = DraderenController.getInstance()
                .getActivityManager().getLoginActivity();
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Prefers the active activity and falls back to the controller's context when none is active;
     * the result is passed to requestRegister.
     */
    private Activity getActivity() {
        Activity mActivity = DraderenController.getInstance().getActivityManager()
                .getActiveActivity();
        if (mActivity == null) {
            mActivity = (Activity) DraderenController.getInstance()
                    .getContext();
        }
        return mActivity;
    }
}
