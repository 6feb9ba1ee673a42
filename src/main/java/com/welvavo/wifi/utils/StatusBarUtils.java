/*
 * Colours the activity's window status bar, either with the theme_blue resource or with a
 * caller-given colour int.
 */
package com.welvavo.wifi.utils;

import android.app.Activity;

import com.welvavo.wnwxqsdz.R;

public class StatusBarUtils {

    /** Gives the status bar the app's theme colour. */
    public static void applyStatusBar(Activity activity) {
        setStatusBarColor(activity, activity.getResources().getColor(R.color.theme_blue));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor exists from API 21 onward.
        activity.getWindow().setStatusBarColor(color);
    }
}
