/** Stand-in for the Pangle ad SDK (not on Maven Central; an ad service is not rebuilt): the entry point. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /**
     * Only logs, whereas the Pangle SDK initializes here.
     */
    public static void init(Context context, TTAdConfig config) {
        Log.d("TTAdSdk", "init appId=" + config.appId);
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
