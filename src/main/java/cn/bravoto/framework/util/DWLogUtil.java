package cn.bravoto.framework.util;

import android.util.Log;

/**
 * The SDK's log lines, all under the tag "DWSDK" so one filter shows them.
 */
public class DWLogUtil {

    public static final String TAG = "DWSDK";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null" instead of passing null to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * The given tag goes in front of the message; the log tag stays "DWSDK".
     */
    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
