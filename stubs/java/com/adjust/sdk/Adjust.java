// Stand-in for the Adjust SDK's com.adjust.sdk.Adjust (4.x): records the tracked events, for tests to
// read.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static final List<AdjustEvent> events = new ArrayList<AdjustEvent>();

    public static void onCreate(AdjustConfig adjustConfig) {
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<AdjustEvent>(events);
    }
}
