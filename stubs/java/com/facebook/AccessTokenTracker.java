// Stand-in for the Facebook SDK's com.facebook.AccessTokenTracker (the code only stops it).
package com.facebook;

public abstract class AccessTokenTracker {
    public void stopTracking() {
    }
}
