/*
 * Empty subtype of EventHandler; every handler class in these files implements it rather than
 * EventHandler directly.
 */
package com.draderen.event.handler;

public interface OnceEventHandler extends EventHandler {

}
