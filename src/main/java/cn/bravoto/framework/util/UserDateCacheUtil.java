package cn.bravoto.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bravoto.framework.utils.x;

/**
 * The login state kept between launches: may the next login be silent, who logged in last, and
 * the third-party login's user.
 */
public class UserDateCacheUtil {

    private static final String CACHE_FILE = "dw_user_cache";
    private static final String THIRD_LOGIN_FILE = "dw_third_login_user";

    public static boolean getCanAutoLogin() {
        // Defaults to false, so nothing logs in silently until this has been set.
        return cache(null).getBoolean("can_auto_login", false);
    }

    public static void setCanAutoLogin(boolean canAutoLogin) {
        cache(null).edit().putBoolean("can_auto_login", canAutoLogin).commit();
    }

    public static boolean isThirdLogin() {
        // Nothing in this class writes is_third_login, so it reads false until set elsewhere.
        return cache(null).getBoolean("is_third_login", false);
    }

    /**
     * Keys user_id, sdkToekn (spelled so) and nickName.
     */
    public static SharedPreferences getThirdLoginUser() {
        // A file of its own, apart from dw_user_cache.
        return x.app().getSharedPreferences(THIRD_LOGIN_FILE, Context.MODE_PRIVATE);
    }

    public static String getLastLoginUser(Context context) {
        return cache(context).getString("last_login_user", "");
    }

    public static void setLastLoginUser(Context context, String userName) {
        cache(context).edit().putString("last_login_user", userName).commit();
    }

    private static SharedPreferences cache(Context context) {
        return (context != null ? context : x.app()).getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
    }
}
