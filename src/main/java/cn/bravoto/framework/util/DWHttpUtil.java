package cn.bravoto.framework.util;

import java.util.SortedMap;
import java.util.TreeMap;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.bean.DWRoleParam;

import org.json.JSONObject;

/**
 * The SDK's own platform calls (init, events, role reports), sent through dwHttp.
 */
public class DWHttpUtil {

    public interface SuccessCallback {
        void onSuccess(JSONObject data);

        /**
         * Spelled so; implementers must use this name.
         */
        void onFaile(String msg);
    }

    /**
     * /sdk/init: onSuccess(init data), or onFaile(the server's or the network message).
     */
    public static void init(final SuccessCallback callback) {
        dwHttp.post("/sdk/init", null, new dwHttp.HttpCallback() {
            // dwHttp calls onMessage before onFail. onFaile therefore gets the server's msg, or
            // the network error text.
            private String message = "";

            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(JSONObject result) {
                callback.onFaile(message);
            }

            @Override
            public void onComplete() {
                DWLogUtil.d("DWHttpUtil init complete");
            }

            @Override
            public void onMessage(String msg) {
                message = msg;
            }
        });
    }

    /**
     * One event (/sdk/event) with the current user and the entered role.
     */
    public static void sendEventInfo(String type, String ext, String eventId) {
        // params is null, so the event goes out with "{}" as its params.
        dwHttp.SdkEventLogForParam(null, DWSDKConfig.onEnterRoleInfo, type, ext, eventId,
                DWSDKConfig.sNewUid, DWSDKConfig.sUserName, logCallback("sendEventInfo " + eventId));
    }

    /**
     * One role report (/sdk/role), type create, enter or levelup, with the current user.
     */
    public static void sendPlayInfo(DWRoleParam role, String type) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("type", type);
        dwHttp.putUserAndRole(map, DWSDKConfig.sNewUid, DWSDKConfig.sUserName, role);
        // Added after putUserAndRole. It is "" when no role is given.
        map.put("role_create_time", role == null ? "" : role.getRoleCreateTime());
        dwHttp.post("/sdk/role", map, logCallback("sendPlayInfo " + type));
    }

    /**
     * A callback that only logs how the call went.
     */
    private static dwHttp.HttpCallback logCallback(final String what) {
        return new dwHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                DWLogUtil.d(what + " 上报成功");
            }

            @Override
            public void onFail(JSONObject result) {
                DWLogUtil.e(what + " 上报失败: " + result);
            }

            @Override
            public void onComplete() {
                DWLogUtil.d(what + " complete");
            }

            @Override
            public void onMessage(String msg) {
                DWLogUtil.d(what + ": " + msg);
            }
        };
    }
}
