/*
 * Lazily created singleton that gives every caller the same wrapper around WifiManager and
 * ConnectivityManager. Callers classify security types, build WifiConfiguration objects, save them
 * with addNetwork, find them again by quoted SSID and enable them with connect; consistent quoting
 * of SSIDs and keys ties these steps together. Most methods pass straight to the platform and
 * return its result.
 */
package com.welvavo.wifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance over the platform Wi-Fi and connectivity services, bound to the application context.
 * Security types: 1 WEP, 2 PSK/SAE/WPA, 3 EAP, 4 open.
 */
public class WifiHelper {

    /**
     * Read and written only inside the synchronized getInstance, under the class lock.
     */
    private static WifiHelper instance;

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;

    private WifiHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Rebinds when handed another application context than the one it holds. */
    public static synchronized WifiHelper getInstance(Context context) {
        // Keeping the application context means no Activity is held in the static field; the later
        // check compares contexts by reference.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new WifiHelper(appContext);
        }
        return instance;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean isWifiConnected() {
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** The connected network's SSID without the quotes the platform puts around it. */
    public String getSsidUnquoted() {
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // The length check guards a lone quote, which starts and ends with a quote but would give
        // substring(1, 0) and throw; "\"Home\"" becomes Home, while null or unquoted names come
        // back unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** A fresh copy of the last scan, never null (callers clear the list they get). */
    public List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        // Copying lets callers clear or sort the list without touching the platform's own list.
        return results == null ? new ArrayList<ScanResult>() : new ArrayList<>(results);
    }

    /** 2 * (rssi + 100), not below 0; may pass 100 (-45 dBm gives 110). */
    public int getSignalQuality() {
        int rssi = wifiManager.getConnectionInfo().getRssi();
        // -100 dBm or weaker gives 0 and -64 dBm gives 72; the result is never capped at 100.
        return Math.max(0, 2 * (rssi + 100));
    }

    /** "72%" when connected, "0%" when not. */
    public String getSignalPercentText() {
        if (!isWifiConnected()) {
            return "0%";
        }
        return getSignalQuality() + "%";
    }

    public void enableWifi() {
        // On newer API levels setWifiEnabled has no effect for ordinary apps and returns false.
        wifiManager.setWifiEnabled(true);
    }

    public int getSecurityType(ScanResult result) {
        // Order matters: "[WPA2-PSK-CCMP]" matches PSK before the generic WPA test, and
        // "[WPA2-EAP-CCMP]" reaches EAP only because it has no PSK. Null or empty capabilities
        // fall through to open (4).
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        if (capabilities.contains("WEP")) {
            return 1;
        } else if (capabilities.contains("PSK") || capabilities.contains("SAE")) {
            return 2;
        } else if (capabilities.contains("EAP")) {
            return 3;
        } else if (capabilities.contains("WPA")) {
            return 2;
        }
        return 4;
    }

    /** Type 4 is open, 1 WEP; any other type keeps the password as a pre-shared key. */
    public WifiConfiguration createConfiguration(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // The platform expects a text SSID wrapped in double quotes, so Home is stored as
        // "\"Home\""; findConfiguration relies on the same form.
        config.SSID = "\"" + ssid + "\"";
        if (type == 4) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 1) {
            // Quoting marks the WEP key as ASCII text rather than hex digits.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            // The quoted passphrase is stored as WPA_PSK; every type other than 1 and 4 lands
            // here.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    public int addNetwork(WifiConfiguration config) {
        // Returns the new network id, or -1 when the platform refuses the configuration.
        return wifiManager.addNetwork(config);
    }

    /** The saved network with this SSID, or null. */
    public WifiConfiguration findConfiguration(String ssid) {
        // The platform may return null, which is treated as having no saved networks.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        String quoted = "\"" + ssid + "\"";
        for (WifiConfiguration config : configs) {
            // Exact, case-sensitive match on the quoted form; if the SSID is saved twice the first
            // entry wins.
            if (quoted.equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    /** Only the configuration is used; the other values are kept as the callers pass them. */
    public boolean connect(WifiConfiguration config, String bssid, String password, boolean isNew, int retry) {
        if (config == null) {
            return false;
        }
        // Passing true disables other networks so the device tries this one; the result only says
        // the request was accepted, not that the link came up.
        boolean enabled = wifiManager.enableNetwork(config.networkId, true);
        wifiManager.reconnect();
        return enabled;
    }

    public void removeNetwork(WifiConfiguration config) {
        // saveConfiguration makes the removal persist on older platforms.
        wifiManager.removeNetwork(config.networkId);
        wifiManager.saveConfiguration();
    }

    public void disconnect() {
        wifiManager.disconnect();
    }

    public int calculateSignalLevel(int rssi, int levels) {
        // Maps rssi to a bucket from 0 to levels - 1; with 5 levels a strong signal gives 4.
        return WifiManager.calculateSignalLevel(rssi, levels);
    }
}
