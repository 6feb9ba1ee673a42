/*
 * Mutable static fields shared across the app, read at the moment they are needed, so reassigning
 * one changes the next screen or request that reads it. requestCode is passed both when the scan
 * screen is started and when it is finished, so the two uses always agree.
 */
package com.welvavo.wifi.utils;

/**
 * App-wide switches and service addresses. The addresses are settings so that runs can point them
 * at a server on this machine.
 */
public class AppConfig {

    /** The ad switch: when on, the splash, interstitial and express ads are requested. */
    public static boolean debugEnabled = true;

    /** True while the app runs for the first time (set by the splash screen). */
    public static boolean featureFlag;

    /** Request code of the QR scan screen. */
    public static int requestCode = 111;

    public static String umengAppKey = "umeng_app_key";

    /** Update description: JSON with versionCode, versionName, url, description, md5. */
    public static String updateUrl = "https://files.example/update.json";

    /** Connection check: any answer means the network reaches the internet. */
    public static String connectCheckUrl = "https://files.example/generate_204";

    /** File downloaded by the speed test. */
    public static String speedTestUrl = "https://files.example/12554597_img_20190425_204110.jpg";
}
