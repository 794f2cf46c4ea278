/*
 * Event with no fields; its type alone tells handlers that an activity stopped.
 */
package com.draderen.event.exevent;

import com.draderen.event.Event;

public class ActivityStopEvent implements Event {

    public ActivityStopEvent(){

    }
}
