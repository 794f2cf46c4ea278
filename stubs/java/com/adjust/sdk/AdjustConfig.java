// Stand-in for the Adjust SDK's com.adjust.sdk.AdjustConfig: keeps the settings it is given.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final String appToken;
    private final String environment;
    private long[] appSecret;
    private LogLevel logLevel;
    private boolean sendInBackground;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        appSecret = new long[]{secretId, info1, info2, info3, info4};
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setSendInBackground(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    /** {secretId, info1, info2, info3, info4}, or null when not set. */
    public long[] getAppSecret() {
        return appSecret;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public boolean isSendInBackground() {
        return sendInBackground;
    }
}
