/*
 * Empty marker interface that only passes NotProguard on to the handlers implementing it.
 */
package com.draderen.event.handler;

import com.draderen.utils.NotProguard;

public interface EventHandler extends NotProguard {

}
