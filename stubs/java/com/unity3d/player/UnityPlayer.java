// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not here).
// UnitySendMessage hands each message to whoever plays the game's part (the start, a test).
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    /** Receives what the SDK sends to a Unity GameObject. */
    public interface Receiver {
        void onMessage(String gameObject, String method, String message);
    }

    private static volatile Receiver receiver;

    public static void setReceiver(Receiver r) {
        receiver = r;
    }

    /** May be called from any thread, as Unity allows. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Receiver r = receiver;
        if (r == null) {
            Log.w("UnityPlayer", "No receiver for " + gameObject + "." + method + "(" + message + ")");
            return;
        }
        r.onMessage(gameObject, method, message);
    }
}
