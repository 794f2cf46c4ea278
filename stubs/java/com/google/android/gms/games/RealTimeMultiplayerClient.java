// Stand-in for Google Play services' com.google.android.gms.games.RealTimeMultiplayerClient (a field type only).
package com.google.android.gms.games;

public class RealTimeMultiplayerClient {
}
