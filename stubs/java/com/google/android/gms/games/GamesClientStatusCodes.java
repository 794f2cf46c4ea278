// Stand-in for Google Play services' com.google.android.gms.games.GamesClientStatusCodes.
package com.google.android.gms.games;

public final class GamesClientStatusCodes {
    public static String getStatusCodeString(int statusCode) {
        return "status code " + statusCode;
    }
}
