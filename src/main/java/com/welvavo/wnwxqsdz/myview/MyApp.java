/*
 * Process-wide state kept in static fields, so it lives as long as the process and starts at 0,
 * false or empty after a restart.
 */
package com.welvavo.wnwxqsdz.myview;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application. Holds the values the screens share: the signal base and boost of the enhance
 * screens, the Wi-Fi flags, and the hosts MainActivity's LAN sweep found.
 */
public class MyApp extends Application {
    public static int baseSignal, signalBoost;
    public static boolean signalEnhanced, ignoreNetworkChange;
    // Written by the LAN sweep thread, read on the main thread.
    public static List<String> reachableIps = new CopyOnWriteArrayList<String>();
    /**
     * Unlike the others this is an instance field, reached through the Application object.
     */
    public float currentSpeed;
}
