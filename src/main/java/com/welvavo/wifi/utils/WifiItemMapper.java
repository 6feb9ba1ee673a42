/*
 * Two passes over the scan: the first keeps the strongest result for each non-empty SSID, the
 * second classifies each one against the current connection and the saved networks, and a final
 * sort orders the rows. findConfiguration runs once per network, so each row costs one query of
 * the saved networks.
 */
package com.welvavo.wifi.utils;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.welvavo.wnwxqsdz.bean.WifiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a scan into list rows: one per SSID (the strongest), the connected one first, then by
 * signal. Types: 1 connected, 2 saved open, 4 saved secured, 5 new secured, 6 new open.
 */
public class WifiItemMapper {

    private final WifiHelper wifiHelper;

    public WifiItemMapper(WifiHelper wifiHelper) {
        this.wifiHelper = wifiHelper;
    }

    public List<WifiItem> map(List<ScanResult> scanResults) {
        // LinkedHashMap keeps first-seen order, which survives among rows the comparator treats as
        // equal.
        Map<String, ScanResult> strongest = new LinkedHashMap<>();
        for (ScanResult result : scanResults) {
            if (TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            ScanResult known = strongest.get(result.SSID);
            // Results with an empty SSID were skipped above; on an equal level the first result
            // seen is kept.
            if (known == null || result.level > known.level) {
                strongest.put(result.SSID, result);
            }
        }

        // Null when Wi-Fi is not connected, so no row becomes type 1, since equals(null) is false.
        String connectedSsid = wifiHelper.isWifiConnected() ? wifiHelper.getSsidUnquoted() : null;
        List<WifiItem> items = new ArrayList<>();
        for (ScanResult result : strongest.values()) {
            WifiItem item = new WifiItem();
            item.scanResult = result;
            item.ispubliced = wifiHelper.getSecurityType(result) == 4;
            if (result.SSID.equals(connectedSsid)) {
                item.type = 1;
            } else if (wifiHelper.findConfiguration(result.SSID) != null) {
                item.type = item.ispubliced ? 2 : 4;
            } else {
                item.type = item.ispubliced ? 6 : 5;
            }
            items.add(item);
        }

        Collections.sort(items, new Comparator<WifiItem>() {
            @Override
            public int compare(WifiItem a, WifiItem b) {
                // The connected row sorts ahead of every other row; Collections.sort is stable, so
                // rows that compare equal keep map order.
                if ((a.type == 1) != (b.type == 1)) {
                    return a.type == 1 ? -1 : 1;
                }
                // Levels are dBm, so higher is stronger: for a = -70 and b = -40 this gives -40 -
                // (-70) = 30, placing a after b.
                return b.scanResult.level - a.scanResult.level;
            }
        });
        return items;
    }
}
