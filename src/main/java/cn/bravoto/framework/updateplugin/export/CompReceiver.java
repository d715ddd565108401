package cn.bravoto.framework.updateplugin.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.bravoto.framework.update.pluginCheckUpdate;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.SharePreferencesHelper;

import org.json.JSONObject;

/**
 * Takes the component that pluginCheckUpdate left pending ("dwsdk.action.comp") and records its
 * version as the current one.
 */
public class CompReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject comp = pluginCheckUpdate.getPending();
        if (comp == null) {
            DWLogUtil.d("组件更新: 无");
            return;
        }
        String name = comp.optString("name");
        int version = comp.optInt("version");
        SharePreferencesHelper.getInstance().setCommonPreferences(context, 0, "data", "plugin_version_" + name, String.valueOf(version));
        DWLogUtil.d("组件更新: " + name + " " + version + " " + comp.optString("url"));
        pluginCheckUpdate.clearPending();
    }
}
