/*
 * Implements the SDK facade as a lazily created singleton that turns each call into a request on
 * the DraderenPlatform managers, passing along the Activity saved by init and the caller's
 * handler. init must run first, because the stored context stays null until then and the platform
 * is usable only after its asynchronous init reports success. Plain arguments are copied into
 * manager request objects. Handler-based calls report results later through the handler, while
 * getDeviceADID and getDeviceOS return their values directly.
 */
package com.draderen;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.draderen.engine.DraderenPlatform;
import com.draderen.engine.controller.DraderenController;
import com.draderen.event.handler.AdditionalHandler;
import com.draderen.event.handler.InviteHandler;
import com.draderen.event.handler.PaymentHandler;
import com.draderen.event.handler.SwitchUserHandler;
import com.draderen.event.handler.UserLoginHandler;
import com.draderen.event.handler.UserLogoutHandler;
import com.draderen.event.handler.UserUpgradeHandler;
import com.draderen.manager.InviteManager;
import com.draderen.manager.PaymentManager;
import com.draderen.manager.ShareManager;
import com.draderen.manager.UserManager;

import java.io.IOException;

/**
 * DraderenSDK的实现类。
 *
 */
public class DraderenSDKImp implements DraderenSDKInterface {

    /**
     * Activity passed to init and reused as the context for later platform requests; null before
     * init.
     */
    private Activity context;

    private static DraderenSDKImp instance;

    private DraderenSDKImp() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards; it holds
     * no context until init is called on it.
     */
    public static DraderenSDKInterface getDraderenSDKInterface() {
        if (instance == null) {
            instance = new DraderenSDKImp();
        }
        return instance;
    }

    @Override
    public void init(Activity context, final InitFinishListener initFinishListener) {
        this.context = context;
        // Platform setup is asynchronous, with an empty extra-argument array; the outcome arrives
        // in the callback, not when this method returns.
        DraderenPlatform.init(context, new String[]{}, new DraderenPlatform.PlatformInitCompleteCallback() {
            @Override
            public void onPlatformInitComplete(int result) {
                // On any result other than SUCCESS the listener is not called, so a caller waiting
                // on initFinish gets no signal beyond this log line.
                if (result != SUCCESS) {
                    Log.e("MainActivity", "DraderenSDK Init Failed.");
                    return;
                }
                initFinishListener.initFinish();
                // Posting to the main looper makes exception auto-catch switch on from the main
                // thread whatever thread delivered the callback; it runs after initFinish has
                // returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DraderenPlatform.getInstance().getExceptionManager().enableAutoCatchException();
                    }
                });

            }

        });
    }

    @Override
    public void login(UserLoginHandler userLoginHandler) {
        DraderenPlatform.getInstance(context).getUserManager().requestFast(context, userLoginHandler);
    }

    @Override
    public void updateUser(UserUpgradeHandler userUpgradeHandler) {
        DraderenPlatform.getInstance(context).getUserManager().requestUpgrade(context, userUpgradeHandler);
    }

    @Override
    public void switchLogin(SwitchUserHandler switchUserHandler) {
        DraderenPlatform.getInstance(context).getUserManager().requestSwitchUser(context, switchUserHandler, false);
    }

    @Override
    public void logout(UserLogoutHandler userLogoutHandler) {
        DraderenPlatform.getInstance().getUserManager().requestLogout(userLogoutHandler);
    }

    @Override
    public void getCurrency(AdditionalHandler additionalHandler) {
        DraderenPlatform.getInstance(context).getAdditionalManager().requestAdditional(context, additionalHandler);
    }

    @Override
    public void invite(String linkCaption, String inviteMessage, String targetLink, InviteHandler inviteHandler) {
        // The invite is sent on the "Facebook" channel, and its outcome is delivered only to
        // inviteHandler.
        InviteManager.InviteRequest request = new InviteManager.InviteRequest();
        request.setCaption(linkCaption);
        request.setMessage(inviteMessage);
        request.setTargetLink(targetLink);
        DraderenPlatform.getInstance(context).getInviteManager().requestInvite(context, "Facebook", request,
                inviteHandler);
    }

    @Override
    public void share(String appName, String caption, String data, String message, String description, String secondMessage,
                      String pictureLink, String targetLink) {
        // The request is sent on the "Facebook" channel with a null handler, so the caller
        // receives no share result.
        ShareManager.ShareRequest request = new ShareManager.ShareRequest()
                .setAppName(appName)
                .setCaption(caption)
                .setData(data)
                .setMessage(message)
                .setDescription(description)
                .setPictureLink(pictureLink)
                .setTargetLink(targetLink);
        DraderenPlatform.getInstance(context).getShareManager().requestShare(context, "Facebook", request, null);
    }

    @Override
    public void binddingGameUser(String servierId, String gameUserName, String gameUserId) {
        DraderenPlatform.getInstance(context).getUserManager()
                .bindGameUserInfo(new UserManager.GameUserInfo().setServerId(servierId)
                        .setUsername(gameUserName).setUserId(gameUserId));
    }

    @Override
    public void doPay(String productId, Float amount, int coinAmount, String currency, String serverId, String gameUsername, String gameUserId, String gameExtra, PaymentHandler paymentHandler) {
        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId(productId);
        request.setProductName(productId);
        request.setAmount(amount);
        request.setGameCoinAmount(coinAmount);
        request.setCurrency(currency);
        request.setServerId(serverId);
        request.setGameUsername(gameUsername);
        request.setGameUserId(gameUserId);
        request.setGameExtra(gameExtra);
        // The payment outcome arrives only through paymentHandler; the log line below runs as soon
        // as the request is issued, not when payment finishes.
        DraderenPlatform.getInstance(context).getPaymentManager().requestPay(context, request, paymentHandler);
        Log.e("main", "doPay!!");
    }

    @Override
    public String getDeviceADID() {
        // Stays null if any of the three caught exceptions occurs, which makes the method return
        // an empty string.
        AdvertisingIdClient.Info adInfo = null;

        try {
            // Uses the controller's context rather than the Activity stored by init. This Play
            // services call blocks and throws IllegalStateException on the main thread, so callers
            // must invoke getDeviceADID from a worker thread.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(DraderenController.getInstance().getContext());
        } catch (IOException e) {
            // Error connecting to Google Play services.
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available.
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        if (adInfo != null) {
            return adInfo.getId();
        }
        return "";
    }

    @Override
    public String getDeviceOS() {
        // User-visible release string such as "13", not the numeric API level.
        return Build.VERSION.RELEASE;
    }

}
