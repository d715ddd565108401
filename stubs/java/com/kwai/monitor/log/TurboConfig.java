// Stand-in for the Kuaishou tracking SDK (TurboAgent), which no registry serves: a plain settings bean.
package com.kwai.monitor.log;

import android.content.Context;

/**
 * The settings TurboAgent.init is given; built with {@link TurboConfigBuilder}.
 */
public final class TurboConfig {
    private final Context context;
    private final String appId;
    private final String appName;
    private final String appChannel;
    private final OAIDProxy oaidProxy;
    private final boolean enableDebug;

    private TurboConfig(TurboConfigBuilder b) {
        context = b.context;
        appId = b.appId;
        appName = b.appName;
        appChannel = b.appChannel;
        oaidProxy = b.oaidProxy;
        enableDebug = b.enableDebug;
    }

    public Context getContext() {
        return context;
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

    public OAIDProxy getOAIDProxy() {
        return oaidProxy;
    }

    public boolean isEnableDebug() {
        return enableDebug;
    }

    /** Fluent builder: create(context), the setters, then build(). */
    public static final class TurboConfigBuilder {
        private final Context context;
        private String appId;
        private String appName;
        private String appChannel;
        private OAIDProxy oaidProxy;
        private boolean enableDebug;

        private TurboConfigBuilder(Context context) {
            this.context = context;
        }

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder(context);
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
            oaidProxy = value;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean value) {
            enableDebug = value;
            return this;
        }

        public TurboConfig build() {
            return new TurboConfig(this);
        }
    }
}
