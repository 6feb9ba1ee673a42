/** Stand-in for the Umeng remote config SDK (not on Maven Central): holds the settings only. */
package com.umeng.cconfig;

public class RemoteConfigSettings {
    boolean autoUpdateModeEnabled;

    public static class Builder {
        private final RemoteConfigSettings settings = new RemoteConfigSettings();

        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            settings.autoUpdateModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return settings;
        }
    }
}
