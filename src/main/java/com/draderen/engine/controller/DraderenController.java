/*
 * Sets up and runs the SDK's shared controller. init checks the run config, builds one
 * DraderenController, stores it on the DraderenApplication, and from then on getInstance returns
 * it. The constructor copies config values and creates the session, cache, platform, event,
 * tracking and database helpers. init then fills DraderenString from resources and calls init on
 * every field whose type is a Manager, found by reflection; release dispatches a release event and
 * calls release on the same fields. Other methods save login results to UserInfoCache and
 * UserSession, run a progress dialog through a small state machine on the main thread, send the
 * open pingback, and pass privacy and permission callbacks to PermissionUtils.
 */
package com.draderen.engine.controller;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.draderen.R;
import com.draderen.engine.DraderenApplication;
import com.draderen.engine.DraderenRunConfig;
import com.draderen.engine.manager.EventManager;
import com.draderen.engine.manager.Manager;
import com.draderen.engine.manager.UserInfoCache;
import com.draderen.engine.manager.impl.ActivityManager;
import com.draderen.engine.manager.impl.EventManagerImpl;
import com.draderen.engine.manager.impl.ExceptionManagerImpl;
import com.draderen.engine.manager.impl.InviteManagerImpl;
import com.draderen.engine.manager.impl.ShareManagerImpl;
import com.draderen.engine.manager.impl.SharedPreferencesUserInfoCache;
import com.draderen.engine.pingback.RegisterUserHandler;
import com.draderen.engine.thirdplatform.BaseThirdPlatform;
import com.draderen.engine.thirdplatform.ThirdPlatformManager;
import com.draderen.engine.track.TrackManagerImpl;
import com.draderen.engine.track.TrackerConfig;
import com.draderen.event.PlatformReleaseEvent;
import com.draderen.manager.ExceptionManager;
import com.draderen.manager.InviteManager;
import com.draderen.manager.ShareManager;
import com.draderen.manager.TrackManager;
import com.draderen.network.NetworkClient;
import com.draderen.network.NetworkClientFactory;
import com.draderen.network.PingbackOpenRequest;
import com.draderen.service.DraderenService;
import com.draderen.test.LogUtil;
import com.draderen.ui.origin.PrivacyPolicyDialog;
import com.draderen.utils.CommonValues;
import com.draderen.utils.DBHelper;
import com.draderen.utils.Debug;
import com.draderen.utils.EncryptConfig;
import com.draderen.utils.DraderenString;
import com.draderen.utils.PermissionUtils;
import com.draderen.utils.VerifyUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class DraderenController implements PrivacyPolicyDialog.PrivaceCallBackListener , PermissionUtils.PermissionCallbackListener{
    /**
     * Progress dialog states. HIDE means no dialog. READY_SHOW means a show has been posted but
     * onShow has not fired yet. SHOW means the dialog is visible. READY_HIDDEN means a dismiss has
     * been posted but onDismiss has not fired yet.
     */
    private static final int HIDE = 0;
    private static final int READY_SHOW = 1;
    private static final int SHOW = 2;
    private static final int READY_HIDDEN = 3;
    /**
     * Expected prefix of the config's sdk version: checkSdkVersion compares the first 8 characters
     * of config.getSdk_version() with it.
     */
    public static String SDK_VERSION = "20190520";
    /**
     * Starts as SDK_VERSION followed by eight zeros, but init replaces it with the config's sdk
     * version string.
     */
    public static String configVerison = SDK_VERSION+"00000000";
    public static boolean GAME_DEBUG;
    public static boolean switchuser;
    /**
     * switchuser and register are static copies of the config flags set in the constructor, so
     * they keep the values from the latest init.
     */
    public static boolean register;

    /**
     * Static so that the static initSystem can build SystemInfo from the config after the
     * constructor has stored it.
     */
    private static DraderenRunConfig config;
    private static SystemInfo systemInfo;
    /**
     * Permissions passed to init; requstPermission asks for these after the privacy policy is
     * agreed.
     */
    private static String[] _permissions ;
    private int progressDialogState = HIDE;
    private Toast commonToast;
    private Dialog progressDialog;
    private TextView progressTextView;
    /**
     * Set when closeProgressDialog arrives while a show is still pending; the OnShowListener reads
     * it and dismisses at once.
     */
    private boolean requestDismiss;
    private NetworkClient okHttp;
    private RegisterUserHandler registUserHandler;
    /**
     * A SoftReference can be cleared by the garbage collector; after that getContext throws and
     * requestExitContext only logs.
     */
    private SoftReference<Context> contextReference;
    private UserSession userSession;
    private ShareManager shareManager;
    private InviteManager inviteManager;
    private UserInfoCache userInfoCache;
    private ThirdPlatformManager thirdPlatformManager;
    private ActivityManager activityManager;
    private ExceptionManager exceptionManager;
    private TrackManager trackManager;
    private EventManager eventManager;
    private int screenOrientation;
    private Map<String, String> extraAttrMap;
    private String appLanguage;
    private String appId;
    private String appKey;
    private String channelId;
    private Handler mainThreadHandler;
    private float density;
    private SQLiteDatabase db;
    private DBOpenHelper dbOpenHelper;
    private DBHelper dbHelper;
    private JSONArray binding_arr;
    /**
     * Static and set by getApplication inside the constructor; getInstance, release and the
     * reflective manager loops reach the controller through it.
     */
    static DraderenApplication draderenApplication;
    private LogUtil logUtil;
    private PermissionUtils permissionUtils;
    public static final String USER_TABLE_NAME = "draderen_user_table_100";
    public static final String DB_NAME = "draderen.db";
    /**
     * Static so checkPermission can dismiss the dialog that privacyPolicyControl opened.
     */
    static PrivacyPolicyDialog privacyPolicyDialog;
    public static final int DB_VERSION = 1;

    /**
     * Returns the instance init stored on the application, so it needs init, or at least the
     * constructor's getApplication, to have set draderenApplication first.
     */
    public static DraderenController getInstance() {
        return draderenApplication.getDraderenControllerInstance();
    }

    /**
     * Private, so init is the way to build one. getApplication runs first so that the static
     * draderenApplication is set before init stores this instance on it. The app key is kept in
     * the form EncryptConfig.decrypt returns.
     */
    private DraderenController(DraderenRunConfig config,String[] permissions) {
        getApplication(config.getContext());
        _permissions = permissions;
        DraderenController.config = config;
        contextReference = new SoftReference<Context>(config.getContext());
        GAME_DEBUG = config.isDebug();
        appId = config.getAppId();
        appKey = EncryptConfig.decrypt(config.getAppKey());
        channelId = config.getChannelId();
        switchuser = config.isSwitchuser();
        register = config.isRegister();
        screenOrientation = config.getScreenOrientation();
        extraAttrMap = config.getExtraAttributeMap();

        // The config's locale wins; when it is null, the language comes from the device
        // configuration's current locale.
        if (config.getLocale() == null) {
            Resources resources = config.getContext().getResources();
            Configuration configuration = resources.getConfiguration();
            appLanguage = configuration.locale.getLanguage();
        } else {
            appLanguage = config.getLocale().getLanguage();
        }
        // Handler on the main looper: post2MainThread, the dialog code and the toast code use it
        // so UI work runs on the main thread whichever thread calls them.
        mainThreadHandler = new Handler(Looper.getMainLooper());
        userSession = new UserSession();
        shareManager = new ShareManagerImpl();
        inviteManager =  new InviteManagerImpl();
        exceptionManager = new ExceptionManagerImpl(config.getContext());
        thirdPlatformManager = new ThirdPlatformManager();
        activityManager = new ActivityManager();
        userInfoCache = new SharedPreferencesUserInfoCache(config.getContext());
        eventManager = new EventManagerImpl();
        registUserHandler = new RegisterUserHandler(eventManager);
        trackManager = new TrackManagerImpl();
        // Only builds the helper; no database is opened until establishDb calls
        // getWritableDatabase.
        dbOpenHelper   = new  DBOpenHelper(getContext());
        dbHelper = new DBHelper();
        // Screen density, kept for dp2px.
        density = config.getContext().getResources().getDisplayMetrics().density;
    }
    /**
     * The two checks only raise toasts and do not stop init. The instance must be stored on the
     * application before initString and initManager, because initManager reads the manager fields
     * back through draderenApplication.getDraderenControllerInstance(). initSystem runs last and
     * uses the static config set by the constructor.
     */
    public static void init(DraderenRunConfig config,String[] permisions) {
        checkSdkVersion(config);
        checkStatistics(config);
        // Replaces the default configVerison with the config's version, even one that
        // checkSdkVersion just rejected.
        DraderenController.configVerison =  config.getSdk_version();
        Debug.LOG_FLAG = config.isDebug();

        Log.w("","SDK version : " + config.getSdk_version());
        DraderenController instance = new DraderenController(config,permisions);
        draderenApplication.setDraderenControllerInstance(instance);
        instance.initString(config.getContext());
        instance.initManager(config);
        LogUtil logUtil = new LogUtil();
        logUtil.inputText("init draderen instance---"+instance);
       // When Constants.DEBUG is set, DraderenService is started with the controller's stored
       // context.
       if (Constants.DEBUG) {
                getInstance().getContext().startService(new Intent(getInstance().getContext(), DraderenService.class));
       }
        initSystem();
    }

    /**
     * This controller is the dialog's listener, so agreeing leads to agreeCallBack and the
     * permission request. The open pingback is sent right away, before the user answers the
     * dialog.
     */
    public void privacyPolicyControl(){
        privacyPolicyDialog = new PrivacyPolicyDialog(getInstance().getActiveContext());
        privacyPolicyDialog.setPrivaceListener(getInstance());
        privacyPolicyDialog.show();
        getInstance().sendOpenAction();
    }
    /**
     * Builds the shared SystemInfo from the static config; getSystemInfo returns null until this
     * runs.
     */
    static void  initSystem (){
        systemInfo = new SystemInfo(config);}

    /**
     * Toasts a warning when the version is null, empty, 8 characters or shorter, or does not start
     * with SDK_VERSION. For example, a version equal to SDK_VERSION with nothing after it fails
     * the length test.
     */
    private static void checkSdkVersion(DraderenRunConfig config) {

        String sdkVersion = config.getSdk_version();
        if(sdkVersion == null || sdkVersion.equals("") || sdkVersion.length() <= 8 || ! (sdkVersion.substring(0,8).equals(SDK_VERSION)) ) {

            toashMatchError(config, "assets sdkverison don't  match the sdk veriosn ！");
        }

    }

    /**
     * Posts the toast to the main looper so the checks can run on any thread; the toast uses the
     * config's context.
     */
    private static void toashMatchError(final DraderenRunConfig config, final String sdkerrorstring) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(config.getContext(), sdkerrorstring, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * For each tracker, characters 10 to 14 of the sdk version are parsed as a number, and that
     * number picks which tracker name is required. A tracker with any other name raises its own
     * toast, so two wrong trackers give two toasts. Nothing is checked when the tracker list is
     * null.
     */
    public static void checkStatistics(DraderenRunConfig config) {

        List<TrackerConfig> trackers =  config.getTrackerList();
        String sdkVersio = config.getSdk_version();

        if(trackers!=null) {
            for (TrackerConfig tracker :trackers) {
                String  name = tracker.getName();
                // A version of 14 characters or fewer is too short for substring(10,15), so the
                // empty branch skips the check for that tracker.
                if(sdkVersio == null || sdkVersio.equals("") || sdkVersio.length() <= 14  ) {
                }else {
                    String  chanadd =  sdkVersio.substring(10,15);
                    int chanaddint = Integer.parseInt(chanadd);
                    // 10001, 10009 and any value from 10011 up take this branch. 10002 to 10008,
                    // 10010, and values below 10001 take the else branch; for example, 10010 goes
                    // to else.
                    if(chanaddint ==10001 || chanaddint ==10009 || chanaddint >= 10011){
                        if(!name.equals("Adjust")){
                            toashMatchError(config, "This Game only support Adjust statistics!");
                        }
                    }else{
                        if(!name.equals("AppsFlyer")){
                            toashMatchError(config, "This Game only support AppsFlyer statistics!");
                        }
                    }
                }
            }
        }
        }

    /**
     * Walks every field declared on this class, including statics and primitives. asSubclass
     * throws ClassCastException for any type not assignable to Manager, and the loop skips that
     * field. For the others, the value is read from the registered instance and init(config) is
     * called. A null field or a failing init is caught and logged, so the remaining managers still
     * start. The success log is written before the call, so it appears even when init then fails.
     */
    private void initManager(DraderenRunConfig config) {
        Field[] fieldArray = DraderenController.class.getDeclaredFields();
        for (Field field : fieldArray) {
            field.setAccessible(true);
            Debug.w("Init Manager: " + field.getType());
            try {
                field.getType().asSubclass(Manager.class);
            } catch (ClassCastException cce) {
                continue;
            }
            try {
                Debug.w("Init Manager sucess : " + field.getType());
                Manager manager = (Manager) field.get(draderenApplication.getDraderenControllerInstance());
                manager.init(config);
            } catch (Exception e) {
                Debug.w("Init Manager Failed : " + field.getName());
                Debug.w(e);
            }
        }
    }

    /**
     * Same reflective walk as initManager, but it calls release on each Manager-typed value. A
     * failure is logged for that field and the loop goes on.
     */
    private void releaseManager() {
        Field[] fieldArray = DraderenController.class.getDeclaredFields();
        for (Field field : fieldArray) {
            field.setAccessible(true);
            try {
                field.getType().asSubclass(Manager.class);
            } catch (ClassCastException cce) {
                continue;
            }
            try {
                Manager manager = (Manager) field.get(draderenApplication.getDraderenControllerInstance());
                manager.release();
            } catch (Exception e) {
                Debug.w("Release Manager Failed : " + field.getName());
                Debug.w(e);
            }
        }
    }

    /**
     * Does nothing when no instance is registered. The release event goes out first, while the
     * managers are still live; then the managers are released and the application's exit runs.
     */
    public  static void release(){
        if(draderenApplication.getDraderenControllerInstance() != null){
            draderenApplication.getDraderenControllerInstance().eventManager.dispatchEvent(new PlatformReleaseEvent());
            draderenApplication.getDraderenControllerInstance().releaseManager();
            draderenApplication.getInstance().exit();
        }
    }

    /**
     * Finishes the stored context only when it is still reachable and is an Activity; otherwise it
     * logs the reason and returns.
     */
    public void requestExitContext() {
        if(contextReference == null) {
            Debug.w("requestExitContext Failed , contextReference is null.");
            return;
        }
        if(contextReference.get() == null) {
            Debug.w("requestExitContext Failed , context is null.");
            return;
        }
        if( !(contextReference.get() instanceof  Activity)){
            Debug.w("requestExitContext Failed , context is not Activity.");
            return;
        }
        ((Activity)contextReference.get()).finish();
    }

    /**
     * Fills the public static fields of DraderenString from string resources. The nested R$string
     * class is found by splitting nested class names on '$', so com.draderen.R$string gives
     * "string". A field named network_loading_loading is then read from
     * R.string.draderen_network_loading_loading. Any failed lookup sets that field to "Unknown",
     * including when no string class was found.
     */
    private void initString(Context context) {
        Resources resource = context.getResources();

        Class<?> rClass = null;
        try {
            rClass = Class.forName("com.draderen.R");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("DraderenPlatform Init Failed : Cannot find R class of Context : " + context.getPackageName());
        }

        Class<?> rStringClass = null;
        Class<?>[] innerClassArray = rClass.getClasses();

        for (int i = 0; i < innerClassArray.length; i++) {
            if (innerClassArray[i].getName().split("\\$")[1].equals("string")) {
                rStringClass = innerClassArray[i];
                break;
            }
        }
        Field[] fieldArray = DraderenString.class.getFields();
        for (Field field : fieldArray) {
            try {
                Field targetField = rStringClass.getField("draderen_" + field.getName());
                field.set(null, resource.getString(targetField.getInt(null)));
            } catch (Exception ex) {
                Debug.w("DraderenControllter-initString", "Init String Failed : " +field.getName());
                try {
                    field.set(null, "Unknown");
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Uses the login activity first, then the active activity, then the stored context, as the
     * window for the dialog.
     */
    public void showProgressDialog(String message) {
        Context ctx = activityManager.getLoginActivity();
        if(ctx == null) {
            ctx = activityManager.getActiveActivity() == null ? getContext() : activityManager.getActiveActivity();
        }
        showProgressDialog(ctx, message);
    }

    /**
     * Ignored while a show is pending or the dialog is visible, so repeated calls do not stack
     * dialogs. The state becomes READY_SHOW before posting, and requestDismiss is cleared so that
     * an earlier close does not cancel this show. An empty message falls back to the loading
     * string. The dialog is built lazily with the given context and reused until it is dismissed.
     */
    public void showProgressDialog(final Context context, String message) {
        if(progressDialogState == SHOW || progressDialogState == READY_SHOW) {
            return;
        }
        if(!VerifyUtil.notEmpty(message)) {
            message = DraderenString.network_loading_loading;
        }
        final String msg = message;
        requestDismiss = false;
        progressDialogState = READY_SHOW;
        post2MainThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog == null) {
                    createProgressDialog(context);
                }
                progressTextView.setText(msg);
                showDialogSafe();
            }
        });
    }

    /**
     * During READY_SHOW there is no shown dialog to dismiss yet, so the close is only flagged for
     * onShow; HIDE and READY_HIDDEN need no action.
     */
    public void closeProgressDialog() {
        switch (progressDialogState) {
            case READY_SHOW:
                requestDismiss = true;
                break;
            case SHOW:
                dismissDialogSafe();
                break;
            case HIDE:
            case READY_HIDDEN:
                break;
        }
    }

    /**
     * setCancelable(false) means only dismiss calls close the dialog. The show listener turns
     * READY_SHOW into SHOW unless a close was requested in the meantime. The dismiss listener
     * resets the state to HIDE and drops the dialog, so the next show creates a new one.
     */
    private void createProgressDialog( Context context) {
        progressDialog = new Dialog(context,R.style.draderen_transparent_dialog);
        progressDialog.setContentView(R.layout.draderen_progress_dialog);
        progressTextView = progressDialog.findViewById(R.id.progress_dialog_text);
        progressDialog.setCancelable(false);
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(requestDismiss) {
                    requestDismiss = false;
                    dismissDialogSafe();
                } else {
                    progressDialogState = SHOW;
                }
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progressDialogState = HIDE;
                progressDialog = null;
            }
        });
    }

    /**
     * Sets READY_HIDDEN and dismisses on the main thread; onDismiss then moves the state to HIDE.
     * With no dialog, the state goes straight to HIDE.
     */
    private void dismissDialogSafe() {
        post2MainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialogState = READY_HIDDEN;
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }else{
                        progressDialogState = HIDE;
                    }
                } catch (Exception e) {
                    Debug.w("Dismiss ProgressDialog throw Exception : ");
                    Debug.w(e);
                }
            }
        });
    }

    /**
     * Shows the dialog on the main thread; onShow then moves the state to SHOW. If show throws,
     * the state and the dialog are reset so a later call can start over.
     */
    private void showDialogSafe() {
        post2MainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialogState = READY_SHOW;
                    if(progressDialog != null) {
                        progressDialog.show();
                    }else{
                        progressDialogState = HIDE;
                    }
                } catch (Exception e) {
                    Debug.w("Show ProgressDialog throw Exception : ");
                    Debug.w(e);
                    progressDialogState = HIDE;
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Truncates toward zero: with a density of 2.75, 10 dp gives 27.5 and returns 27.
     */
    public int dp2px(int dp) {
        return (int)(dp * density);
    }

    public void post2MainThread(Runnable runnable) {
        mainThreadHandler.post(runnable);
    }

    /**
     * The delay is in milliseconds, as Handler.postDelayed uses it.
     */
    public void post2MainThreadDelayed(Runnable runnable, long delayTime) {
        mainThreadHandler.postDelayed(runnable, delayTime);
    }

    /**
     * Reuses a single Toast: the first call creates it, centred, with the stored context, and
     * later calls only replace its text and show it again.
     */
    public void showToast(final String text) {
        post2MainThread(new Runnable() {
            @Override
            public void run() {
                if(commonToast == null) {
                    commonToast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                    commonToast.setGravity(Gravity.CENTER, 0, 0);
                }
                commonToast.setDuration(Toast.LENGTH_SHORT);
                commonToast.setText(text);
                commonToast.show();
            }
        });
    }

    public void saveLastStageKey(String  lastStageKey) {
        userInfoCache.saveLastStage(lastStageKey);
    }

    public void saveEmail(String email) {
        userInfoCache.saveEmail(email);
    }

    /**
     * Only notifies the session; nothing is written to the cache here.
     */
    public void notifyRegisterSuccess(String loginName, String loginToken, String userId){
        userSession.notifyRegisterSuccess(loginName, loginToken, userId);
    }
    /**
     * Saves the login info and user type. For the guest user type string, the same id and token
     * are also saved through saveTouristUpgade. The session is then told of the login with the
     * third platform name and id.
     */
    public void notifyTokenLoginSuccess(String userId, String displayName, String loginToken, String thirdPlatformName,String thirdPlatformUserId,String usertype,String extraData){
        userInfoCache.saveLoginInfo(userId, displayName, loginToken);
        userInfoCache.saveUsertype(usertype);
        if ("movga_guest".equals(usertype)){
            userInfoCache.saveTouristUpgade(userId,loginToken);
        }
        userSession.notifyLoginSuccess(userId, displayName, loginToken, usertype, thirdPlatformName, thirdPlatformUserId, extraData);
    }
    /**
     * Same as notifyTokenLoginSuccess except for the extra guest-type save.
     */
    public void notifyThridPlafromTokenLoginSuccess(String userId, String displayName, String loginToken, String thirdPlatformName,String thirdPlatformUserId,String usertype,String extraData){
        userInfoCache.saveLoginInfo(userId, displayName, loginToken);
        userInfoCache.saveUsertype(usertype);
        userSession.notifyLoginSuccess(userId, displayName, loginToken, usertype, thirdPlatformName, thirdPlatformUserId, extraData);
    }
    /**
     * Saves the same fields as the login methods, but tells the session about an upgrade, not a
     * login.
     */
    public void notifyTPUpgradeSuccess(String userId, String displayName, String loginToken, String thirdPlatformName,String thirdPlatformUserId,String usertype,String extraData){
        userInfoCache.saveLoginInfo(userId, displayName, loginToken);
        userInfoCache.saveUsertype(usertype);
        userSession.notifyUpgradeSuccess(userId, displayName, loginToken, usertype, thirdPlatformName, thirdPlatformUserId, extraData);
    }

    public void notifyGuestUpgradeSuccessInformation(String userId ,String loginToken){
        userInfoCache.saveTouristUpgade(userId, loginToken);
    }


    public void sendMarkToSP(Boolean mark) {
        userInfoCache.saveMark(mark);

    }

    /**
     * Also stores the username and password in the cache; the third platform name and id go to the
     * session as null.
     */
    public void notifyNormalLoginSuccess(String username, String password, String userId, String displayName,String loginToken,String usertype,String extraData){
        userInfoCache.saveUsername(username);
        userInfoCache.savePassword(password);
        userInfoCache.saveLoginInfo(userId,displayName,loginToken);
        userInfoCache.saveUsertype(usertype);
        if ("movga_guest".equals(usertype)){
            userInfoCache.saveTouristUpgade(userId,loginToken);
        }
        userSession.notifyLoginSuccess(userId, displayName,loginToken, usertype,null,null,extraData);
    }

    /**
     * 游客升级成功通知
     *
     * @param username
     * @param password
     * @param userId
     * @param displayName
     * @param loginToken
     * @param usertype
     * @param extraData
     */
    public  void notifyGuestUpgradeSuccess(String username, String password, String userId, String displayName,String loginToken,String usertype,String extraData){
        userInfoCache.saveUsername(username);
        userInfoCache.savePassword(password);
        userInfoCache.saveLoginInfo(userId,displayName,loginToken);
        userInfoCache.saveUsertype(usertype);
        // The upgrade is reported before the login, so session listeners see the upgrade first.
        userSession.notifyUpgradeSuccess(userId, displayName,loginToken, usertype,null,null,extraData);
        userSession.notifyLoginSuccess(userId, displayName,loginToken, usertype,null,null,extraData);
    }


    public void sendLastTimeLoginKey(String lastTime) {
        userInfoCache.saveLastTimeLogin(lastTime);
    }

    public void sendUserTypeToSP(String userType) {
        userInfoCache.saveUsertype(userType);
    }


    /**
     * The work runs on a new background thread. A stored install referrer, if there is one, is
     * sent with the open request under android_referrer. It is removed from preferences before the
     * request is made, so later calls do not send it again. The OPEN track event follows the
     * request.
     */
    public void sendOpenAction() {

       Log.e("tag","draderen send pingback open");

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> refMap = null;
                String referrer = readReferrer();
                if(referrer != null) {
                    refMap = new HashMap<String, String>();
                    refMap.put("android_referrer", referrer);
                    removeReferrer();
                }
                PingbackOpenRequest sessionOpenRequest = new PingbackOpenRequest(getInstance().getActiveContext(), refMap, 0);
                sessionOpenRequest.connect();
                getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent("OPEN"));
            }
        });
        thread.start();
    }

    /**
     * commit writes synchronously; here it runs on the background thread started by
     * sendOpenAction.
     */
    private static void removeReferrer() {
        SharedPreferences referrerSP = getInstance().getContext().getSharedPreferences("DraderenReferrer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = referrerSP.edit();
        editor.remove("Referrer");
        editor.commit();
    }

    /**
     * Reads the same DraderenReferrer preferences file that removeReferrer edits; returns null
     * when no referrer is stored.
     */
    private static String readReferrer() {
        Context context = getInstance().getContext();
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        SharedPreferences referrerSP = appContext.getSharedPreferences("DraderenReferrer", Context.MODE_PRIVATE);
        return referrerSP.getString("Referrer", null);
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    /**
     * Falls back from the login activity to the active activity to the stored context. The last
     * step casts, so the stored context must be an Activity by then.
     */
    public Activity getTopActivity() {
        Activity activity =  getInstance().getActivityManager().getLoginActivity();
        if(activity == null) {
            activity = getInstance().getActivityManager().getActiveActivity();
        }
        if(activity == null) {
            activity = (Activity)getInstance().getContext();
        }
        return activity;
    }

    /**
     * The active activity when there is one, otherwise the stored context.
     */
    public Context getActiveContext() {
        Context activeContext = getActivityManager().getActiveActivity();
        return activeContext == null ? getContext() :  activeContext;
    }

    /**
     * Throws instead of returning null, so callers never receive a null context.
     */
    public Context getContext() {
        if(contextReference == null) {
            throw new RuntimeException("ContextReference is null.");
        }

        if(contextReference.get() == null) {
            throw new RuntimeException("Cannot get context from reference.");
        }
        return contextReference.get();
    }

    public ActivityManager getActivityManager() {
        return activityManager;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public UserInfoCache getUserInfoCache() {
        return userInfoCache;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Returns null for a key the config's map does not hold.
     */
    public String getExtraAttribute(String key) {
        return extraAttrMap.get(key);
    }

    public Map<String, String> getExtraAttributeMap() {
        return extraAttrMap;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public TrackManager getTrackManager() {
        return trackManager;
    }

    public RegisterUserHandler getStatisticManager() {

        return registUserHandler ;
    }

    public ThirdPlatformManager getThirdPlatformManager() {
        return thirdPlatformManager;
    }

    public ExceptionManager getExceptionManager() {
        return exceptionManager;
    }

    public ShareManager getShareManager() {
        return shareManager;
    }

    public InviteManager getInviteManager(){
        return inviteManager;
    }

    /**
     * Makes a new client on every call, unlike getOkClient, which creates one on first use and
     * then returns that same client.
     */
    public NetworkClient getClient() {
        return NetworkClientFactory.newOkHttp();
    }

    public NetworkClient getOkClient() {
        if (okHttp == null) {
            okHttp = NetworkClientFactory.newOkHttp();
        }
        return okHttp;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public JSONArray getBinding_arr() {
        return binding_arr;
    }

    public void setBinding_arr(JSONArray binding_arr) {
        this.binding_arr = binding_arr;
    }
    /**
     * On first use, getWritableDatabase creates the file and the table through
     * DBOpenHelper.onCreate; the handle is also kept in db.
     */
    public SQLiteDatabase establishDb(){
           db = dbOpenHelper.getWritableDatabase();
           return db;
    }
    public DBHelper getDBHelper(){
        return dbHelper;
    }

    /**
     * Opens DB_NAME at DB_VERSION; its single table holds saved user login rows.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper
    {
        public DBOpenHelper(Context context)
        {
            super(context, DB_NAME, null, DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("create table "+ USER_TABLE_NAME +" (_id integer primary key," +
                    "username text, password text, userid text, displayname text, logintoken text, usertype text, login_time text, issaved INTEGER)");
        }

        /**
         * Any version change drops the user table and recreates it empty, so raising DB_VERSION
         * loses every stored row.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS " +USER_TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Looks up the platform by name and casts it, so that platform must be registered or the call
     * fails with a NullPointerException.
     */
    public void trackLevelFinished(Context context, String level) {
        BaseThirdPlatform tp = (BaseThirdPlatform)getThirdPlatformManager().getThirdPlatformByName("Facebook");
        tp.trackLevelFinished(context, level);
    }

    public void trackCompletedTutorial(Context context) {
        BaseThirdPlatform tp = (BaseThirdPlatform)getThirdPlatformManager().getThirdPlatformByName("Facebook");
        tp.trackCompletedTutorial(context);
    }

    public void onActivityResume() {
    }

    /**
     * A result carrying CommonValues.START_ACTIVITY_RESULT closes any open alert and asks for the
     * permissions again. Other request codes are ignored, and so is any call made before
     * requstPermission.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // return from the app permission settings screen
        if(permissionUtils!=null&& CommonValues.START_ACTIVITY_RESULT ==requestCode){
            Log.e("tag","onActivityResult ! " +resultCode);
            if ( permissionUtils.alertDialog!= null ){
                permissionUtils.alertDialog.dismiss();
            }
            permissionUtils.requestPermissions();
        }
    }

    @Override
    public void agreeCallBack() {
         requstPermission();
    }

    /**
     * A new PermissionUtils replaces any earlier one. It is kept in the field so that
     * onActivityResult and onRequestPermissionsResult can reach it, and it reports back to this
     * controller as listener.
     */
    public void requstPermission(){
        permissionUtils = new PermissionUtils();
        permissionUtils.setPermissions(_permissions, getTopActivity());
        permissionUtils.setListener(this);
        permissionUtils.requestPermissions();
    }

    @Override
    public void permissionCallBackSucess() {
    }
    /**
     * Forwards the result only after requstPermission has created permissionUtils.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults){
        if (permissionUtils != null)
            permissionUtils.requestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Uses its own PermissionUtils and leaves the one used by the request flow alone. When the
     * check passes while the privacy dialog is showing, the agreement is recorded and the dialog
     * is dismissed.
     */
    public Boolean checkPermission(String[] permissions){
        PermissionUtils permissionUtils = new PermissionUtils();
        permissionUtils.setPermissions(permissions, getTopActivity());
        Boolean bp = permissionUtils.checkPermission(permissions);
        if ( bp && privacyPolicyDialog != null && privacyPolicyDialog.isShowing()){
            if (privacyPolicyDialog.sharedPreferencesUserInfoCache != null){
                privacyPolicyDialog.sharedPreferencesUserInfoCache.setAgreePrivace();
            }
            privacyPolicyDialog.dismiss();
        }
        return bp;
    }
    /**
     * Resolves the DraderenApplication into the static field. For an Activity context it takes the
     * activity's Application, or its application context when that is null, and registers the
     * activity with addActivity. A non-Activity context fails the first cast and falls back to
     * casting its application context. A cast failure is logged and leaves the field as it was.
     */
    public  void getApplication(Context context){
        if (context == null){
            return;
        }
        try{
            Activity activity = (Activity)context;
            Application application  = activity.getApplication();
            Debug.e("application====>"+application);
            try{
                draderenApplication = (DraderenApplication)application;
                Debug.e("application====>1"+application);
                if (draderenApplication ==null){
                    draderenApplication = (DraderenApplication) activity.getApplicationContext();
                }
                Debug.e("application====>2"+application);
                draderenApplication.addActivity((Activity)context);
            }catch (Exception e){
                Debug.e("application====>3"+application);
                if (draderenApplication  != null){
                    Log.e("Tag", "getApp Exception: application class: " + application.getClass().getName());
                }else{
                    Log.e("Tag", "getApp Exception: application object is null");
                }
            }
        }catch (Exception e){
            try{
                draderenApplication  = (DraderenApplication) context.getApplicationContext();
            }catch (Exception e1){
                Log.e("Tag", "context Exception: context converse activity error!");
            }
        }
    }
}
