package cn.bravoto.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bravoto.framework.utils.x;

/**
 * String values kept in a named SharedPreferences file. A null context falls back to x.app().
 */
public class SharePreferencesHelper {

    private static SharePreferencesHelper instance;
    private static byte[] lock = new byte[0];

    private SharePreferencesHelper() {
    }

    public static SharePreferencesHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SharePreferencesHelper();
                }
            }
        }
        return instance;
    }

    public String getCommonPreferences(Context context, int mode, String file, String key, String def) {
        // def is returned when the key is absent from that preferences file.
        return prefs(context, mode, file).getString(key, def);
    }

    /**
     * Written with commit(), so the value is on disk when this returns.
     */
    public void setCommonPreferences(Context context, int mode, String file, String key, String value) {
        // commit() writes on the calling thread and blocks until the write is done.
        prefs(context, mode, file).edit().putString(key, value).commit();
    }

    private SharedPreferences prefs(Context context, int mode, String file) {
        // The same file name and mode give the same preferences whichever context is used.
        return (context != null ? context : x.app()).getSharedPreferences(file, mode);
    }
}
