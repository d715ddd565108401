// Stand-in for the Baidu ad-action SDK, which no registry serves: keeps what it is told so a run can be checked.
package com.baidu.mobads.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the app id, key and actions that BaiDuPlugin hands to the Baidu ad-action SDK; the other
 * settings change nothing here and are dropped.
 */
public final class BaiduAction {
    private static int appId;
    private static String secretKey;
    /** Each logged action as "TYPE" or "TYPE {json}", in order. */
    private static final List<String> actions = new ArrayList<>();

    private BaiduAction() {
    }

    public static void setPrintLog(boolean print) {
    }

    public static synchronized void init(Context context, int id, String key) {
        appId = id;
        secretKey = key;
    }

    public static void setActivateInterval(Context context, int days) {
    }

    public static void setOaid(String value) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void setPrivacyStatus(int status) {
    }

    public static synchronized void logAction(String type) {
        actions.add(type);
    }

    public static synchronized void logAction(String type, JSONObject params) {
        actions.add(params == null ? type : type + " " + params);
    }

    public static synchronized int getAppId() {
        return appId;
    }

    public static synchronized String getSecretKey() {
        return secretKey;
    }

    /** A copy of the logged actions, oldest first. */
    public static synchronized List<String> getActions() {
        return new ArrayList<>(actions);
    }
}
