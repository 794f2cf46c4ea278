// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: takes the settings; nothing reads them back.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void setApplicationId(String id) {
    }

    public static void sdkInitialize(Context context) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
