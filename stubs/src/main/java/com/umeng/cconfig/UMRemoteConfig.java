/** Stand-in for the Umeng remote config SDK (not on Maven Central): calls only log. */
package com.umeng.cconfig;

import android.util.Log;

public class UMRemoteConfig {
    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();

    public static UMRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        Log.d("UMRemoteConfig", "setConfigSettings autoUpdate=" + settings.autoUpdateModeEnabled);
    }
}
