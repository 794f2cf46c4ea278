/*
 * Runs as the Unity player activity and serves as the Java end of calls from Unity. Each bridge
 * method takes strings, forwards them to the DraderenSDK singleton, and turns handler outcomes
 * into a UnitySendMessage to the ServiceManager object, with a callback constant as the method
 * name and Gson JSON or "{}" as the payload. onCreate runs init, which must happen before the
 * bridge methods because most of them use the SDK reference it sets. A successful login also
 * starts a store price query whose results reach Unity as one JSON list. Lifecycle,
 * activity-result and permission events go to DraderenPlatform before the superclass handles them.
 */
package com.draderen;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.draderen.engine.DraderenPlatform;
import com.draderen.entity.User;
import com.draderen.event.PaymentEvent;
import com.draderen.event.handler.AdditionalHandler;
import com.draderen.event.handler.InviteHandler;
import com.draderen.event.handler.PaymentHandler;
import com.draderen.event.handler.SwitchUserHandler;
import com.draderen.event.handler.UserLoginHandler;
import com.draderen.event.handler.UserLogoutHandler;
import com.draderen.event.handler.UserUpgradeHandler;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges Unity calls to the Draderen SDK. Every result goes back to Unity through sendCallback as a
 * message to one GameObject.
 */
public class MainActivity extends UnityPlayerActivity implements Draderen2UnityInterface {

    /**
     * Each value is the name of a method on the Unity GameObject; UnitySendMessage invokes that
     * method by name, so changing a value means renaming the matching C# handler.
     */
    public static final String CALLBACK_PAY_USERUNAVAILABLE = "CALLBACK_PAY_USERUNAVAILABLE";
    public static final String CALLBACK_SWITCH_LOGIN = "OnSwitchLogin";
    public static final String CALLBACK_INVITE_SUCESS = "CALLBACK_INVITE_SUCESS";
    public static final String CALLBACK_PAY = "OnPaySuc";
    public static final String CALLBACK_CURRENCY_SUCESS = "CALLBACK_CURRENCY_SUCESS";
    public static final String CALLBACK_SWITCH_USER_SUCESS = "CALLBACK_SWITCH_USER_SUCESS";
    public static final String GOOGLESTORE_PRICE_FOR_PRODUCTID = "OnStorePriceFormatSuccess";
    public static final String CALLBACK_CURRENCY_FAILED = "CALLBACK_CURRENCY_FAILED";
    public static final String CALLBACK_SHARE_SUCESS = "CALLBACK_SHARE_SUCESS";
    public static final String CALLBACK_LOGIN_FAILED = "CALLBACK_LOGIN_FAILED";
    public static final String CALLBACK_PAY_FAILED = "CALLBACK_PAY_FAILED";
    public static final String CALLBACK_LOGIN_CANCLE = "CALLBACK_LOGIN_CANCLE";
    public static final String CALLBACK_PAY_CANCLE = "CALLBACK_PAY_CANCLE";
    public static final String CALLBACK_INVITE_FAILED = "CALLBACK_INVITE_FAILED";
    /**
     * Every UnitySendMessage in this class is addressed to this GameObject.
     */
    public static final String CALLBACK_GAMEOBJECT_NAME = "ServiceManager";
    public static final String CALLBACK_SWITCH_USER_CANCLE = "CALLBACK_SWITCH_USER_CANCLE";
    public static final String CALLBACK_UPDATE_USER_SUCESS = "CALLBACK_UPDATE_USER_SUCESS";
    public static final String CALLBACK_DIVICE_ADID_SUCESS = "CALLBACK_DIVICE_ADID_SUCESS";
    public static final String CALLBACK_UPDATE_USER_CANCLE = "CALLBACK_UPDATE_USER_CANCLE";
    public static final String CALLBACK_INVITE_CANCLE = "CALLBACK_INVITE_CANCLE";
    public static final String CALLBACK_LOGINOUT_NOTLOGIN = "CALLBACK_LOGINOUT_NOTLOGIN";
    public static final String CALLBACK_SHARE_FAILED = "CALLBACK_SHARE_FAILED";
    public static final String CALLBACK_LOGIN_SUC = "CALLBACK_LOGIN_SUC";
    public static final String CALLBACK_SWITCH_USER_FAILED = "CALLBACK_SWITCH_USER_FAILED";
    public static final String CALLBACK_PAY_SUCESS = "CALLBACK_PAY_SUCESS";
    public static final String CALLBACK_DIVICE_ANDROIDOS_SUCESS = "CALLBACK_DIVICE_ANDROIDOS_SUCESS";
    public static final String CALLBACK_LOGINOUUT_SUCESS = "CALLBACK_LOGINOUUT_SUCESS";
    public static final String CALLBACK_INIT = "CALLBACK_INIT_SUCESS";
    public static final String CALLBACK_UPDATE_USER_FAILED = "CALLBACK_UPDATE_USER_FAILED";
    public static final String CALLBACK_PAY_SERVERERROR = "CALLBACK_PAY_SERVERERROR";
    public static final String CALLBACK_SHARE_NOSUPPORT = "CALLBACK_SHARE_NOSUPPORT";
    public static final String CALLBACK_SHARE_CANCLE = "CALLBACK_SHARE_CANCLE";
    public static final String CALLBACK_SHARE_DISABLE = "CALLBACK_SHARE_DISABLE";
    public static final String CALLBACK_GAMEOBJECT_GAME_NAME = "ServiceManager";

    /**
     * Main-thread handler created at the end of init; showToast posts through it, so showToast
     * needs onCreate to have run.
     */
    private Handler handler;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the SDK as soon as the activity exists, before Unity can call any bridge method.
        init();
    }

    @Override
    public void init() {
        // 初始化sdk相关信息
        movgaSDKInterface = DraderenSDKImp.getDraderenSDKInterface();
        // The listener body is empty, so Unity receives no message when SDK init finishes.
        movgaSDKInterface.init(this, new InitFinishListener() {
            @Override
            public void initFinish() {
            }

        });
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void login() {
        movgaSDKInterface.login(new UserLoginHandler() {

            @Override
            protected void onUserCancel() {
                sendCallback(CALLBACK_LOGIN_CANCLE, "{}");
            }

            // On success Unity first receives the user as JSON, and then the price lookup for the
            // fixed product list starts.
            @Override
            protected void onLoginSuccess(User user) {
                sendCallback(CALLBACK_LOGIN_SUC, toJson(user));
                ArrayList<String> list = new ArrayList<String>();
                // i runs from 1 to 9, giving "idleexpress_gold_01" through "idleexpress_gold_09";
                // 10 is added after the loop because "0" + 10 would give "_010".
                for (int i = 1; i < 10; i++) {
                    list.add("idleexpress_gold_0" + i);
                }
                list.add("idleexpress_gold_10");
                getSkuDetails(list);
            }

            @Override
            protected void onLoginFailed() {
                sendCallback(CALLBACK_LOGIN_FAILED, "{}");
            }
        });
    }

    /**
     * Posting to the main-looper handler lets callers on any thread show a long toast, since a
     * Toast needs a looper thread.
     */
    public void showToast(final String text) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void updateUser() {
        movgaSDKInterface.updateUser(new UserUpgradeHandler() {

            @Override
            protected void onUserCancel() {
                sendCallback(CALLBACK_UPDATE_USER_CANCLE, "{}");
            }

            @Override
            protected void onUpgradeSuccess(User user) {
                sendCallback(CALLBACK_UPDATE_USER_SUCESS, toJson(user));
            }

            @Override
            protected void onUpgradeFailed() {
                sendCallback(CALLBACK_UPDATE_USER_FAILED, "{}");
            }
        });
    }

    @Override
    public void switchLogin() {
        movgaSDKInterface.switchLogin(new SwitchUserHandler() {

            @Override
            protected void onUserCancel() {
                sendCallback(CALLBACK_SWITCH_USER_CANCLE, "{}");
            }

            // Left empty, so only the new user's login reaches Unity, as
            // CALLBACK_SWITCH_USER_SUCESS with that user's JSON.
            @Override
            protected void onOldUserLogout(User user) {

            }

            @Override
            protected void onNewUserLogin(User user) {
                sendCallback(CALLBACK_SWITCH_USER_SUCESS, toJson(user));
            }

            @Override
            protected void onLoginFailed() {
                sendCallback(CALLBACK_SWITCH_USER_FAILED, "{}");

            }

        });
    }

    @Override
    public void logout() {
        movgaSDKInterface.logout(new UserLogoutHandler() {

            @Override
            protected void onUserNotLogin() {
                sendCallback(CALLBACK_LOGINOUT_NOTLOGIN, "{}");
            }

            @Override
            protected void onLogoutSuccess(User user) {
                sendCallback(CALLBACK_LOGINOUUT_SUCESS, toJson(user));
            }

        });
    }

    @Override
    public void getCurrency() {
        movgaSDKInterface.getCurrency(new AdditionalHandler() {

            // Cancellation sends nothing to Unity, unlike the success and failure cases.
            @Override
            protected void onCancel() {
            }

            @Override
            protected void getAdditionalSuccess(String jsonAdditionalInfo) {
                // The SDK's JSON string is passed to Unity unchanged.
                sendCallback(CALLBACK_CURRENCY_SUCESS, jsonAdditionalInfo);
            }

            @Override
            protected void getAdditionalFailed() {
                sendCallback(CALLBACK_CURRENCY_FAILED, "{}");
            }

        });
    }

    @Override
    public void invite(String title, String inviteText, String targetLink) {
        movgaSDKInterface.invite(title, inviteText, targetLink, new InviteHandler() {

            @Override
            protected void onUserCancel() {
                sendCallback(CALLBACK_INVITE_CANCLE, "{}");
            }

            @Override
            protected void onInviteSuccess(String responseStr) {
                // The SDK's response string is forwarded raw, without Gson conversion.
                sendCallback(CALLBACK_INVITE_SUCESS, responseStr);
            }

            @Override
            protected void onInviteFailed() {
                sendCallback(CALLBACK_INVITE_FAILED, "{}");
            }

        });
    }

    @Override
    public void share(String appName, String caption, String data, String message, String description,
                      String secondMessage, String pictureLink, String targetLink) {
        // The SDK call takes no handler, so no share result reaches Unity.
        movgaSDKInterface.share(appName, caption, data, message, description, secondMessage, pictureLink,
                targetLink);
    }

    @Override
    public void binddingGameUser(String servierId, String gameUserName, String gameUserId) {
        movgaSDKInterface.binddingGameUser(servierId, gameUserName, gameUserId);
    }

    @Override
    public void doPay(String productId, String amount, String coinAmount, String currency, String servierId,
                      String gameUserName, String gameUserId, String extraData) {
        // Unity passes numbers as strings, so amount "4.99" becomes 4.99f and coinAmount "100"
        // becomes 100. A null or non-numeric value throws NumberFormatException or
        // NullPointerException here, before any payment request is made.
        movgaSDKInterface.doPay(productId, Float.valueOf(amount), Integer.valueOf(coinAmount), currency, servierId,
                gameUserName, gameUserId, extraData, new PaymentHandler() {

                    // Each of the five payment outcomes maps to its own callback; only success
                    // carries data, and the other four send "{}".
                    @Override
                    protected void onUserTokenUnavailable() {
                        sendCallback(CALLBACK_PAY_USERUNAVAILABLE, "{}");
                        Log.e("main", "onUserTokenUnavailable!!");
                    }

                    @Override
                    protected void onUserCancel() {
                        sendCallback(CALLBACK_PAY_CANCLE, "{}");
                        Log.e("main", "onUserCancel!!");
                    }

                    @Override
                    protected void onServerError() {
                        Log.e("main", "onServerError!!");
                        sendCallback(CALLBACK_PAY_SERVERERROR, "{}");
                    }

                    @Override
                    protected void onPaymentSuccess(PaymentEvent paymentEvent) {
                        // Gson serializes the event from its fields, once for Unity and again for
                        // the log line.
                        sendCallback(CALLBACK_PAY_SUCESS, toJson(paymentEvent));
                        Log.e("main", "onPaymentSuccess!!" + toJson(paymentEvent));
                    }

                    @Override
                    protected void onPaymentFailed() {
                        sendCallback(CALLBACK_PAY_FAILED, "{}");
                        Log.e("main", "onPaymentFailed!!");
                    }

                });
    }

    public void sendCallback(String callbackName, String message) {
        // A null message is sent as an empty string, and the callback is dispatched by method name
        // on the ServiceManager object.
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, callbackName, message != null ? message : "");
    }

    private String toJson(Object object) {
        // Builds a new Gson on every call; the output keys are the object's field names.
        return new Gson().toJson(object);
    }

	/*-----------------------Activity相关逻辑-----------------------*/


    @Override
    public void onBackPressed() {
        // Finishes the activity directly instead of running the default back handling.
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        // The platform hears about start and stop before the superclass runs its own handling.
        DraderenPlatform.getInstance().onActivityStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        DraderenPlatform.getInstance().onActivityStop();
        super.onStop();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        // Releases the platform before the activity is torn down. Later calls that expect
        // DraderenPlatform.getInstance() to be live cannot run after this.
        DraderenPlatform.release();
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities launched by SDK flows such as login or payment reach the platform
        // here, before super sees them.
        DraderenPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the platform first, so SDK flows that asked for permissions can
        // continue.
        DraderenPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Gson wrapper that makes Unity receive an object {"shopPriceFormatItems":[...]} rather than a
     * bare array. Field names become the JSON keys, so renaming any field here changes what the
     * Unity side must parse.
     */
    public class ShopPriceFormatItems {
        public ArrayList<ShopPriceFormatItemSavegame> shopPriceFormatItems;
    }

    /**
     * Price data for one product, for example code "USD", value 0.99, formatted text "$0.99" and
     * its product id.
     */
    public class ShopPriceFormatItemSavegame {
        public String ShopPriceCurrencyCode;
        public double ShopPriceValue;
        public String ShopPriceFormatter;
        public String ShopPriceProductId;
    }

    @Override
    public void getSkuDetails(final ArrayList<String> skuList) {

        // The lookup runs on a new thread, and its result is sent to Unity from that thread; when
        // the SDK returns null, Unity receives nothing.
        new Thread() {
            public void run() {
                ArrayList<JSONObject> products = DraderenPlatform.getInstance(MainActivity.this)
                        .getPaymentManager().getSkuDetails(skuList);
                if (products != null) {
                    ShopPriceFormatItems shopPriceFormatItems = new ShopPriceFormatItems();
                    shopPriceFormatItems.shopPriceFormatItems = new ArrayList<>();
                    for (JSONObject each : products) {
                        ShopPriceFormatItemSavegame shopPriceFormatItemSavegame = new ShopPriceFormatItemSavegame();
                        // If a key is missing, fields read before it keep their values, later ones
                        // keep their defaults (null or 0.0), and the item is still added to the
                        // list.
                        try {
                            shopPriceFormatItemSavegame.ShopPriceCurrencyCode = each.getString("price_currency_code");
                            // Store prices arrive in micros, so 990000 gives 990000.0 / 1000000 =
                            // 0.99; the division is floating-point because getDouble returns a
                            // double.
                            shopPriceFormatItemSavegame.ShopPriceValue = each.getDouble("price_amount_micros") / 1000000;
                            shopPriceFormatItemSavegame.ShopPriceFormatter = each.getString("price");
                            shopPriceFormatItemSavegame.ShopPriceProductId = each.getString("productId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        shopPriceFormatItems.shopPriceFormatItems.add(shopPriceFormatItemSavegame);
                    }

                    Gson gson = new Gson();
                    // All products reach Unity in one message, whose method name is
                    // OnStorePriceFormatSuccess.
                    sendCallback(GOOGLESTORE_PRICE_FOR_PRODUCTID, gson.toJson(shopPriceFormatItems));
                }
            }
        }.start();
    }

    /**
     * SDK singleton assigned in init and used by most bridge methods; it is null until onCreate
     * has run.
     */
    private DraderenSDKInterface movgaSDKInterface;


    @Override
    public void getDeviceADID() {
        // The advertising-ID lookup blocks and cannot run on the main thread, so it runs on a new
        // thread; Unity receives an empty string when the ID is unavailable.
        new Thread() {
            public void run() {
                UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, CALLBACK_DIVICE_ADID_SUCESS,
                        movgaSDKInterface.getDeviceADID());
            }
        }.start();

    }


    @Override
    public void getDeviceOS() {
        // Answered synchronously on the calling thread with the Android release string.
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, CALLBACK_DIVICE_ANDROIDOS_SUCESS,
                movgaSDKInterface.getDeviceOS());
    }

}
