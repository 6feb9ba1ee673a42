/*
 * Plain mutable data holder for one Wi-Fi list row, with public fields and no logic.
 */
package com.welvavo.wnwxqsdz.bean;

import android.net.wifi.ScanResult;

/**
 * One row of the Wi-Fi list: the scan result, its type (1 connected, 2 saved open, 4 saved
 * secured, 5 new secured, 6 new open), whether it is open, and whether the row shows the title.
 */
public class WifiItem {
    public ScanResult scanResult;
    public int type;
    public boolean ispubliced, showTitle;
}
