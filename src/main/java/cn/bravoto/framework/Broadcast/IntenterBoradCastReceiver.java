package cn.bravoto.framework.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.util.AppInfo;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.openapi.DWSDK;

import org.json.JSONObject;

/**
 * Connectivity receiver that DWSDK registers while init is blocked offline: when the network is
 * back the game gets result code 2 and inits again.
 */
public class IntenterBoradCastReceiver extends BroadcastReceiver {

    /**
     * True once code 2 was sent for the current connection; a loss clears it, so each return of
     * the network is reported once.
     */
    private boolean mNotified = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The network state is read again on each broadcast; the intent's extras are not used.
        if (!AppInfo.isNetworkAvailable(context)) {
            DWLogUtil.d("网络已断开");
            DWSDKConfig.isNetwork = false;
            mNotified = false;
            return;
        }
        DWSDKConfig.isNetwork = true;
        // Further broadcasts while still connected send nothing.
        if (mNotified) {
            return;
        }
        mNotified = true;
        DWLogUtil.d("网络已连接,重新初始化");
        // Code 2 asks the game to call init again.
        DWSDK.getInstance().getResultCallback().onResult(2, new JSONObject());
    }
}
