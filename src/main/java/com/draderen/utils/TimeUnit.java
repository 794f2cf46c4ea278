/*
 * Durations in milliseconds, each built from the one before; DAY is 86,400,000.
 */
package com.draderen.utils;

public interface TimeUnit {

    long SECOND = 1000;
    long MINUTE = SECOND * 60;
    long HOUR  = MINUTE * 60;
    long DAY   = HOUR * 24;
}
