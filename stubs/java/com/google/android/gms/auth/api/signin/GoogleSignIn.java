// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn. The
// device's Google account is the one set with setAccount (by the start or a test); none set means
// the sign-in screen is cancelled. The account signed in to this app is kept for the process.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
    private static GoogleSignInAccount deviceAccount;
    private static GoogleSignInAccount lastSignedIn;

    /** A null id removes the account; changing the account ends the app's sign-in. */
    public static synchronized void setAccount(String id, String name, String email, String token) {
        if (id == null || lastSignedIn != null && !id.equals(lastSignedIn.getId())) {
            lastSignedIn = null;
        }
        deviceAccount = id == null ? null : new GoogleSignInAccount(id, name, email, token);
    }

    static synchronized GoogleSignInAccount getDeviceAccount() {
        return deviceAccount;
    }

    static synchronized void setLastSignedInAccount(GoogleSignInAccount account) {
        lastSignedIn = account;
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
