package com.zalmevan.web;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the device vendor from Build.MANUFACTURER and Build.BRAND (case-insensitive), for the
 * vendor-specific cutout handling in DWUserNotchScreen.
 */
public class DeviceBrandTools {

    /**
     * Zero-length array used only as the lock for creating the singleton.
     */
    private static byte[] lock = new byte[0];
    private static DeviceBrandTools sInstance;

    public static DeviceBrandTools getInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new DeviceBrandTools();
                }
            }
        }
        return sInstance;
    }

    public boolean isHuaWei() {
        return is("huawei");
    }

    /**
     * Xiaomi and Redmi devices, or any device that reports a MIUI version.
     */
    public boolean isMiui() {
        // SystemProperties.get gives "" when the property is missing or unreadable, so any
        // non-empty value counts as MIUI.
        return is("xiaomi") || is("redmi")
                || !"".equals(SystemProperties.getInstance().get("ro.miui.ui.version.name"));
    }

    public boolean isVivo() {
        return is("vivo");
    }

    public boolean isOppo() {
        return is("oppo");
    }

    public boolean isSamsung() {
        return is("samsung");
    }

    private boolean is(String vendor) {
        // Exact match after trim and lower-casing: "HUAWEI " matches, "huawei-x" does not.
        return vendor.equals(lower(Build.MANUFACTURER)) || vendor.equals(lower(Build.BRAND));
    }

    private String lower(String value) {
        // Locale.US keeps the lower-casing independent of the device language; null becomes "".
        return value == null ? "" : value.trim().toLowerCase(Locale.US);
    }
}
