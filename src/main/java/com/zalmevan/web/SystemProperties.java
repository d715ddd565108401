package com.zalmevan.web;

import java.lang.reflect.Method;

import cn.bravoto.framework.util.DWLogUtil;

/**
 * Reads system properties (e.g. "ro.miui.notch") through the hidden android.os.SystemProperties
 * class, by reflection.
 */
public class SystemProperties {

    /**
     * Used only as the lock for creating the singleton.
     */
    private static byte[] lock = new byte[0];
    private static SystemProperties sInstance;

    public static SystemProperties getInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new SystemProperties();
                }
            }
        }
        return sInstance;
    }

    /**
     * The property's value, or "" when it is not set or cannot be read.
     */
    public String get(String key) {
        try {
            // The class is not in the public SDK, so it is looked up by name on each call.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            // A static method, hence the null receiver.
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            DWLogUtil.d("SystemProperties get " + key + " failed: " + e);
            return "";
        }
    }
}
