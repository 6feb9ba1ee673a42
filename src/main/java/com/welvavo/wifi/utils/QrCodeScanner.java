/*
 * Drives a Wi-Fi QR flow: startScanning opens the capture screen through the fragment, and
 * handleResult parses the decoded text and joins the network through WifiHelper. The scanning flag
 * only records that a scan was started; stopScanning and restart clear it, and nothing here blocks
 * a second start.
 */
package com.welvavo.wifi.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.yzq.zxinglibrary.android.CaptureActivity;

/**
 * Opens the scan screen for the fragment and joins the network a scanned Wi-Fi QR code describes
 * ("WIFI:T:WPA;S:name;P:password;;").
 */
public class QrCodeScanner {

    public interface ResultListener {
        void onDone();
    }

    private final Activity activity;
    private final Fragment fragment;
    private boolean scanning;

    public QrCodeScanner(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** The scan screen answers with the extra "codedContent". */
    public void startScanning() {
        scanning = true;
        // Starting through the fragment routes the result to the fragment's onActivityResult, and
        // the shared request code lets stopScanning close that same screen.
        fragment.startActivityForResult(new Intent(activity, CaptureActivity.class), AppConfig.requestCode);
    }

    public void stopScanning() {
        scanning = false;
        activity.finishActivity(AppConfig.requestCode);
    }

    /** Lets the next tap scan again. */
    public void restart() {
        scanning = false;
    }

    public void handleResult(String content, ResultListener listener) {
        String type = "";
        String ssid = "";
        String password = "";
        // Drops everything up to the first colon, then splits on semicolons:
        // "WIFI:T:WPA;S:home;P:abc;;" yields "T:WPA", "S:home", "P:abc". With no colon, indexOf
        // gives -1 and the whole text is scanned; a value containing a semicolon is cut there, and
        // a repeated key overwrites the earlier one.
        for (String field : content.substring(content.indexOf(':') + 1).split(";")) {
            if (field.startsWith("T:")) {
                type = field.substring(2);
            } else if (field.startsWith("S:")) {
                ssid = field.substring(2);
            } else if (field.startsWith("P:")) {
                password = field.substring(2);
            }
        }

        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.show(activity, "无法识别的WiFi二维码");
        } else {
            int securityType;
            // A missing type or "nopass" maps to open (4), "WEP" to 1, and anything else, such as
            // WPA or SAE, to the pre-shared-key type 2.
            if (TextUtils.isEmpty(type) || "nopass".equalsIgnoreCase(type)) {
                securityType = 4;
            } else if ("WEP".equalsIgnoreCase(type)) {
                securityType = 1;
            } else {
                securityType = 2;
            }
            WifiHelper wifiHelper = WifiHelper.getInstance(activity);
            // The network is looked up again after adding, so connect gets the saved entry
            // carrying its network id; if the lookup fails connect returns false.
            wifiHelper.addNetwork(wifiHelper.createConfiguration(ssid, password, securityType));
            WifiConfiguration config = wifiHelper.findConfiguration(ssid);
            if (wifiHelper.connect(config, null, password, true, 0)) {
                ToastUtils.show(activity, "正在连接" + ssid);
            } else {
                ToastUtils.show(activity, "连接" + ssid + "失败");
            }
        }
        // onDone runs on every path, including an unreadable code, so the caller can always reset
        // its state.
        listener.onDone();
    }
}
