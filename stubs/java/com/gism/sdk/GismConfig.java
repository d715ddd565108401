// Stand-in for the UC/Gism tracking SDK, which no registry serves: a plain settings bean.
package com.gism.sdk;

import android.content.Context;

/**
 * The settings GismSDK.init is given; built with newBuilder(context).appID(..).appName(..).appChannel(..).build().
 */
public final class GismConfig {
    private final String appID;
    private final String appName;
    private final String appChannel;

    private GismConfig(Builder b) {
        appID = b.appID;
        appName = b.appName;
        appChannel = b.appChannel;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public String getAppID() {
        return appID;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public static final class Builder {
        private String appID;
        private String appName;
        private String appChannel;

        private Builder() {
        }

        public Builder appID(String value) {
            appID = value;
            return this;
        }

        public Builder appName(String value) {
            appName = value;
            return this;
        }

        public Builder appChannel(String value) {
            appChannel = value;
            return this;
        }

        public GismConfig build() {
            return new GismConfig(this);
        }
    }
}
