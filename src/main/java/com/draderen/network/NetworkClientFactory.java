/*
 * Returns a new NetworkClient on each call, choosing between two implementation classes.
 */
package com.draderen.network;

public class NetworkClientFactory {
    public static NetworkClient newUrlConnectionClient() {
        return new NetworkClientURLConnectionImpl();
    }
    public static NetworkClient newOkHttp() {
        return new NetworkClientOkHttp();
    }

}
