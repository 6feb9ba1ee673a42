/*
 * Makes one HTTP request per startTest call on a new thread and maps the outcome to exactly one
 * listener call. Only reachability of the connection-check address is judged; no transfer rate is
 * measured.
 */
package com.welvavo.wifi.utils;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Checks that the network reaches the connection-check address. The listener is called on the
 * worker thread, once per test.
 */
public class SpeedTester {

    public interface Listener {
        void onSuccess();

        void onFailure();

        void onTimeout();
    }

    private static final int TIMEOUT_MS = 5000;

    private final Context context;

    public SpeedTester(Context context) {
        this.context = context;
    }

    public void startTest(final Listener listener) {
        new Thread() {
            @Override
            public void run() {
                int outcome; // 0 success, 1 failure, 2 timeout
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(AppConfig.connectCheckUrl).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setUseCaches(false);
                    int code = conn.getResponseCode();
                    // Any 2xx or 3xx status counts as reachable, for example 204 or 302; 4xx and
                    // 5xx count as failures.
                    outcome = code >= 200 && code < 400 ? 0 : 1;
                } catch (SocketTimeoutException e) {
                    // Connect or read timeouts of 5 s are caught here, before the general catch,
                    // so they report onTimeout rather than onFailure.
                    outcome = 2;
                } catch (Exception e) {
                    outcome = 1;
                } finally {
                    // conn stays null if the URL is malformed or opening throws, hence the guard.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // The listener is called after finally has closed the connection; callers must
                // move to the main thread themselves before touching views.
                if (outcome == 0) {
                    listener.onSuccess();
                } else if (outcome == 2) {
                    listener.onTimeout();
                } else {
                    listener.onFailure();
                }
            }
        }.start();
    }
}
