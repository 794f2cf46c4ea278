/*
 * Event with no fields; its type alone tells handlers that an activity started.
 */
package com.draderen.event.exevent;

import com.draderen.event.Event;

public class ActivityStartEvent implements Event {

    public ActivityStartEvent(){

    }
}
