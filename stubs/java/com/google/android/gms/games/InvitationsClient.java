// Stand-in for Google Play services' com.google.android.gms.games.InvitationsClient (a field type only).
package com.google.android.gms.games;

public class InvitationsClient {
}
