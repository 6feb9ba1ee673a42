/*
 * Builds a one-time security report when the screen is created: showCheckResult reads the
 * connected SSID, signal quality and matching scan result from the WifiHelper singleton and the
 * host list left in MyApp.reachableIps. Nothing is refreshed afterwards, so the device list is
 * whatever the sweep had collected by then. The encryption label and the verdict both come from
 * the one security type number.
 */
package com.welvavo.wnwxqsdz.activity;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavo.wnwxqsdz.R;
import com.welvavo.wnwxqsdz.myview.MyApp;
import com.welvavo.wifi.utils.WifiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Wi-Fi security check of the current network: its encryption, its signal, the devices the LAN
 * sweep of MainActivity has found, and a verdict (an open network is a risk).
 */
public class AjActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Security type of the connected network from its scan result: 1 WEP, 2 WPA/WPA2, 3 EAP,
     * 4 open; 0 when the network is not in the scan results.
     */
    private int getCurrentSecurityType(WifiHelper wifiHelper) {
        // Matching is by unquoted SSID against each scan result's SSID; the first match wins, so
        // two access points with the same name report the first one's security.
        String ssid = wifiHelper.getSsidUnquoted();
        List<ScanResult> scanResults = wifiHelper.getScanResults();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (scanResult.SSID.equals(ssid)) {
                    return wifiHelper.getSecurityType(scanResult);
                }
            }
        }
        // Also reached when the scan list is null or empty.
        return 0;
    }

    @SuppressLint("SetTextI18n")
    private void showCheckResult() {
        WifiHelper wifiHelper = WifiHelper.getInstance(this);
        TextView ssidText = findViewById(R.id.aj_ssid);
        TextView encryptionText = findViewById(R.id.aj_encryption);
        TextView signalText = findViewById(R.id.aj_signal);
        TextView deviceCountText = findViewById(R.id.aj_device_count);
        TextView deviceListText = findViewById(R.id.aj_device_list);
        TextView resultText = findViewById(R.id.aj_result);

        ssidText.setText(wifiHelper.getSsidUnquoted());

        int securityType = getCurrentSecurityType(wifiHelper);
        // Example: a WPA2 network yields 2 and the label WPA/WPA2; 0 or any unknown number falls
        // to the default label.
        switch (securityType) {
            case 1:
                encryptionText.setText("WEP");
                break;
            case 2:
                encryptionText.setText("WPA/WPA2");
                break;
            case 3:
                encryptionText.setText("EAP");
                break;
            case 4:
                encryptionText.setText("无加密");
                break;
            default:
                encryptionText.setText("未知");
                break;
        }

        // Signal quality can exceed 100, so the label is capped at "100%".
        signalText.setText(Math.min(wifiHelper.getSignalQuality(), 100) + "%");

        // The count and the newline-joined list come from the same list, read separately; on an
        // empty list the count is 0 and the list text is empty.
        deviceCountText.setText(MyApp.reachableIps.size() + "台");
        deviceListText.setText(TextUtils.join("\n", MyApp.reachableIps));

        // Only type 4 is flagged; every other value, 0 included, gets the safe verdict and color.
        if (securityType == 4) {
            resultText.setText("存在风险：未加密");
            resultText.setTextColor(getResources().getColor(R.color.risk_red));
        } else {
            resultText.setText("安全");
            resultText.setTextColor(getResources().getColor(R.color.safe_green));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aj);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Runs after setContentView, because it looks up the views of that layout.
        showCheckResult();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AjActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AjActivity");
        MobclickAgent.onResume(this);
    }
}
