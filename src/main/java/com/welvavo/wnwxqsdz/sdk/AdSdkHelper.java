/*
 * Builds a TTAdConfig holding only the app id and hands it to TTAdSdk.init; AdHelper's loaders
 * depend on this having run.
 */
package com.welvavo.wnwxqsdz.sdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the ad SDK. The splash screen calls init once the user has agreed to the privacy policy.
 */
public class AdSdkHelper {
    /** App id of the ad SDK. */
    public static final String AD_APP_ID = "5000001";

    public static void init(Context context) {
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(AD_APP_ID)
                .build();
        TTAdSdk.init(context, config);
    }
}
