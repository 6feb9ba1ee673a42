/*
 * Reads the active network once per setListener call and answers through exactly one listener
 * method; the listener is not kept and later changes are not watched. For Wi-Fi, the name and
 * BSSID come from the shared WifiHelper.
 */
package com.welvavo.wifi.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener at once what the current network is: Wi-Fi (with its name and BSSID),
 * another connected network, or none.
 */
public class NetworkChecker {

    public interface NetworkListener {
        void onConnected();

        void onNetworkError();

        void onNetworkChanged(String ssid, String bssid);
    }

    private final Activity activity;

    public NetworkChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * The check runs synchronously on the calling thread; calling again simply checks again.
     */
    public void setListener(NetworkListener listener) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            listener.onNetworkError();
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            // Wi-Fi is reported through onNetworkChanged, so onConnected only fires for other
            // connected transports such as mobile data.
            WifiHelper wifiHelper = WifiHelper.getInstance(activity);
            listener.onNetworkChanged(wifiHelper.getSsidUnquoted(),
                    wifiHelper.getWifiManager().getConnectionInfo().getBSSID());
        } else {
            listener.onConnected();
        }
    }
}
