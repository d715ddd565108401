package cn.bravoto.framework.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device facts that dwHttp sends with every call.
 */
public class DeviceUtil {

    public static String device_id = "";
    public static String model = "";
    public static String os_version = "";

    /**
     * device_id is the ANDROID_ID; where there is none, a random id made once and kept in the
     * "dw_device" preferences, so the same device keeps the same id (and the same guest).
     */
    public static void initDeviceInfo(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            DWLogUtil.e("initDeviceInfo: " + e);
        }
        // The id goes to the stored one when ANDROID_ID is empty or the lookup threw.
        if (StringUtil.isEmpty(id)) {
            id = SharePreferencesHelper.getInstance().getCommonPreferences(context, Context.MODE_PRIVATE, "dw_device", "uuid", "");
            if (StringUtil.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                // Stored before use, so later launches read this id instead of making a new one.
                SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "dw_device", "uuid", id);
            }
        }
        // dwHttp calls this again for as long as device_id is empty.
        device_id = id;
        model = Build.MODEL;
        os_version = Build.VERSION.RELEASE;
        DWLogUtil.d("initDeviceInfo device_id=" + device_id + " model=" + model + " os_version=" + os_version);
    }
}
