/*
 * Builds and exposes the SDK's manager objects. The static init path reads the run config, sets up
 * DraderenController, then constructs either this class or a proxy subclass named by
 * configuration, and stores the result on DraderenApplication. checkVersion then reports
 * completion to the callback, either on a background thread or after a version check. Most
 * instance methods forward Activity lifecycle, permission and tracking calls to DraderenController
 * and its event manager, so they need the controller to be initialised. The static
 * draderenApplication field is set by getApplication and read by both getInstance methods.
 */
package com.draderen.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.manager.impl.AdditionalManagerImpl;
import com.draderen.engine.manager.impl.ToolBarManagerImpl;
import com.draderen.engine.manager.impl.UserManagerImpl;
import com.draderen.event.exevent.ActivityResultEvent;
import com.draderen.event.exevent.ActivityStartEvent;
import com.draderen.event.exevent.ActivityStopEvent;
import com.draderen.event.handler.EventHandler;
import com.draderen.manager.AdditionalManager;
import com.draderen.manager.ExceptionManager;
import com.draderen.manager.InviteManager;
import com.draderen.manager.PaymentManager;
import com.draderen.manager.ShareManager;
import com.draderen.manager.ToolBarManager;
import com.draderen.manager.TrackManager;
import com.draderen.manager.UserManager;
import com.draderen.network.CheckVersionRequest;
import com.draderen.service.DownloadService;
import com.draderen.utils.Debug;
import com.draderen.utils.NotProguard;

import org.json.JSONObject;

import java.lang.reflect.Constructor;

/**
 * Facade over the SDK managers. The instance is kept on DraderenApplication, not in a field here, so
 * it is reachable only when the host's Application class is DraderenApplication.
 */
public class DraderenPlatform implements NotProguard {
    /**
     * Null until getApplication succeeds with an Activity whose Application is a
     * DraderenApplication.
     */
    static DraderenApplication draderenApplication;

    /**
     * These four are filled in by createManager during construction; paymentManager can stay null.
     */
    protected UserManager userManager;
    protected PaymentManager paymentManager;
    protected ToolBarManager toolbarManager;
    protected AdditionalManager additionalManager;

    /**
     * May be null; each use in this class checks it first.
     */
    protected PlatformInitCompleteCallback callback;

    /**
     * The config argument is not used. createManager reads DraderenController, so
     * DraderenController.init must run before this constructor. The constructor is protected so that
     * SDK proxy subclasses can call it.
     */
    protected DraderenPlatform(final DraderenRunConfig config, final PlatformInitCompleteCallback callback) {
        this.callback = callback;
        createManager();
    }

    /**
     * Throws rather than returning null, so callers that cannot be sure init has stored an
     * instance should use getInstance(Context).
     */
    public static DraderenPlatform getInstance() {
        if (draderenApplication == null || draderenApplication.getDraderenPlatformInstance() == null)
            throw new RuntimeException("DraderenPlatform has not init.");
        return draderenApplication.getDraderenPlatformInstance();
    }

    /**
     * Lazily initialises with a callback that ignores its result. Returns null when the context is
     * not an Activity whose Application is DraderenApplication. It can also return null when a proxy
     * SDK fails to load, because no instance is stored in that case.
     */
    public static DraderenPlatform getInstance(Context context) {
        if (context != null) {
            // getApplication also registers the Activity, so later calls with the same context do
            // not repeat that work.
            if (draderenApplication == null) {
                getApplication(context);
            }
            // Initialises only while no instance is stored, so repeated calls do not rebuild the
            // platform.
            if (draderenApplication != null && draderenApplication.getDraderenPlatformInstance() == null) {
                DraderenPlatform.init(context, null, new DraderenPlatform.PlatformInitCompleteCallback() {
                    @Override
                    public void onPlatformInitComplete(int result) {

                    }
                });
            }
        }

        return draderenApplication != null ? draderenApplication.getDraderenPlatformInstance() : null;
    }

    /**
     * The controller must be set up first, because the platform constructor and createManager use
     * DraderenController.getInstance().
     */
    private static void init(DraderenRunConfig runConfig, String[] args, PlatformInitCompleteCallback callback) {
        DraderenController.init(runConfig, args);
        // privacyPolicyControl runs right after controller init and before any platform object or
        // manager is created.
        DraderenController.getInstance().privacyPolicyControl();

        // Null when the XML has no extraSDK attribute, which the check below treats as the
        // built-in platform.
        String sdk = runConfig.getExtraAttribute("extraSDK");
        // A blank extraSDK, or "Draderen" in any case, selects the built-in platform. Any other
        // value names a proxy class. For example, extraSDK="Foo" loads
        // com.draderen.engine.sdkproxy.FooPlatformProxy, which needs a public (DraderenRunConfig,
        // PlatformInitCompleteCallback) constructor.
        boolean extendSDK = sdk != null && !sdk.trim().equals("") && !sdk.equalsIgnoreCase("Draderen");
        if (extendSDK) {
            try {
                // The value is used verbatim and case-sensitively in the class name, so "foo" and
                // "Foo" name different classes.
                Class<?> clazz = Class.forName("com.draderen.engine.sdkproxy." + sdk + "PlatformProxy");
                Constructor<?> constructor = clazz.getConstructor(DraderenRunConfig.class, PlatformInitCompleteCallback.class);
                DraderenPlatform draderenPlatform = (DraderenPlatform) constructor.newInstance(runConfig, callback);

                // Without a DraderenApplication the proxy is built but stored nowhere, so
                // getInstance cannot reach it.
                if (draderenApplication != null)
                    draderenApplication.setDraderenPlatformInstance(draderenPlatform);
            } catch (Exception e) {
                Debug.w("DraderenPlatform", "Init SDK Failed : " + sdk);
                Debug.w(e);

                // On this path the callback hears only about failure; nothing is stored, so the
                // platform stays uninitialised.
                if (callback != null)
                    callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
            }
        } else {
            // A RuntimeException from createManager, such as a missing billing class, propagates
            // out of init.
            DraderenPlatform platform = new DraderenPlatform(runConfig, callback);
            if (draderenApplication != null)
                draderenApplication.setDraderenPlatformInstance(platform);
            // The version check runs only for the built-in platform; the enableCheckVersion flag
            // decides which path it takes.
            platform.checkVersion(runConfig.enableCheckVersion());
        }
    }

    /**
     * getApplication must run first so that the new platform can be stored on DraderenApplication.
     * The config is read from assets/DraderenSDK.xml.
     */
    public static void init(Context context, final String[] args, final PlatformInitCompleteCallback callback) {
        getApplication(context);
        // Throws RuntimeException when the asset is missing or cannot be parsed, so init fails
        // before the controller is touched.
        DraderenRunConfig runConfig = DraderenRunConfig.initFromXML(context);
        DraderenPlatform.init(runConfig, args, callback);
    }

    /**
     * The context must be an Activity. Anything else is caught and logged, and the stored
     * application stays as it was. A non-DraderenApplication Application is also only logged.
     */
    public static void getApplication(Context context) {
        if (context != null) {
            try {
                // A non-Activity context throws ClassCastException here and reaches the outer
                // catch.
                Application application = ((Activity) context).getApplication();
                try {
                    // If this cast fails, the assignment never happens, so any previously stored
                    // application is kept.
                    draderenApplication = (DraderenApplication) application;
                    // Registering the Activity lets DraderenApplication.exit finish it later.
                    draderenApplication.addActivity((Activity) context);
                } catch (Exception e) {
                    if (application != null) {
                        Log.e("Tag", "getApp Exception: application class: " + application.getClass().getName());
                    } else {
                        Log.e("Tag", "getApp Exception: application object is null");
                    }

                }
            } catch (Exception e) {
                Log.e("Tag", "context Exception: context converse activity error!");
            }
        }
    }

    public static void release() {
        // Only the controller is released; the platform instance stays stored on
        // DraderenApplication, so getInstance still returns it.
        DraderenController.release();
    }

    public void onActivityStart() {
        // Start and stop events go to the handlers added through registerEventHandler.
        DraderenController.getInstance().getEventManager().dispatchEvent(new ActivityStartEvent());
    }

    public void onActivityResume() {
    }

    public void onActivityStop() {
        DraderenController.getInstance().getEventManager().dispatchEvent(new ActivityStopEvent());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The event is dispatched to handlers before the controller processes the same result.
        DraderenController.getInstance().getEventManager().dispatchEvent(new ActivityResultEvent(requestCode, resultCode, data));
        DraderenController.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /** 安卓动态权限回调 */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DraderenController.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /** 判断是否已经授权 */
    public Boolean checkPermission(String[] requestPermissions) {
        return DraderenController.getInstance().checkPermission(requestPermissions);
    }

    public void registerEventHandler(EventHandler eventHandler) {
        DraderenController.getInstance().getEventManager().registerEventHandler(eventHandler);
    }

    public void unRegisterEventHandler(EventHandler eventHandler) {
        DraderenController.getInstance().getEventManager().unRegisterEventHandler(eventHandler);
    }

    public UserManager getUserManager() {
        return userManager;
    }

    /**
     * The exception, share, invite and track managers are fetched from the controller on each call
     * instead of being held in fields here.
     */
    public ExceptionManager getExceptionManager() {
        return DraderenController.getInstance().getExceptionManager();
    }

    public ShareManager getShareManager() {
        return DraderenController.getInstance().getShareManager();
    }

    public InviteManager getInviteManager() {
        return DraderenController.getInstance().getInviteManager();
    }

    public PaymentManager getPaymentManager() {
        return paymentManager;
    }

    public ToolBarManager getToolbarManager() {
        return toolbarManager;
    }

    public AdditionalManager getAdditionalManager() {
        return additionalManager;
    }

    public TrackManager getTrackManager() {
        return DraderenController.getInstance().getTrackManager();
    }

    public void trackLevelFinished(Context context, String level) {
        DraderenController.getInstance().trackLevelFinished(context, level);
    }

    public void trackCompletedTutorial(Context context) {
        DraderenController.getInstance().trackCompletedTutorial(context);
    }

    /**
     * paymentManager stays null when billingModule is empty or "draderen" in any case. Otherwise
     * billingModule="Foo" loads com.draderen.engine.billing.FooPaymentManagerImpl through its no-arg
     * constructor. A failure throws and aborts platform creation.
     */
    protected void createManager() {
        // The user and additional managers are always the built-in implementations.
        userManager = new UserManagerImpl();
        additionalManager = new AdditionalManagerImpl();

        String billingModule = DraderenController.getInstance().getExtraAttribute("billingModule");
        // TextUtils.isEmpty treats null and "" as empty, but the value is not trimmed, so " "
        // still goes on to the class lookup.
        if (!TextUtils.isEmpty(billingModule) && !billingModule.equalsIgnoreCase("draderen")) {
            try {
                Class<?> clazz = Class.forName("com.draderen.engine.billing." + billingModule + "PaymentManagerImpl");
                paymentManager = (PaymentManager) clazz.newInstance();
            } catch (Exception e) {
                Debug.w(e);
                // The message names the module; the underlying exception is only logged through
                // Debug.w.
                throw new RuntimeException("Cannot init BillingModule : " + billingModule);
            }
        }

        // Built last and uses the controller's context, so the controller must already hold one.
        toolbarManager = new ToolBarManagerImpl(DraderenController.getInstance().getContext());
    }

    protected void checkVersion(boolean isenable) {
        if (isenable) {
            // Resources are captured before the thread starts so the dialog code below can use
            // them from the posted Runnable.
            final Resources resources = DraderenController.getInstance().getContext().getResources();
            // The network check and its callbacks run on this background thread, so anything
            // touching UI has to be posted to the main thread.
            new Thread() {
                @Override
                public void run() {
                    new CheckVersionRequest() {
                        @Override
                        protected void onNewVersion(final JSONObject dataJson) {
                            Debug.w("onNewVersion : " + dataJson);
                            // The dialog is built inside a Runnable passed to post2MainThread
                            // because this callback runs on the background thread.
                            DraderenController.getInstance().post2MainThread(new Runnable() {
                                @Override
                                public void run() {

                                    new AlertDialog.Builder(DraderenController.getInstance().getContext())
                                            .setTitle(resources.getString(R.string.draderen_checkverison_check_tittle))//提示框标题
                                            .setMessage(resources.getString(R.string.draderen_checkverison_check_message))//提示内容
                                            .setPositiveButton(resources.getString(R.string.draderen_checkverison_check_update), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Context context = DraderenController.getInstance().getContext();
                                                    Intent intent = new Intent(context, DownloadService.class);

                                                    // optString returns "" for missing keys, so the
                                                    // service receives empty strings rather than null
                                                    // extras.
                                                    intent.putExtra("download_url", dataJson.optString("download_url"));
                                                    intent.putExtra("size", dataJson.optString("size"));
                                                    intent.putExtra("version_name", dataJson.optString("version_name"));
                                                    intent.putExtra("version_code", dataJson.optString("version_code"));
                                                    intent.putExtra("description", dataJson.optString("description"));

                                                    // After starting the download service, the context
                                                    // is asked to exit. On the new-version path the init
                                                    // callback is never called with SUCCESS.
                                                    context.startService(intent);
                                                    DraderenController.getInstance().requestExitContext();
                                                }
                                            })//确定按钮
                                            .setNegativeButton(resources.getString(R.string.draderen_checkverison_check_cancle), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Declining the update also exits, so a newer
                                                    // version blocks continued use either way.
                                                    DraderenController.getInstance().requestExitContext();
                                                }
                                            }).create().show();//取消按钮

                                }
                            });

                        }

                        @Override
                        protected void onLastestVersion() {
                            Debug.i("onLastestVersion");

                            // SUCCESS is reported only when the server says the current version is
                            // the latest.
                            if (DraderenPlatform.this.callback != null) {
                                DraderenPlatform.this.callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
                            }
                        }

                        @Override
                        protected void onCheckVersionFailed(int code, String message) {
                            Debug.i("onCheckVersionFailed : " + code);
                            // A failed check shows a dialog whose only button exits; the init
                            // callback is not called on this path.
                            DraderenController.getInstance().post2MainThread(new Runnable() {
                                @Override
                                public void run() {

                                    new AlertDialog.Builder(DraderenController.getInstance().getContext())
                                            .setTitle(resources.getString(R.string.draderen_checkverison_check_tittle))//提示框标题
                                            .setMessage(resources.getString(R.string.draderen_checkverison_faile_mesage))//提示内容
                                            .setPositiveButton(resources.getString(R.string.draderen_checkverison_check_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    DraderenController.getInstance().requestExitContext();
                                                }
                                            }).create().show();

                                }
                            });
                        }
                    }.connect();
                }
            }.start();
        } else {
            // With the check disabled, SUCCESS is still delivered on a new thread, so callbacks
            // always run off the caller's thread on this path.
            new Thread() {
                @Override
                public void run() {
                    if (DraderenPlatform.this.callback != null) {
                        DraderenPlatform.this.callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
                    }
                }
            }.start();
        }
    }

    /**
     * Of these result codes, this class itself produces only SUCCESS and INIT_FAILED.
     */
    public interface PlatformInitCompleteCallback extends NotProguard {
        int SUCCESS         =  0;
        int NETWORK_FAILED  = -1;
        int INIT_FAILED     = -2;
        int WRONG_CONFIG    = -3;
        public void onPlatformInitComplete(int result);
    }
}
