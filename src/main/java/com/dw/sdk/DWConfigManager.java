package com.dw.sdk;

import com.dw.sdk.listener.DwCallBack;
import com.dw.sdk.result.DwBaseResult;

/**
 * Holds the official SDK's init flag and the login, pay and change-account callbacks that the user
 * plugin sets (DwUserPlugin turns them into the game's result codes).
 */
public class DWConfigManager {

    private static boolean sSDKInit = false;
    private static DwCallBack<DwBaseResult> sLoginCallback;
    private static DwCallBack<DwBaseResult> sPayCallback;
    private static DwCallBack<DwBaseResult> sChangeAccountCallback;

    /**
     * Starts an init over: the SDK counts as not initialised until setSDKInitSuccess(true).
     */
    public static void initConfig() {
        sSDKInit = false;
    }

    public static void setSDKInitSuccess(boolean success) {
        sSDKInit = success;
    }

    public static boolean isSDKInit() {
        return sSDKInit;
    }

    public static void setLoginCallback(DwCallBack<DwBaseResult> callback) {
        sLoginCallback = callback;
    }

    public static DwCallBack<DwBaseResult> getLoginCallback() {
        return sLoginCallback;
    }

    public static void setPayCallback(DwCallBack<DwBaseResult> callback) {
        sPayCallback = callback;
    }

    public static DwCallBack<DwBaseResult> getPayCallback() {
        return sPayCallback;
    }

    public static void setChangeAccountCallback(DwCallBack<DwBaseResult> callback) {
        sChangeAccountCallback = callback;
    }

    public static DwCallBack<DwBaseResult> getChangeAccountCallback() {
        return sChangeAccountCallback;
    }
}
