/*
 * Every helper ends in Toast.makeText with LENGTH_SHORT or LENGTH_LONG and shows it at once; the
 * aliases only forward.
 */
package com.welvavo.wifi.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shortcuts. show, showShort and showToast are short; showLong and showToastLong are long.
 */
public class ToastUtils {

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread, so background callers
     * must post to it first.
     */
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showToastLong(Context context, String text) {
        showLong(context, text);
    }
}
