// Stand-in for the Kuaishou tracking SDK (TurboAgent), which no registry serves: keeps what it is told so a run can be checked.
package com.kwai.monitor.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the config it was started with and every event it was sent, e.g. "onAppActive",
 * "onPay 6.0", "onPageResume", in order.
 */
public final class TurboAgent {
    private static TurboConfig config;
    private static final List<String> events = new ArrayList<>();

    private TurboAgent() {
    }

    public static synchronized void init(TurboConfig turboConfig) {
        config = turboConfig;
    }

    public static synchronized void onAppActive() {
        events.add("onAppActive");
    }

    public static synchronized void onRegister() {
        events.add("onRegister");
    }

    public static synchronized void onPay(float amount) {
        events.add("onPay " + amount);
    }

    public static synchronized void onPagePause() {
        events.add("onPagePause");
    }

    public static synchronized void onPageResume() {
        events.add("onPageResume");
    }

    /** The config given to init, or null before init. */
    public static synchronized TurboConfig getConfig() {
        return config;
    }

    /** A copy of the events, oldest first. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
