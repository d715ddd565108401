package cn.bravoto.openapi;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's advertising id, read from the system settings ("advertising_id"; "" when the
 * device has none).
 */
public class OAIDUtil {

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }

    /**
     * Hands the id to the updater at once; returns 0, or -1 without a context.
     */
    public static int getOAID(Context context, AppIdsUpdater updater) {
        if (context == null) {
            return -1;
        }
        String oaid = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        if (updater != null) {
            updater.OnIdsAvalid(oaid == null ? "" : oaid);
        }
        return 0;
    }
}
