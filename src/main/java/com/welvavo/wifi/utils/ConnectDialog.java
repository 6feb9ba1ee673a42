/*
 * Bare Dialog subclass whose constructor only forwards the context to Dialog.
 */
package com.welvavo.wifi.utils;

import android.app.Dialog;
import android.content.Context;

public class ConnectDialog extends Dialog {

    public ConnectDialog(Context context) {
        super(context);
    }
}
