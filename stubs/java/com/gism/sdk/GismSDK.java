// Stand-in for the UC/Gism tracking SDK, which no registry serves: keeps what it is told so a run can be checked.
package com.gism.sdk;

import com.gism.sdk.callback.onOaidGetCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the config it was started with and every event it was sent, in order; onLaunchApp and
 * onExitApp are kept as the events "launchApp" and "exitApp".
 */
public final class GismSDK {
    private static GismConfig config;
    private static final List<GismEvent> events = new ArrayList<>();

    private GismSDK() {
    }

    public static synchronized void init(GismConfig gismConfig) {
        config = gismConfig;
    }

    /**
     * Answers at once, on the calling thread, with "": the config carries no advertising id and
     * the device's own id is not looked up.
     */
    public static void getOaid(onOaidGetCallback callback) {
        if (callback != null) {
            callback.onOaidGet("");
        }
    }

    public static void onLaunchApp() {
        onEvent(new GismEvent("launchApp", Collections.<String, Object>emptyMap()));
    }

    public static void onExitApp() {
        onEvent(new GismEvent("exitApp", Collections.<String, Object>emptyMap()));
    }

    public static synchronized void onEvent(GismEvent event) {
        events.add(event);
    }

    /** The config given to init, or null before init. */
    public static synchronized GismConfig getConfig() {
        return config;
    }

    /** A copy of the events, oldest first. */
    public static synchronized List<GismEvent> getEvents() {
        return new ArrayList<>(events);
    }
}
