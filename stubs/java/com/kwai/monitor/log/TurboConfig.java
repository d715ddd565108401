// Stand-in for the Kuaishou tracking SDK (TurboAgent), which no registry serves: a plain settings bean.
package com.kwai.monitor.log;

import android.content.Context;

/**
 * The settings TurboAgent.init is given; built with {@link TurboConfigBuilder}.
 */
public final class TurboConfig {
    private final String appId;
    private final String appName;
    private final String appChannel;

    private TurboConfig(TurboConfigBuilder b) {
        appId = b.appId;
        appName = b.appName;
        appChannel = b.appChannel;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppChannel() {
        return appChannel;
    }

    /** Fluent builder: create(context), the setters, then build(); the OAID proxy and debug flag are dropped. */
    public static final class TurboConfigBuilder {
        private String appId;
        private String appName;
        private String appChannel;

        private TurboConfigBuilder() {
        }

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String value) {
            appId = value;
            return this;
        }

        public TurboConfigBuilder setAppName(String value) {
            appName = value;
            return this;
        }

        public TurboConfigBuilder setAppChannel(String value) {
            appChannel = value;
            return this;
        }

        public TurboConfigBuilder setOAIDProxy(OAIDProxy value) {
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean value) {
            return this;
        }

        public TurboConfig build() {
            return new TurboConfig(this);
        }
    }
}
