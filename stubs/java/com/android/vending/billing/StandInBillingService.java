// Stand-in for the Google Play billing service (in-app billing v3) that the code binds with the
// action com.android.vending.billing.InAppBillingService.BIND. Prices come from a small product
// table; getBuyIntent gives a PendingIntent for the purchase screen (StandInPurchaseActivity), which
// answers UNPAID (the user did not pay) unless a test sets paid. A paid purchase stays owned until
// consumed. Purchase data is signed (SHA1withRSA) with a key pair made for the process.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class StandInBillingService extends IInAppBillingService.Stub {
    /** Whether the user pays on the purchase screen. Only tests set it. */
    public static volatile boolean paid = false;

    private static final int RESULT_OK = 0, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    private static final Map<String, Long> PRICE_MICROS = new LinkedHashMap<String, Long>();
    static {
        long[] micros = {990000L, 1990000L, 2990000L, 4990000L, 9990000L, 14990000L, 19990000L,
                29990000L, 49990000L, 99990000L};
        for (int i = 0; i < micros.length; i++) {
            PRICE_MICROS.put(String.format(Locale.US, "idleexpress_gold_%02d", i + 1), micros[i]);
        }
    }
    /** Owned (unconsumed) purchases: {packageName, sku, purchaseData, signature, purchaseToken}. */
    private static final List<String[]> owned = new ArrayList<String[]>();
    private static KeyPair keyPair;
    private static int requestCode;

    private final Context context;

    public StandInBillingService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Back to unpaid with nothing owned. */
    public static synchronized void reset() {
        paid = false;
        owned.clear();
    }

    /**
     * Only type "inapp" is served here, and any other type gets DEVELOPER_ERROR, whereas the Play
     * service also serves subscriptions of type "subs".
     */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids == null || !"inapp".equals(type)) {
            result.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return result;
        }
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String id : ids) {
                Long micros = PRICE_MICROS.get(id);
                if (micros != null) {
                    details.add(new JSONObject().put("productId", id).put("type", type)
                            .put("price", String.format(Locale.US, "$%.2f", micros / 1e6))
                            .put("price_amount_micros", micros.longValue())
                            .put("price_currency_code", "USD").put("title", id).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!PRICE_MICROS.containsKey(sku) || !"inapp".equals(type)) {
            result.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return result;
        }
        synchronized (StandInBillingService.class) {
            for (String[] purchase : owned) {
                if (purchase[0].equals(packageName) && purchase[1].equals(sku)) {
                    result.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                    return result;
                }
            }
            requestCode++;
        }
        Intent intent = new Intent(context, StandInPurchaseActivity.class).putExtra("packageName", packageName)
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * continuationToken is ignored, and every owned purchase comes back in one bundle with no
     * INAPP_CONTINUATION_TOKEN, whereas the Play service pages long lists with that token.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(),
                signatures = new ArrayList<String>();
        synchronized (StandInBillingService.class) {
            for (String[] purchase : owned) {
                if (purchase[0].equals(packageName) && "inapp".equals(type)) {
                    skus.add(purchase[1]);
                    data.add(purchase[2]);
                    signatures.add(purchase[3]);
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (StandInBillingService.class) {
            for (Iterator<String[]> it = owned.iterator(); it.hasNext(); ) {
                String[] purchase = it.next();
                if (purchase[0].equals(packageName) && purchase[4].equals(purchaseToken)) {
                    it.remove();
                    return RESULT_OK;
                }
            }
        }
        return ITEM_NOT_OWNED;
    }

    /** The user pays for sku: records the owned purchase, returns {purchaseData, signature}. */
    static String[] purchase(String packageName, String sku, String developerPayload) {
        String token = UUID.randomUUID().toString();
        String data;
        try {
            data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            // The key is made in this process, so signatures verify only against keyPair's public
            // key, whereas Play signs purchase data with the app's key from the Play Console.
            signer.initSign(keyPair().getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.getEncoder().encodeToString(signer.sign());
            synchronized (StandInBillingService.class) {
                owned.add(new String[]{packageName, sku, data, signature, token});
            }
            return new String[]{data, signature};
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized KeyPair keyPair() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }
}
