/*
 * On broadcast, shows the init data's notice in an alert dialog over the SDK's current activity,
 * at most once per distinct content. The content last shown is saved in the "data" preferences
 * under "notice_shown" and compared before showing.
 */
package com.dw.sdk.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.SharePreferencesHelper;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.openapi.DWSDK;

import org.json.JSONObject;

/**
 * Shows the platform notice of the init data ("notice": {title, content}) once per content; the
 * shown content is remembered in the "data" preferences under "notice_shown".
 */
public class NoticePluginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject notice = DWSDKConfig.DW_INITDATA == null ? null : DWSDKConfig.DW_INITDATA.optJSONObject("notice");
        String content = notice == null ? "" : notice.optString("content");
        if (StringUtil.isEmpty(content)) {
            DWLogUtil.d("公告: 无");
            return;
        }
        String shown = SharePreferencesHelper.getInstance().getCommonPreferences(context, Context.MODE_PRIVATE, "data", "notice_shown", "");
        Activity activity = DWSDK.getInstance().getActivity();
        // Skips when this content was already shown or no live activity is at hand. In the second
        // case nothing is saved, so a later broadcast can still show it.
        if (content.equals(shown) || activity == null || activity.isFinishing()) {
            return;
        }
        // notice is non-null here because content was non-empty. An empty title falls back to
        // "公告".
        String title = notice.optString("title");
        new AlertDialog.Builder(activity)
                .setTitle(StringUtil.isEmpty(title) ? "公告" : title)
                .setMessage(content)
                .setPositiveButton("知道了", null)
                .show();
        // Saved only after show(), so a new content replaces the old one and is also shown just
        // once.
        SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "data", "notice_shown", content);
    }
}
