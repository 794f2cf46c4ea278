/*
 * Marker interface shared by every event type; it declares no methods.
 */
package com.draderen.event;

import com.draderen.utils.NotProguard;

public interface Event extends NotProguard {

}
