package com.draderen.engine.pingback;

/**
 * A pingback waiting in a PingBackEventCache.
 */
public class PingBackEvent {

}
