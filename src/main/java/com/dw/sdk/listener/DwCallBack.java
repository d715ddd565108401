package com.dw.sdk.listener;

/**
 * One answer of the official SDK (login, pay, change account, account calls).
 */
public interface DwCallBack<T> {
    /**
     * In DwUserModel, T is always DwBaseResult.
     */
    void onCallback(T t);
}
