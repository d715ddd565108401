package cn.bravoto.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.bravoto.framework.utils.x;

/**
 * Facts about the running app and its network.
 */
public class AppInfo {

    public static String getAppPackage() {
        return x.app().getPackageName();
    }

    /**
     * The app's label as the launcher shows it.
     */
    public static String getAppName() {
        return x.app().getApplicationInfo().loadLabel(x.app().getPackageManager()).toString();
    }

    /**
     * True when there is a connected network. When the system cannot be asked, the network is
     * taken as available so init still goes ahead.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Any failure here, including a missing ConnectivityManager, takes the catch branch and
        // answers true.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network this is null, which counts as unavailable.
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            DWLogUtil.e("isNetworkAvailable: " + e);
            return true;
        }
    }
}
