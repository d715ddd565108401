package cn.bravoto.framework.utils;

import android.app.Application;

/**
 * Holds the game's Application for the whole SDK: DWSDK.attachBaseContext sets it through
 * Ext.init, and every later x.app() call reads it.
 */
public class x {

    private static Application sApp;

    private x() {
    }

    public static class Ext {
        public static void init(Application app) {
            sApp = app;
        }
    }

    /**
     * Null until Ext.init has run.
     */
    public static Application app() {
        return sApp;
    }
}
