// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: keeps the events it is
// given (name in "_eventName" with the parameters), readable with getLoggedEvents().
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<Bundle> events = new ArrayList<Bundle>();

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = new Bundle(parameters);
        event.putString("_eventName", eventName);
        synchronized (AppEventsLogger.class) {
            events.add(event);
        }
    }

    public static synchronized List<Bundle> getLoggedEvents() {
        return new ArrayList<Bundle>(events);
    }
}
