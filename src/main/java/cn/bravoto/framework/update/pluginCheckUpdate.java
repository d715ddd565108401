package cn.bravoto.framework.update;

import android.content.Context;
import android.content.Intent;

import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.SharePreferencesHelper;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.utils.x;

import org.json.JSONObject;

/**
 * Acts on the "plugin" part of the init data's "update" object ({name, version, url}): a version
 * newer than the one saved for that name is kept as the pending component and announced with the
 * "dwsdk.action.comp" broadcast, which CompReceiver takes.
 */
public class pluginCheckUpdate {

    /**
     * At most one component waits here; a newer announcement replaces one not yet taken.
     */
    private static JSONObject sPending;

    public static void CheckUpdate(JSONObject update) {
        JSONObject plugin = update == null ? null : update.optJSONObject("plugin");
        String name = plugin == null ? "" : plugin.optString("name");
        if (StringUtil.isEmpty(name)) {
            DWLogUtil.d("pluginCheckUpdate: 无组件更新");
            return;
        }
        // A missing version reads as 0, never newer than the saved default, so nothing happens.
        int version = plugin.optInt("version");
        // The saved version is 0 when unset or not a number, so version 1 or above counts as new.
        if (version <= savedVersion(name)) {
            DWLogUtil.d("pluginCheckUpdate: 组件已是最新 " + name + " " + version);
            return;
        }
        // The same monitor as the synchronized getPending and clearPending.
        synchronized (pluginCheckUpdate.class) {
            sPending = plugin;
        }
        Intent intent = new Intent("dwsdk.action.comp");
        // Limited to this package, so only this app's receivers get it.
        intent.setPackage(x.app().getPackageName());
        x.app().sendBroadcast(intent);
    }

    public static synchronized JSONObject getPending() {
        return sPending;
    }

    public static synchronized void clearPending() {
        sPending = null;
    }

    private static int savedVersion(String name) {
        String saved = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "plugin_version_" + name, "0");
        try {
            return Integer.parseInt(saved);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
