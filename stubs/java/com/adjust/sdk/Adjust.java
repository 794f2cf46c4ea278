// Stand-in for the Adjust SDK's com.adjust.sdk.Adjust (4.x): records what it is given, for tests to
// read: the config of onCreate, the tracked events, and the resume/pause counts.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static AdjustConfig config;
    private static final List<AdjustEvent> events = new ArrayList<AdjustEvent>();
    private static int resumed;
    private static int paused;

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static synchronized void onResume() {
        resumed++;
    }

    public static synchronized void onPause() {
        paused++;
    }

    public static synchronized AdjustConfig getConfig() {
        return config;
    }

    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<AdjustEvent>(events);
    }

    public static synchronized int getResumeCount() {
        return resumed;
    }

    public static synchronized int getPauseCount() {
        return paused;
    }
}
