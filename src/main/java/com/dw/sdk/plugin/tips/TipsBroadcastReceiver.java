/*
 * Broadcast receiver that shows the init data's "tips" string to the player as a toast.
 */
package com.dw.sdk.plugin.tips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.util.ToastUtil;

/**
 * Shows the init data's "tips" text to the player ("dwsdk.action.ON_TIPS_START").
 */
public class TipsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing init data and a missing "tips" key both give an empty string, which only logs.
        String tips = DWSDKConfig.DW_INITDATA == null ? "" : DWSDKConfig.DW_INITDATA.optString("tips");
        if (StringUtil.isEmpty(tips)) {
            DWLogUtil.d("Tips: 无");
            return;
        }
        ToastUtil.showToast(context, tips);
    }
}
