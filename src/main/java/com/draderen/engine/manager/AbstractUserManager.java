/*
 * Base for user account flows: login, logout, switch user, upgrade, fast login, friend list,
 * pre-login and email binding, all reached through the DraderenController singleton. Each public
 * request first registers the caller's handler with the event manager, then starts the work, so
 * results come back as dispatched events. Subclasses supply the concrete flows through the
 * abstract doLogin, doLogout, doSwitchUser, doLoginSwitchUser and doFastLogin. Auto login reads
 * the cached user id and token, shows a loading dialog, waits one second on a background thread,
 * then sends a token login request, falling back to doLogin if the token is rejected.
 */
package com.draderen.engine.manager;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.thirdplatform.BaseThirdPlatform;
import com.draderen.engine.thirdplatform.ThirdPlatformManager;
import com.draderen.entity.User;
import com.draderen.event.BindEmailEvent;
import com.draderen.event.PreLoginEvent;
import com.draderen.event.ThiredPlatFormEvent;
import com.draderen.event.UserLoginEvent;
import com.draderen.event.handler.BindEmailHandler;
import com.draderen.event.handler.PreLoginHandler;
import com.draderen.event.handler.SwitchUserHandler;
import com.draderen.event.handler.ThiredPlatFormHandler;
import com.draderen.event.handler.UserLoginHandler;
import com.draderen.event.handler.UserLogoutHandler;
import com.draderen.event.handler.UserUpgradeHandler;
import com.draderen.manager.UserManager;
import com.draderen.network.PreLoginRequest;
import com.draderen.network.SetGameInfoRequest;
import com.draderen.network.ThiredPlatformFriendRequest;
import com.draderen.network.TokenLoginRequest;
import com.draderen.utils.DBHelper;
import com.draderen.utils.Debug;
import com.draderen.utils.VerifyUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractUserManager implements UserManager {

    /**
     * Starts true, so requestAutoLogin tries the cached token until enableAutoLogin(false) is
     * called.
     */
    protected boolean autoLogin = true;
    /**
     * Set only by requestSwitchUser; being soft, the activity can still be reclaimed, which
     * getActivityContext handles.
     */
    protected SoftReference<Activity> activityRef;
    private DBHelper dbHelper;
    /**
     * Remembered from the last requestSwitchUser so the loading dialog's switch button can call
     * doSwitchUser with the same flag; false until that call.
     */
    private boolean isLoginStage;

    /**
     * Returns the activity stored by requestSwitchUser while it is still reachable; before that
     * call, or once the reference is cleared, it casts the controller's context to Activity, which
     * throws ClassCastException if that context is not an activity.
     */
    protected Activity getActivityContext() {
        if(activityRef == null) {
            return (Activity) DraderenController.getInstance().getContext();
        }else if(activityRef.get() == null) {
            return (Activity) DraderenController.getInstance().getContext();
        }else {
            return activityRef.get();
        }
    }

    @Override
    public void bindGameUserInfo(GameUserInfo gameUserInfo) {
        // With no active user the call is only logged and no request is sent.
        if(DraderenController.getInstance().getUserSession().getActiveUser() == null){
            Debug.i("AbstractUserManager", "call bindGameUserInfo without ActiveUser.");
            return;
        }
        new SetGameInfoRequest(getActivityContext(), gameUserInfo).connect();
    }

    @Override
    public User getActiveUser() {
        return DraderenController.getInstance().getUserSession().getActiveUser();
    }

    @Override
    public void enableAutoLogin(boolean enabled) {
        autoLogin = enabled;
    }

    /**
     * When enabled, the token attempt is posted to the main thread because autoLogin creates and
     * shows a dialog; otherwise the subclass's switch-user login flow runs directly on the calling
     * thread.
     */
    protected void requestAutoLogin() {
        Log.e("login", " auto login " + autoLogin);
        if(autoLogin) {
            DraderenController.getInstance().post2MainThread(new Runnable() {
                @Override public void run() {
                    Log.e("login", " autoLogin() ");
                    autoLogin();
                }
            });
        }else {
            doLoginSwitchUser();
        }
    }

    private void autoLogin() {
        String userId = DraderenController.getInstance().getUserInfoCache().getUserId();
        String loginToken = DraderenController.getInstance().getUserInfoCache().getLoginToken();
        // Both the cached id and token must be non-empty; if either is missing there is nothing to
        // log in with, so the regular login flow runs instead.
        if(VerifyUtil.notEmpty(userId) && VerifyUtil.notEmpty(loginToken)) {
            final Dialog dialog = new Dialog(DraderenController.getInstance().getActiveContext(), R.style.draderen_fullscreen_transparent_dialog);
            // The request is built before the dialog content is wired so the switch button's
            // listener can interrupt it.
            TokenLoginRequest request = tokenRequest(userId, loginToken, dialog);
            // The request's own progress dialog is turned off because the full-screen loading
            // dialog takes its place.
            request.enableProgressDialog(false);
            dialog.setContentView(R.layout.draderen_login_loading);
            // The static switchuser flag decides whether the user may abandon the token login:
            // when set, the button interrupts the request, closes the dialog and opens switch
            // user; otherwise the button is hidden.
            if (DraderenController.switchuser) {
                dialog.findViewById(R.id.draderen_loginloading_switch_btn).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        request.interrupt();
                        if (dialog.isShowing()) dialog.dismiss();
                        doSwitchUser(isLoginStage);
                    }
                });
            } else {
                Log.e("", "不显示切换用户");
                dialog.findViewById(R.id.draderen_loginloading_switch_btn).setVisibility(View.GONE);
            }
            // Not cancelable, so back cannot close it; it closes only through onConnectStop or the
            // switch button.
            dialog.setCancelable(false);
            dialog.show();
            // The one-second pause runs off the main thread so the dialog can appear and take a
            // switch tap; if the request was interrupted during the pause, connect is skipped.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignore) {
                    }
                    if (!request.isInterrupted()) {
                        request.connect();
                    }
                }
            }.start();
        }else {
            doLogin();
        }
    }

    //使用token登录
    private TokenLoginRequest tokenRequest(final String userId, final String loginToken, final Dialog dialog) {
        // Success first tells the controller, then updates the stored user record on the main
        // thread with the current time in milliseconds; failure falls back to doLogin; whenever
        // the connection stops, the loading dialog is dismissed if still showing.
        TokenLoginRequest request = new TokenLoginRequest(userId, loginToken) {
            @Override
            protected void onLoginSuccess(final String userId, final String displayName,
                                          final String loginToken, String thirdPlatformName, String thirdPlatformUserId,
                                          final String userType, String extraData) {
                DraderenController.getInstance().notifyTokenLoginSuccess(userId, displayName, loginToken,
                         thirdPlatformName,thirdPlatformUserId, userType, extraData);
                DraderenController.getInstance().post2MainThread(new Runnable() {
                    @Override public void run() {
                        long now = System.currentTimeMillis();
                        // The field is filled here on each success rather than at construction, so
                        // it stays null until a token login succeeds.
                        dbHelper = DraderenController.getInstance().getDBHelper();
                        dbHelper.update(userId, displayName, loginToken, userType,now);
                    }
                });
            }
            @Override
            protected void onLoginFailed(int resultCode, String desc) {
                // A rejected or expired token leads to the regular login flow instead of an error
                // event.
                doLogin();
            }

            @Override
            protected void onConnectStop() {
                super.onConnectStop();
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        return request;
    }

    @Override
    public void requestLogout(final UserLogoutHandler logoutHandler) {
        // Registered before doLogout runs so the handler is in place when the logout event is
        // dispatched.
        if(logoutHandler != null){
            DraderenController.getInstance().getEventManager().registerEventHandler(logoutHandler);
        }
        doLogout();
    }

    protected abstract void doLogout();

    @Override
    public void requestSwitchUser(Activity context, final SwitchUserHandler switchUserHandler, boolean isLoginStage) {
        // The activity and stage are kept so later calls, including the loading dialog's switch
        // button, reuse them.
        activityRef = new SoftReference<>(context);
        this.isLoginStage = isLoginStage;
        if(switchUserHandler != null){
            DraderenController.getInstance().getEventManager().registerEventHandler(switchUserHandler);
        }
        doSwitchUser(isLoginStage);
    }

    protected abstract void doSwitchUser(boolean isLoginStage);
    protected abstract void doLoginSwitchUser();

    @Override
    public void requestUpgrade(Activity context, final UserUpgradeHandler upgradeHandler) {
        if(upgradeHandler != null){
            DraderenController.getInstance().getEventManager().registerEventHandler(upgradeHandler);
        }
        DraderenController.getInstance().getActivityManager().requestUpgrade(context);

    }

    @Override
    public void requestFast(Activity context, final UserLoginHandler loginHandler) {
        if(loginHandler != null){
            DraderenController.getInstance().getEventManager().registerEventHandler(loginHandler);
        }
        doFastLogin();

    }
    protected abstract void doFastLogin();
    protected abstract void doLogin();

    @Override
    public void getPlatFormFriendList(Activity context, final String type,
                                      final int page, final int page_size, ThiredPlatFormHandler thiredPlatFormHandler) {
        if(thiredPlatFormHandler != null){
            DraderenController.getInstance().getEventManager().registerEventHandler(thiredPlatFormHandler);
        }
        ThirdPlatformManager thirdPlatformManager = DraderenController.getInstance().getThirdPlatformManager();
        // For a disabled platform, a ThiredPlatFormEvent with code 3 and empty text is dispatched
        // at once and no token is fetched.
        if(thirdPlatformManager.isThirdPlatformEnabled(type)){
            BaseThirdPlatform thirdPlatform = (BaseThirdPlatform) thirdPlatformManager.getThirdPlatformByName(type);
            // The friend request starts only from inside the token callback, so nothing is sent
            // until the platform returns a token.
            thirdPlatform.getAccessToken(new ThirdPlatformManager.TokenListener() {
                @Override
                public void getToken(String userToken,String tokenSecret, String openId) {
                    thiredPlatFriendRequest(type, page, page_size, userToken, tokenSecret, openId);
                }
            });
        }else {
            DraderenController.getInstance().getEventManager().dispatchEvent(new ThiredPlatFormEvent(3,""));
        }

    }

    /**
     * Success dispatches code 0 with the raw result text; failure dispatches code 1 with the
     * description.
     */
    private void thiredPlatFriendRequest(String type, int page,int size,String accessToken,String tpUserId,String tpUserName){
        ThiredPlatformFriendRequest thiredPlatformFriendRequest = new ThiredPlatformFriendRequest(type,accessToken,page,size,tpUserId,tpUserName) {
            @Override
            protected void getFriendSuccess(String result) {
                DraderenController.getInstance().getEventManager().dispatchEvent(new ThiredPlatFormEvent(0,result));
            }

            @Override
            protected void getFriendFailed(int resultCode, String desc) {
                DraderenController.getInstance().getEventManager().dispatchEvent(new ThiredPlatFormEvent(1,desc));
            }
        };
        thiredPlatformFriendRequest.connect();
    }

    @Override
    public void preLogin(Activity context, String userType, String data, final PreLoginHandler preLoginHandler) {
        if(preLoginHandler != null){
            DraderenController.getInstance().getEventManager().registerEventHandler(preLoginHandler);
        }
        PreLoginRequest preLoginRequest = new PreLoginRequest(context, userType, data) {
            @Override
            protected void preLoginSuccess(JSONObject data) {
                // Code 0 carries the JSON as text, or an empty string when the server data is
                // null; failure uses code 2.
                DraderenController.getInstance().getEventManager().dispatchEvent(new PreLoginEvent(0,data != null?data.toString():""));
            }

            @Override
            protected void preLoginFailed(int resultCode, String desc) {
                DraderenController.getInstance().getEventManager().dispatchEvent(new PreLoginEvent(2,desc));
            }
        };
        preLoginRequest.connect();
    }

    @Override
    public void bindEmail(Activity context, final BindEmailHandler bindEmailHandler) {
        if(bindEmailHandler != null){
            DraderenController.getInstance().getEventManager().registerEventHandler(bindEmailHandler);
        }
        // With no active user nothing is dispatched, though the handler stays registered.
        User activeUser = DraderenController.getInstance().getUserSession().getActiveUser();
        if(activeUser != null){
            String extra_data = activeUser.getExtraData();
            boolean emailBinding = false;
            try {
                // If the extra data is malformed or lacks the key, the JSONException is caught and
                // emailBinding stays false, so the user is treated as not yet bound.
                emailBinding = new JSONObject(extra_data).getBoolean("email_binding");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(emailBinding){
                //已经绑定过了
                DraderenController.getInstance().getEventManager().dispatchEvent(new BindEmailEvent(0,""));
            }else{ //没有绑定
                // Guests are sent to upgrade, movga users to bind email, and facebook or google
                // users are routed by their binding list; any other type gets no event.
                if(activeUser.getUserType().equals("movga_guest")){ //匿名用户 去升级
                    DraderenController.getInstance().getActivityManager().requestUpgrade2Draderen(context);
                }else if(activeUser.getUserType().equals("movga")){ //mummut用户
                    DraderenController.getInstance().getActivityManager().requestBindEmail(getActivityContext());
                }else if(activeUser.getUserType().equals("facebook") || activeUser.getUserType().equals("google")) { //第三方平台用户
                    // The controller's binding array lists linked platforms by tp_name: if one is
                    // movga, the account can bind email directly, otherwise it upgrades first. A
                    // null array does nothing, and an entry whose tp_name cannot be read adds null
                    // to the list.
                    JSONArray third_arr = DraderenController.getInstance().getBinding_arr();
                    if(third_arr != null) {
                        ArrayList<String> platformList = new ArrayList<String>();
                        for(int i=0;i<third_arr.length();i++) {
                            String thirdName = null;
                            try {
                                thirdName = third_arr.getJSONObject(i).getString("tp_name");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            platformList.add(thirdName);
                        }
                        if(platformList.contains("movga")) {  //去绑定
                            DraderenController.getInstance().getActivityManager().requestBindEmail(getActivityContext());
                        }else {
                            DraderenController.getInstance().getActivityManager().requestUpgrade2Draderen(context);

                        }
                    }
                }
            }
        }
    }

    /**
     * Code 1 marks a cancelled login and carries no user.
     */
    protected void notifyLoginCancel() {
        DraderenController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(1, null));
    }

    /**
     * Code 2 marks a failed login, also with no user.
     */
    protected void notifyLoginFailed() {
        DraderenController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(2, null));
    }

}
