// Stand-in for the sign-in screen of Google Play services (the account chooser). It answers at once
// in onCreate: with the device's account (GoogleSignIn.setAccount), which becomes the app's signed-in
// account, as RESULT_OK and the account in the extras; with RESULT_CANCELED when there is none.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount device = GoogleSignIn.getDeviceAccount();
        if (device == null) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            String email = getIntent().getBooleanExtra("requestEmail", false) ? device.getEmail() : null;
            GoogleSignInAccount account = new GoogleSignInAccount(device.getId(), device.getDisplayName(),
                    email, device.getIdToken());
            GoogleSignIn.setLastSignedInAccount(account);
            setResult(RESULT_OK, new Intent().putExtra("id", account.getId())
                    .putExtra("displayName", account.getDisplayName()).putExtra("email", email)
                    .putExtra("idToken", account.getIdToken()));
        }
        finish();
    }
}
