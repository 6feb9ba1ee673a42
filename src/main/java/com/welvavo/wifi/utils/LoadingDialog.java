/*
 * Plain Dialog subclass; its constructor only hands the context to Dialog.
 */
package com.welvavo.wifi.utils;

import android.app.Dialog;
import android.content.Context;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
