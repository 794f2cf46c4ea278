// Stand-in for the Google Play purchase screen behind getBuyIntent's PendingIntent. It answers at
// once in onCreate: unpaid (RESULT_CANCELED, RESPONSE_CODE 1 = user cancelled) unless
// StandInBillingService.paid is set; paid gives RESULT_OK, RESPONSE_CODE 0, INAPP_PURCHASE_DATA and
// INAPP_DATA_SIGNATURE.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInPurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (!StandInBillingService.paid) {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        } else {
            String[] purchase = StandInBillingService.purchase(request.getStringExtra("packageName"),
                    request.getStringExtra("sku"), request.getStringExtra("developerPayload"));
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]));
        }
        finish();
    }
}
