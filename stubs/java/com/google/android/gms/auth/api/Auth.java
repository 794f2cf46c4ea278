// Stand-in for Google Play services' com.google.android.gms.auth.api.Auth: GoogleSignInApi reads
// the account from the result Intent of the sign-in screen (SignInActivity).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra("id") == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                    data.getStringExtra("displayName"), data.getStringExtra("email"), data.getStringExtra("idToken")));
        }
    };
}
