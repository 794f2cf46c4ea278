/*
 * Handles in-app payments through the Play in-app billing service, API version 3. The constructor
 * binds to the service, and once it connects the manager marks itself available and looks for
 * owned, unconsumed purchases on a worker thread. A payment moves through these steps in order:
 * doPay asks the server to create an order, then requestGooglePay opens the Play buy screen with
 * the order id as developer payload. The result comes back as an ActivityResultEvent and reaches
 * notifyActivityResult, which parses the purchase and calls verifyPurchase. verifyPurchase sends
 * the receipt and signature to the server, reports success and consumes the token, or schedules
 * another attempt after 5000 ms. The fields billingService, available, purchaseInProgress and
 * purchaseInfoJson are shared across these callbacks and threads, and a platform release event
 * clears them.
 */
package com.draderen.engine.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.manager.AbstractPaymentManager;
import com.draderen.event.Handle;
import com.draderen.event.PlatformReleaseEvent;
import com.draderen.event.exevent.ActivityResultEvent;
import com.draderen.event.handler.EventHandler;
import com.draderen.manager.PaymentManager;
import com.draderen.manager.TrackManager;
import com.draderen.network.CreateOrderRequest;
import com.draderen.network.UpdateOrderRequest;
import com.draderen.test.LogUtil;
import com.draderen.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies doPay and getSkuDetails for the abstract payment manager; the notify methods it calls
 * to report success, failure and cancellation are inherited from that base class.
 */
public class GooglePaymentManagerImpl extends AbstractPaymentManager {

    /** billing api version */
    private static final int API_VERSION = 3;
    /** product type of inapp purchases*/
    private static final String ITEM_TYPE_INAPP = "inapp";
    /** key of response code */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    /** key of inapp purchases data */
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    /** key of inapp data signature */
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /** key of unconsumed list */
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    /** key of unconsumed list */
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    /** key of unconsumed list */
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /** result code of user canceled */
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    /** result code of ok */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    /** api platform name */
    protected static final String GOOGLE_PLATFORM_NAME = "google";

    /** purchase result code */
    private static final int PURCHASE_RESULT_CODE = 777;
    /** UpdateOrder retry count */
    private static final int UPDATEORDER_RETRY_COUNT = 5;

    /** billing service object*/
    private IInAppBillingService billingService;
    /** billing service connection*/
    private ServiceConnection serviceConnection;

    /** Android Context */
    private Context applicationContext;
    /** bound on Google play service */
    private boolean available;
    /**
     * Holds the game_extra string from the most recent successful UpdateOrder response; org.json
     * optString returns an empty string rather than null for a missing key, so the null check
     * where it is passed on is only a fallback.
     */
    private String gameExtra;
    /** if a purchase in progress
     *
     * If this value is true , it indicated that a ordre of payment is waiting for user to
     * input his password.
     *
     */
    private boolean purchaseInProgress;
    /**
     * Created first in init and written to on nearly every path, so it must exist before any other
     * method runs.
     */
    private LogUtil logUtil;
    /** purchase data of the last finished purchase flow */
    JSONObject purchaseInfoJson = null;


    /**
     * Binding and event registration happen here, so each instance opens its own service
     * connection and registers its own event handler.
     */
    public GooglePaymentManagerImpl() {
        super();
        init();
    }

    @Override
    public ArrayList<JSONObject> getSkuDetails(ArrayList<String> productIdtList){

        // The list must be non-null, and once the service is bound it must also be non-empty,
        // because the logging below reads its first element.
        Log.e("parser google pay ","getSkuDetails"+productIdtList.size());

        Bundle querySkus = new Bundle();
        // ITEM_ID_LIST is the bundle key from which the billing service reads the product ids to
        // look up.
        querySkus.putStringArrayList("ITEM_ID_LIST", productIdtList);

        ArrayList<JSONObject> skudetailList=new ArrayList<>();


        try {
            // The call blocks on the binder and returns null in four cases: the service is
            // unbound, a RemoteException occurs, DETAILS_LIST is absent, or any one entry fails to
            // parse. An empty list comes back only when DETAILS_LIST is present but empty.
            if(billingService!=null){
                Log.e("parser google pay ","billingService getSkuDetails" + productIdtList.get(0));
                Bundle skuDetails = billingService.getSkuDetails(API_VERSION, DraderenController.getInstance().getContext().getPackageName(), ITEM_TYPE_INAPP, querySkus);
                Log.e("parser google pay ","billingService getSkuDetails   dd");
                ArrayList<String>responseList=skuDetails.getStringArrayList("DETAILS_LIST");
                if(responseList!=null){
                    for (int i=0;i<responseList.size();i++){
                        String thisResponse = responseList.get(i);
                        try {
                            JSONObject object = new JSONObject(thisResponse);
                            skudetailList.add(object);
                            Log.e("parser google pay ",object.toString());
                        } catch (JSONException e) {
                            Log.e("parser google pay ",e.getMessage());
                            // One malformed entry throws away the whole result, including entries
                            // that already parsed.
                            return null;
                        }
                    }
                }else {
                    return null;
                }
                }else {
                return null;
            }
        } catch (RemoteException e) {
            return null;
        }
        return skudetailList;
    }


    /**
     * Call payment Link
     */
    @Override
    protected void doPay(final PaymentManager.PaymentRequest request) {
        // Starts a background scan for unconsumed purchases and then asks the server for an order;
        // the Play purchase flow starts only after the server returns an order id.
        logUtil.inputText("doPay available" + available);
        Log.e("main", "PaymentRequest doPay!!");

        Log.e("","doPay ==== >>>");
        if (available) {
            // The scan runs on its own thread, so it runs alongside the order request rather than
            // finishing before it.
            checkUnconsumePurchases();

            final CreateOrderRequest createOrderTask = new CreateOrderRequest(GOOGLE_PLATFORM_NAME, request) {

                @Override
                protected void onCreateOrderSuccess(final String orderId, JSONObject response) {

                    // Posting to the main looper makes requestGooglePay run on the UI thread,
                    // where the activity launch happens, whatever thread this callback arrives on.
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("","onCreateOrderSuccess ==== >>>");
                                    logUtil.inputText("doPay onCreateOrderSuccess");
                                    requestGooglePay(request, orderId);
                                }
                            });


                    // The CREATE_ORDER event is sent right after posting, so it may be recorded
                    // before the purchase screen has appeared.
                    DraderenController.getInstance().getTrackManager()
                            .trackEvent(new TrackManager.TrackEvent("CREATE_ORDER")
                                    .setExtraParams("orderId", orderId)
                                    .setExtraParams("amount", "" + request.getAmount())
                                    .setExtraParams("productId", request.getProductId())
                                    .setExtraParams("currency", request.getCurrency())
                                    .setExtraParams("gameCoinAmount", "" + request.getGameCoinAmount())
                                    .setExtraParams("paymentType", GOOGLE_PLATFORM_NAME));
                }

                @Override
                protected void onCreateOrderFailed(int errorCode, String errorMessage) {
                    // Error code -16 goes to the user-token notification; every other code is
                    // reported as a plain payment failure.
                    if (errorCode != -16) {
                        notifyPayFailed();
                    } else {
                        notifyUserTokenUnavailable();
                    }
                }
            };
            createOrderTask.connect();

        } else {
            // available stays false until onServiceConnected runs, so a payment requested before
            // binding completes also ends up here.
            DraderenController.getInstance().showToast("Device not support Google play.");
            logUtil.inputText("Device not support Google play.");
            notifyPayFailed();
        }

    }

    public void init() {
        logUtil = new LogUtil();
        // The application context is kept rather than an activity, because the service binding
        // outlives any single activity; activities are obtained separately through
        // getActivityContext when the buy screen is launched.
        applicationContext = DraderenController.getInstance().getContext().getApplicationContext();

        try {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the reference makes getSkuDetails and the unconsumed scan return
                    // early; available is not reset here.
                    billingService = null;
                    logUtil.inputText("serviceConnection---onServiceDisconnected");
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    logUtil.inputText("serviceConnection---onServiceConnected");
                    // asInterface wraps the raw binder in the AIDL proxy that the other methods
                    // use for their billing calls.
                    billingService = IInAppBillingService.Stub.asInterface(service);

                    // available is set only here, after the proxy exists, and the scan starts
                    // right away to pick up purchases the account still owns but has not consumed.
                    available = true;
                    checkUnconsumePurchases();
                }
            };
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Setting the package makes the bind intent explicit and aimed at the Play Store app;
            // Android rejects bindService calls made with implicit intents on its newer versions.
            intent.setPackage("com.android.vending");
            applicationContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        } catch (Exception ex) {
            // If an exception lands here, available stays false, and every later doPay then
            // reports failure.
            Debug.w("Init GooglePlay throws Exception : ");
            Debug.w(ex);
            logUtil.inputText("Init GooglePlay throws Exception :");
        }

        EventHandler inputHandler = new EventHandler() {

            //************************************************************
            // Activity Result events
            //************************************************************

            @Handle(ActivityResultEvent.class)
            private void onActivityResult(ActivityResultEvent event) {
                // Every activity result is forwarded; notifyActivityResult ignores request codes
                // other than PURCHASE_RESULT_CODE, but it still clears purchaseInProgress for
                // them.
                notifyActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
            }

            @Handle(PlatformReleaseEvent.class)
            private void onPlatformRelease(PlatformReleaseEvent event) {
                // After this runs applicationContext is null, so the unconsumed scan skips its
                // work from then on.
                applicationContext.unbindService(serviceConnection);

                billingService = null;
                serviceConnection = null;
                available = false;
                purchaseInProgress = false;
                applicationContext = null;
                logUtil.inputText("onPlatformRelease    :");
            }

        };
        // The handler only receives events after it is registered here, so activity results that
        // arrive before construction finishes are not seen.
        DraderenController.getInstance().getEventManager().registerEventHandler(inputHandler);
    }


    /**
     * verify purchase, call UpdateOrder and notify gameService
     * @param purchaseInfo purchase data
     * @param signature  play service signature
     * @param silent set if show progress dialog
     * @param retry retry times
     */
    private void verifyPurchase(final String purchaseInfo, final String signature, final boolean silent, final int retry) {
        // The purchase is keyed on the server side by developerPayload, which carries the order id
        // passed to getBuyIntent. Success reports payment and consumes the token. Failure either
        // consumes the token or retries silently after 5000 ms with the retry count raised by one.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(purchaseInfo);
        } catch (JSONException e) {
            Debug.w("GooglePayManager", "verifyPurchase : failed to parse purchaseData json");
            Debug.w(e);
            // Data that cannot be parsed is dropped without a notification or a consume, so the
            // purchase stays owned and the next scan finds it again.
            return;
        }

        Debug.i("GooglePayManager", "verifyPurchase : purchaseJson=" + jsonObj
                + " \r\nsignature=" + signature);

        // developerPayload is the orderId that requestGooglePay passed to getBuyIntent, which
        // links this Play purchase to the server order.
        final String orderId = jsonObj.optString("developerPayload");
        final String token = jsonObj.optString("purchaseToken");
        // Computed once, so the retry closure and the GET switch below use the same value; for
        // example, retry 0 gives nextRetry 1.
        final int nextRetry = retry + 1;

        Map<String, String> parameters = new HashMap<String, String>();

        // The raw purchase text and its signature are sent unchanged, because the signature covers
        // that exact text.
        parameters.put("platform_reciept", purchaseInfo);
        parameters.put("platform_signature", signature);
        logUtil.inputText("verifyPurchase---- UpdateOrderRequest---start");

        UpdateOrderRequest updateOrderTask =
                new UpdateOrderRequest(orderId, API_VERSION, parameters) {

                    @Override
                    protected void onUpdateOrderSuccess(JSONObject response) {
                        logUtil.inputText("verifyPurchase--UpdateOrderRequest-- onUpdateOrder----------Success----------------------- orderId : " + orderId);
                        Debug.i("onUpdateOrderSuccess", "orderId : " + orderId);
                        Debug.i("onUpdateOrderSuccess", "Consume this purchase." + response);

                        // The try block keeps an exception thrown while notifying from skipping
                        // consumePurchase below.
                        try {
                            gameExtra = response.optString("game_extra");

                            // These ids are read from the shared purchaseInfoJson field that
                            // notifyActivityResult sets, not from the purchaseInfo argument, so
                            // they describe the last finished purchase flow.
                            String orderID = purchaseInfoJson
                                    .optString("developerPayload");
                            String productID = purchaseInfoJson
                                    .optString("productId");

                            notifyPaySuccess(orderID, productID,
                                    gameExtra == null ? "" : gameExtra);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Consuming the token lets the product be bought again and drops it from
                        // later getPurchases scans.
                        consumePurchase(token);

                        if (response != null) {
                            DraderenController.getInstance().getTrackManager()
                                    .trackEvent(new TrackManager.TrackEvent("VERIFIED_ORDER")
                                            .setExtraParams("orderId", orderId)
                                            .setExtraParams("data", response.toString()));
                        }
                    }

                    @Override
                    protected void onUpdateOrderFailed(int errorCode, String errorMessage) {
                        Debug.i("onUpdateOrderFailed", "orderId : " + orderId);
                        // Codes at or below zero, except -10, consume the purchase without
                        // reporting success; -10 and any positive code schedule another attempt.
                        // For example, errorCode 500 retries and errorCode -3 consumes.
                        if (errorCode <= 0 && errorCode != -10) {
                            Debug.i("GooglePayManager", "Sign error , Consume this purchase.");
                            consumePurchase(token);
                        } else {
                            Debug.i("GooglePayManager", "Server or network error , Try to update it one minute later.");
                            // The retry count only changes the request method; it does not stop
                            // retries, and each retry runs silently on the main thread after 5000
                            // ms.
                            DraderenController.getInstance().post2MainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    verifyPurchase(purchaseInfo, signature, true, nextRetry);
                                }
                            }, 5000L);
                        }
                    }
                };

        // Switch to GET after too many retries
        if (nextRetry > UPDATEORDER_RETRY_COUNT) {
            // With UPDATEORDER_RETRY_COUNT at 5, the calls with nextRetry 1 to 5 use the default
            // method, and the sixth call onward, where retry is 5 and nextRetry is 6, uses GET.
            updateOrderTask.setRequestMethod("GET");
        }
        // Only the direct call from notifyActivityResult passes silent as false and shows a
        // dialog; scans and retries run without one.
        updateOrderTask.enableProgressDialog(!silent);
        updateOrderTask.connect();
    }


    /**
     * consume this purchase
     * @param purchaseToken
     */
    private void consumePurchase(String purchaseToken) {
        try {
            // Needs a bound billingService. A RemoteException is only logged, which leaves the
            // purchase owned, so a later scan verifies it again.
            billingService.consumePurchase(API_VERSION,
                    applicationContext.getPackageName(),
                    purchaseToken);
        } catch (RemoteException e) {
            Debug.w("GooglePayManager", "consume this purchase throw exception , " + "purchaseToken = " + purchaseToken);
            Debug.w(e);
        }
    }

    //******************************************************************************************
    // Unfinished Purchase(Unconsumed Purchase) verification
    //******************************************************************************************
    /** Check unfinished and call UpdateOrderRequest */
    private void __checkUnconsumePurchases() {
        // Makes blocking binder calls and runs only on the worker thread that
        // checkUnconsumePurchases starts. Each owned, unconsumed in-app purchase is handed to
        // verifyPurchase in silent mode with retry 0.
        logUtil.inputText("GooglePlayManager__checkUnconsumePurchases--------------------------");
        Debug.i("GooglePlayManager", "__checkUnconsumePurchases");

        try {
            String pkgName = null;
            logUtil.inputText("GooglePlayManager__checkUnconsumePurchases  " + (billingService != null && applicationContext != null));
            if (billingService != null && applicationContext != null) {
                pkgName = applicationContext.getPackageName();
                // A null continuation token fetches only the first page of owned items.
                Bundle ownedItems = billingService.getPurchases(API_VERSION, pkgName, ITEM_TYPE_INAPP, null);
                Debug.i("GooglePlayManager", "checkUnconsumePurchases ownedItems = " + ownedItems.toString());
                Debug.i("GooglePlayManager", "checkUnconsumePurchases ownedItems.get(RESPONSE_CODE) = " + ownedItems.get(RESPONSE_CODE));

                if (ownedItems == null || ownedItems.get(RESPONSE_CODE) == null) {
                    return;
                } else {
                    // The code is read as a Number, so both Integer and Long values are accepted;
                    // any value other than 0 ends the scan.
                    int response = ((Number) ownedItems.get(RESPONSE_CODE)).intValue();
                    Debug.i("GooglePlayManager", "checkUnconsumePurchases response = " + response);
                    if (response != 0) {
                        return;
                    } else {
                        Debug.i("GooglePlayManager", "checkUnconsumePurchases RESPONSE_INAPP_ITEM_LIST = " + ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST));
                        Debug.i("GooglePlayManager", "checkUnconsumePurchases RESPONSE_INAPP_PURCHASE_DATA_LIST = " + ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST));
                        Debug.i("GooglePlayManager", "checkUnconsumePurchases RESPONSE_INAPP_SIGNATURE_LIST = " + ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST));
                        // All three lists must be present. The data and signature lists are read
                        // with the same index, so their lengths and order are assumed to match.
                        if (ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                                && ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                                && ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);

                            Debug.i("GooglePlayManager", "purchaseDataList size = " + purchaseDataList.size());
                            Debug.i("GooglePlayManager", "signatureList size = " + signatureList.size());
                            for (int i = 0; i < purchaseDataList.size(); ++i) {
                                String purchaseData = purchaseDataList.get(i);
                                String signature = signatureList.get(i);

                                Debug.i("GooglePlayManager", "checkUnconsumePurchases consume : " + purchaseData);
                                logUtil.inputText("GooglePlayManagercheckUnconsumePurchases consume : " + purchaseData);
                                // Each purchase starts its own UpdateOrder request, and none of
                                // them are awaited, so several can be in flight at once.
                                verifyPurchase(purchaseData, signature, true, 0);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Every failure, including a ClassCastException on the response code, is only logged,
            // and no notification is sent.
            logUtil.inputText("GooglePlayManagercheckUnconsumePurchases throws RemoteException : " + ex.getMessage());
            Debug.w("GooglePayManager", "checkUnconsumePurchases throws RemoteException : ");
            Debug.w(ex);
        }
    }

    /** checkUnconsumePurchases */
    private void checkUnconsumePurchases() {
        // Moves the blocking binder call off the caller's thread, creating a new thread for each
        // call.
        Debug.i("GooglePlayManager", "checkUnconsumePurchases");
        logUtil.inputText("GooglePlayManager checkUnconsumePurchases");
        new Thread(new Runnable() {
            @Override
            public void run() {
                __checkUnconsumePurchases();
            }
        }).start();
    }

    /**
     * request pay for google
     * @param order
     * @param orderId
     */
    public void requestGooglePay(PaymentManager.PaymentRequest order, String orderId) {
        // Runs on the main thread through the post in doPay. It refuses if a buy screen is already
        // open; otherwise it asks for a buy intent carrying orderId as the developer payload and
        // launches that intent.
        Debug.d("google pay ", "requestGooglePay-----");

        logUtil.inputText("requestGooglePay --------------------------purchaseInProgress----" + purchaseInProgress);

        // purchaseInProgress is set after a successful launch and cleared by any activity result,
        // which limits open buy screens to one at a time.
        if (purchaseInProgress) {
            Debug.i("Another Payment is in progress. Create payment failed.");
            logUtil.inputText("requestGooglePay Another Payment is in progress. Create payment failed.");
            notifyPayFailed();
            return;
        }

        logUtil.inputText("requestGooglePay " + orderId);
        Debug.i("GooglePayManager", "requestGooglePay : " + orderId);

        try {
            Bundle buyIntentBundle = billingService.getBuyIntent(API_VERSION,
                    applicationContext.getPackageName(), order.getProductId(),
                    ITEM_TYPE_INAPP, orderId);
            Object response = buyIntentBundle.get(RESPONSE_CODE);
            // The service may box the response code as an Integer or a Long; -999 is only an
            // initial value, and whichever branch matches overwrites it.
            if (response instanceof Integer || response instanceof Long) {
                long responseCode = -999;
                if( response instanceof Integer) {
                    responseCode = ((Integer) response).intValue();
                }

                if( response instanceof Long) {
                    responseCode = ((Long) response).longValue();
                }

                if (responseCode != 0) {
                    // Fail
                    Debug.w("GooglePayManager", "requestGooglePay returns error code : " + responseCode);
                    notifyPayFailed();
                    return;
                }
            } else {
                // Fail
                Debug.w("GooglePayManager", "requestGooglePay return unknown code.");
                // If the response code is null, getClass throws here, and the generic catch below
                // also reports the failure.
                Debug.w("GooglePayManager", "class : " + response.getClass().getName());
                notifyPayFailed();
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // PURCHASE_RESULT_CODE is the request code that notifyActivityResult checks for when
            // the result comes back through ActivityResultEvent.
            getActivityContext().startIntentSenderForResult(
                    pendingIntent.getIntentSender(), PURCHASE_RESULT_CODE,
                    new Intent(), 0, 0, 0);

            // The flag is set only after the launch call returns, so an exception from
            // startIntentSenderForResult leaves it false.
            purchaseInProgress = true;
        } catch (RemoteException e) {
            Debug.w("GooglePayManager", "requestGooglePay throws RemoteException : ");
            Debug.w(e);
            notifyPayFailed();
        } catch (Exception e) {
            Debug.w("GooglePayManager", "requestGooglePay throws Exception : ");
            Debug.w(e);
            notifyPayFailed();
        }

    }

    /**
     * receive google play service onActivityResult with requestCode resultCode and data
     * @param requestCode request code
     * @param resultCode  the code play service feed me
     * @param data  payment data
     */
    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every activity result, before the request code is checked.
        purchaseInProgress = false;

        if (requestCode == PURCHASE_RESULT_CODE) {
            // RESULT_OK with RESPONSE_CODE 0 starts verification. RESPONSE_CODE 1 cancels, and any
            // other billing code fails. RESULT_CANCELED cancels, and so does any other result
            // code.
            if (resultCode == Activity.RESULT_OK) {

                if (data == null) {
                    Debug.w("GooglePayManager",
                            "onActivityResult returns null Intent.");
                    notifyPayFailed();
                    return;
                }

                String signature;
                Object responeseCodeObj = data.getExtras().get(RESPONSE_CODE);
                try {
                    // The parsed purchase is stored on the instance because the success callback
                    // in verifyPurchase reads the order and product ids from it.
                    purchaseInfoJson = new JSONObject(
                            (String) data.getExtras().get(INAPP_PURCHASE_DATA));
                    signature = (String) data.getExtras().get(INAPP_DATA_SIGNATURE);

                    Debug.i("notifyActivityResult : purchaseInfoJson="
                            + purchaseInfoJson.toString());
                    Debug.i("notifyActivityResult : signature=" + signature);

                } catch (JSONException e) {
                    logUtil.inputText("notifyActivityResult parse json failed");
                    Debug.w("GooglePayManager",
                            "notifyActivityResult parse json failed.");
                    Debug.w(e);
                    notifyPayFailed();
                    return;
                }

                // Only an Integer response code is accepted here, unlike requestGooglePay, which
                // also accepts a Long.
                if (responeseCodeObj instanceof Integer) {
                    Integer response = (Integer) responeseCodeObj;
                    if (response == BILLING_RESPONSE_RESULT_OK) {

                        logUtil.inputText("notifyActivityResult BILLING_RESPONSE_RESULT_OK");

                        // The raw purchase string is passed, not the parsed object, because the
                        // signature covers that exact text; passing silent as false shows the
                        // progress dialog.
                        verifyPurchase(
                                (String) data.getExtras().get(INAPP_PURCHASE_DATA),
                                signature, false, 0);
                        String orderId = purchaseInfoJson
                                .optString("developerPayload");
                        String productId = purchaseInfoJson
                                .optString("productId");
                        // FINISH_ORDER is tracked as soon as verification starts, before the
                        // server answers.
                        DraderenController
                                .getInstance()
                                .getTrackManager()
                                .trackEvent(
                                        new TrackManager.TrackEvent(
                                                "FINISH_ORDER")
                                                .setExtraParams("orderId",
                                                        orderId)
                                                .setExtraParams("productId",
                                                        productId));


                    } else if (response == BILLING_RESPONSE_RESULT_USER_CANCELED) {

                        logUtil.inputText("notifyActivityResult BILLING_RESPONSE_RESULT_USER_CANCELED");
                        canclePay();
                    } else {
                        Debug.w("GooglePayManager",
                                "GoogleService returns " + response);

                        logUtil.inputText("notifyActivityResult GoogleService returns " + response);
                        notifyPayFailed();
                    }
                } else {
                    logUtil.inputText("notifyActivityResult returns unknown result.");
                    Debug.w("GooglePayManager",
                            "onActivityResult returns unknown result.");
                    notifyPayFailed();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                logUtil.inputText("notifyActivityResult RESULT_CANCELED");
                canclePay();
            } else {
                logUtil.inputText("notifyActivityResult onActivityResult response Code : " + resultCode);
                Debug.w("GooglePayManager",
                        "onActivityResult response Code : " + resultCode);
                // Result codes other than OK and CANCELED are reported as a cancellation, not a
                // failure.
                canclePay();
            }
        }
    }


    /**
     * cancel pay
     */
    public void canclePay() {
        // Reports the cancellation to the base class and records a CANCLE_ORDER event that carries
        // no order details.
        notifyCancelPay();
        DraderenController.getInstance().getTrackManager()
                .trackEvent(new TrackManager.TrackEvent("CANCLE_ORDER"));
    }

}
