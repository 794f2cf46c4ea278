/*
 * Runs a Request through a fixed sequence of hooks around the transport-specific _connect: client
 * start, request start, transfer, request stop, client stop. By default this happens on a new
 * thread watched by a second thread that interrupts it if it is still alive after the timeout;
 * with async off, the whole sequence runs on the caller's thread and blocks it.
 */
package com.draderen.network;

import android.util.Log;

import com.draderen.test.LogUtil;
import com.draderen.utils.Debug;

public abstract class NetworkClient {
    /**
     * Timeout in milliseconds, 20 000; the watchdog waits one second longer, 21 000 ms.
     */
    protected static final int REQUEST_TIMEDOUT = 1000 * 20;
    private static final String TAG = "NetworkClient";
    protected boolean async = true;
    protected LogUtil logUtil;

    protected NetworkClient() {
    }

    public void connect(final Request request) {
        Log.e(TAG, "NetworkClient  connect");
        logUtil = new LogUtil();
        logUtil.inputText("NetworkClient--NetworkClient  connect---" + async);
        if (async) {
            final Thread connectThread = new Thread() {
                @Override
                public void run() {
                    logUtil.inputText("NetworkClient--onConnectStart---" + async);
                    onConnectStart(request);
                    request.onConnectStart();
                    _connect(request);
                    logUtil.inputText("NetworkClient--_connect---" + async);
                    request.onConnectStop();
                    onConnectStop(request);
                }
            };

            final Thread daemonThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // After the wait the connect thread is interrupted only if it is still
                        // running; interrupt sets its flag and ends _connect early only where the
                        // transport's blocking calls honour interruption.
                        Thread.sleep(REQUEST_TIMEDOUT + 1000);
                    } catch (InterruptedException e) {
                        Debug.w(TAG, "Network Daemon Thread has been interrupted.");
                        logUtil.inputText("NetworkClient--Network Daemon Thread has been interrupted-" + async);
                    }
                    if (connectThread.isAlive()) {
                        Debug.i(TAG, "Connect Thread run 10s , try interrupt it.");
                        connectThread.interrupt();
                        logUtil.inputText("NetworkClient--Connect Thread run 10s , try interrupt it-" + async);
                    }
                }
            };

            // The watchdog is started first so its timer covers the whole run of the connect
            // thread.
            daemonThread.start();
            connectThread.start();
        } else {
            // Synchronous path with no watchdog, so a transfer that hangs holds the calling
            // thread.
            logUtil.inputText("NetworkClient--onConnectStart---" + async);
            onConnectStart(request);
            request.onConnectStart();
            logUtil.inputText("NetworkClient--_connect---" + async);
            _connect(request);
            logUtil.inputText("NetworkClient--onConnectStop---" + async);
            request.onConnectStop();
            onConnectStop(request);
        }
    }

    protected abstract void _connect(Request request);

    public boolean isAsync() {
        return async;
    }

    /**
     * the default value is true
     */
    public void setAsync(boolean async) {
        this.async = async;
    }

    protected abstract void onConnectStart(Request request);

    protected abstract void onConnectStop(Request request);

    public abstract boolean isNetworkAvailable();
}
