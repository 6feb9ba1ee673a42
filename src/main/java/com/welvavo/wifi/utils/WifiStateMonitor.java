/*
 * Watches Wi-Fi networks through a ConnectivityManager callback registered in the constructor and
 * forwards each gain or loss to one StateListener on the main thread. The callback stays
 * registered, and keeps the listener reachable, until release() is called, so each instance needs
 * exactly one release. isConnected is a separate one-shot query that does not use the callback.
 */
package com.welvavo.wifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports Wi-Fi networks coming and going, always on the main thread, until release().
 */
public class WifiStateMonitor {

    public interface StateListener {
        void onStateChanged(boolean connected);
    }

    private final ConnectivityManager connectivityManager;
    private final ConnectivityManager.NetworkCallback networkCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WifiStateMonitor(Context context, final StateListener listener) {
        // The application context keeps the system service from holding on to the calling
        // Activity.
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                report(true);
            }

            @Override
            public void onLost(Network network) {
                report(false);
            }

            private void report(final boolean connected) {
                // Callbacks arrive on a ConnectivityManager thread; posting to the main looper
                // lets the listener touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStateChanged(connected);
                    }
                });
            }
        };
        // Only networks with the Wi-Fi transport match, so mobile data changes are not reported.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    public boolean isConnected(Context context) {
        // Asks about the active network of any transport, through the context passed in rather
        // than the stored manager.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void release() {
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }
}
