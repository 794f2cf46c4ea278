// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: keeps the settings it is given.
package com.facebook;

import android.content.Context;

import java.util.EnumSet;

public final class FacebookSdk {
    private static String applicationId;
    private static Context applicationContext;
    private static boolean debugEnabled;
    private static final EnumSet<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
