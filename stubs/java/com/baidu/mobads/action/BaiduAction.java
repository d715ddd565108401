// Stand-in for the Baidu ad-action SDK, which no registry serves: keeps what it is told so a run can be checked.
package com.baidu.mobads.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the settings and the actions that BaiDuPlugin hands to the Baidu ad-action SDK.
 */
public final class BaiduAction {
    private static boolean printLog;
    private static int appId;
    private static String secretKey;
    private static int activateInterval;
    private static String oaid;
    private static int privacyStatus = -1;
    /** Permission name to result (PackageManager.PERMISSION_*) as last reported. */
    private static final Map<String, Integer> permissionResults = new LinkedHashMap<>();
    /** Each logged action as "TYPE" or "TYPE {json}", in order. */
    private static final List<String> actions = new ArrayList<>();

    private BaiduAction() {
    }

    public static synchronized void setPrintLog(boolean print) {
        printLog = print;
    }

    public static synchronized void init(Context context, int id, String key) {
        appId = id;
        secretKey = key;
    }

    public static synchronized void setActivateInterval(Context context, int days) {
        activateInterval = days;
    }

    public static synchronized void setOaid(String value) {
        oaid = value;
    }

    public static synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            permissionResults.put(permissions[i], grantResults[i]);
        }
    }

    public static synchronized void setPrivacyStatus(int status) {
        privacyStatus = status;
    }

    public static synchronized void logAction(String type) {
        actions.add(type);
    }

    public static synchronized void logAction(String type, JSONObject params) {
        actions.add(params == null ? type : type + " " + params);
    }

    public static synchronized boolean isPrintLog() {
        return printLog;
    }

    public static synchronized int getAppId() {
        return appId;
    }

    public static synchronized String getSecretKey() {
        return secretKey;
    }

    public static synchronized int getActivateInterval() {
        return activateInterval;
    }

    public static synchronized String getOaid() {
        return oaid;
    }

    /** -1 until setPrivacyStatus is called. */
    public static synchronized int getPrivacyStatus() {
        return privacyStatus;
    }

    public static synchronized Map<String, Integer> getPermissionResults() {
        return new LinkedHashMap<>(permissionResults);
    }

    /** A copy of the logged actions, oldest first. */
    public static synchronized List<String> getActions() {
        return new ArrayList<>(actions);
    }
}
