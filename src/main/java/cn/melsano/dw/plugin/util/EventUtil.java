/*
 * Sends named SDK events with a sorted parameter map to the platform log through
 * dwHttp.SdkEventLogForParam, attaching the current user id, user name and role. The role is
 * DWSDKConfig.onEnterRoleInfo, or an empty DWRoleParam when none is set. The HTTP callbacks only
 * log success or failure, so callers get no result back.
 */
package cn.melsano.dw.plugin.util;

import android.text.TextUtils;

import cn.bravoto.DwUserInfo;
import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.dwHttp;
import cn.bravoto.publicclass.dw.DwPluginProxy;

import java.util.SortedMap;

import org.json.JSONObject;

public class EventUtil {


    /**
     * Sends with no network check and without the user lookup done in uploadSDKEventLog. The uid
     * and name are whatever DWSDKConfig holds at the time, possibly empty.
     */
    public static void trackEventForParam(String eventId,SortedMap<String, String> paramMap){
        String sNewUid = "";
        String sUserName = "";
        try {
            sNewUid = DWSDKConfig.sNewUid;
            sUserName = DWSDKConfig.sUserName;
        }catch (Exception e){
            e.printStackTrace();
        }
        dwHttp.SdkEventLogForParam(paramMap, DWSDKConfig.onEnterRoleInfo == null ?
                new DWRoleParam() : DWSDKConfig.onEnterRoleInfo,"event","",eventId,
                sNewUid,sUserName, new dwHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                DWLogUtil.e("数据上报成功");

            }

            @Override
            public void onFail(JSONObject jsonObject) {
                DWLogUtil.e("数据上报失败");

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onMessage(String s) {

            }
        });
    }

    public static void uploadSDKEventLog(String eventId,SortedMap<String, String> paramMap){
        // When DWSDKConfig marks the device offline, the event is dropped, not queued.
        if(!DWSDKConfig.isNetwork){
            DWLogUtil.e("isNetwork---------------------------------"+DWSDKConfig.isNetwork);
            return;
        }
        String sNewUid = "";
        String sUserName = "";
        try {
            sNewUid = DWSDKConfig.sNewUid;
            sUserName = DWSDKConfig.sUserName;
        }catch (Exception e){
            e.printStackTrace();
        }
        // If either the uid or the name is empty, both are replaced from the logged-in user and
        // written back to DWSDKConfig, so later calls skip this lookup. With no logged-in user,
        // the event is sent with the values already held.
        if(TextUtils.isEmpty(sNewUid) || TextUtils.isEmpty(sUserName)){
            DwUserInfo loginUserInfo = DwPluginProxy.getLoginUserInfo();
            if(loginUserInfo!=null){
                sNewUid = loginUserInfo.getUserId();
                sUserName = loginUserInfo.getUserName();
                DWSDKConfig.sNewUid = sNewUid;
                DWSDKConfig.sUserName = sUserName;
            }
        }
        dwHttp.SdkEventLogForParam(paramMap, DWSDKConfig.onEnterRoleInfo == null ?
                new DWRoleParam() : DWSDKConfig.onEnterRoleInfo,"event","",eventId,
                sNewUid,sUserName, new dwHttp.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        DWLogUtil.d("数据上报成功");

                    }

                    @Override
                    public void onFail(JSONObject jsonObject) {
                        DWLogUtil.d("数据上报失败");

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onMessage(String s) {

                    }
                });
    }
}
