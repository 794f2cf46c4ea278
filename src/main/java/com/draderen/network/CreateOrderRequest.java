/*
 * Creates a payment order on the pay service. The constructor copies product, price, server and
 * game-user fields from the PaymentRequest into parameters, adds optional extras, the payment type
 * and the current session's user id and login token, then installs a handler that extracts the
 * order id on code 0. Any non-zero code, or a code-0 reply lacking the order id, ends in
 * onCreateOrderFailed with the shared error text.
 */
package com.draderen.network;

import com.draderen.engine.controller.DraderenController;
import com.draderen.entity.User;
import com.draderen.manager.PaymentManager;
import com.draderen.utils.Debug;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreateOrderRequest extends DraderenRequest {
    protected String paymentType;
    protected PaymentManager.PaymentRequest paymentRequest;

    public CreateOrderRequest(String paymentType, PaymentManager.PaymentRequest paymentRequest) {
        this.paymentType = paymentType;
        this.paymentRequest = paymentRequest;

        this.setRequestAddress(NetworkUtil.getHostAddress("pay") + "/api/pay/create_order");

        addParam("product_id", paymentRequest.getProductId());
        addParam("product_name", paymentRequest.getProductName());
        addParam("product_description", paymentRequest.getProductDescription());
        addParam("currency", paymentRequest.getCurrency());
        // Amounts are sent as text with exactly two decimals, so 9.9f becomes "9.90".
        addParam("amount", formatFloat(paymentRequest.getAmount()));
        addParam("game_coin_amount", formatFloat(paymentRequest.getGameCoinAmount()));
        addParam("count", paymentRequest.getCount() + "");
        addParam("server_id", paymentRequest.getServerId());
        addParam("game_user_id", paymentRequest.getGameUserId());
        addParam("game_user_name", paymentRequest.getGameUsername());
        try {
            // Reads the private extraMap field of PaymentRequest by reflection; a missing field, a
            // map that is not a HashMap or any other exception is logged and extra_data is left
            // out. A null map is skipped as well.
            Field extraMapField = PaymentManager.PaymentRequest.class.getDeclaredField("extraMap");
            extraMapField.setAccessible(true);
            HashMap<String,Object> map = (HashMap)extraMapField.get(paymentRequest);
            if (map != null){
                addParam("extra_data", new JSONObject(map).toString());
            }
        } catch (Exception e){
            Debug.w("CreateOrderRequest", "Cannot get extraMap field.");
            Debug.w(e);
        }
        if (paymentRequest.getGameExtra() != null){
            addParam("game_extra", paymentRequest.getGameExtra());
        }
        addParam("payment_type", paymentType);

        User user = DraderenController.getInstance().getUserSession().getActiveUser();
        // With no active user the literal "-1" is sent as the user id.
        addParam("user_id", user == null ? "-1" : user.getUserId());
        addParam("login_token", DraderenController.getInstance().getUserSession().getLoginToken());
        setResponse(new Response() {
            @Override
            public void onResponse(final Result result) {
                if (result.getCode() == 0) {
                    JSONObject json = result.getData();
                    try {
                        String orderId = json.getString("movga_order_id");
                        // extra_data is optional in the reply; optJSONObject yields null when it
                        // is absent or not an object.
                        JSONObject extraData = json.optJSONObject("extra_data");
                        onCreateOrderSuccess(orderId, extraData);
                    } catch (JSONException e) {
                        Debug.w(e);
                        onCreateOrderFailed(result.getCode(),
                                NetworkUtil.getCommonErrorMessage(result.getCode()));
                    }
                } else {
                    onCreateOrderFailed(result.getCode(),
                            NetworkUtil.getCommonErrorMessage(result.getCode()));
                }
            }
        });
    }

    private String formatFloat(float f){
        // Locale.US fixes the decimal separator to a dot, which a device locale such as German
        // would otherwise turn into a comma; 1234.567f formats as "1234.57".
        return String.format(Locale.US,"%.2f",f);
    }

    protected abstract void onCreateOrderSuccess(String orderId, JSONObject extraData);

    protected abstract void onCreateOrderFailed(int errCode, String errMsg);
}
