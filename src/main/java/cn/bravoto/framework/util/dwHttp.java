package cn.bravoto.framework.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.framework.httputil.OkHttpUtils;
import cn.bravoto.framework.utils.x;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The one place that talks to the platform server: a form POST to SDK_BASE_HOST + path with the
 * common params added, and the answer {"code","msg","data"} handed to the HttpCallback on the main
 * looper. code 0 -> onSuccess(data, {} when absent); another code -> onMessage(msg), onFail(answer);
 * no answer or an unreadable one -> onMessage("网络异常,请稍后重试"), onFail(null); onComplete last.
 */
public class dwHttp {

    /**
     * Empty until initURL runs. A request before then has only the path as its URL, which
     * Request.Builder rejects, so it ends in the bad-address branch.
     */
    public static String SDK_BASE_HOST = "";
    public static String OAID = "";

    private static final String NET_ERROR = "网络异常,请稍后重试";

    public interface HttpCallback {
        void onSuccess(JSONObject data);

        void onFail(JSONObject result);

        void onComplete();

        void onMessage(String msg);
    }

    /**
     * Reads the server address from the DW_SDK_HOST config (a trailing "/" dropped).
     */
    public static void initURL() {
        String host = PlatformConfig.getInstance().getData("DW_SDK_HOST", "");
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        SDK_BASE_HOST = host;
        DWLogUtil.d("dwHttp SDK_BASE_HOST = " + SDK_BASE_HOST);
    }

    /**
     * Posts params (after the common ones, so a caller's value wins) to path; null values are sent
     * as "". cb may be null.
     */
    public static void post(final String path, SortedMap<String, String> params, final HttpCallback cb) {
        // A new map each call. Caller keys replace common keys of the same name.
        SortedMap<String, String> all = commonParams();
        if (params != null) {
            all.putAll(params);
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            // FormBody.add refuses a null value, so null is sent as "".
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request;
        try {
            request = new Request.Builder().url(SDK_BASE_HOST + path).post(body.build()).build();
        } catch (IllegalArgumentException e) {
            DWLogUtil.e("dwHttp bad address " + SDK_BASE_HOST + path);
            // The caller still gets the network-failure sequence: onMessage, onFail(null), then
            // onComplete.
            deliver(cb, null);
            return;
        }
        DWLogUtil.d("dwHttp post " + path + " " + all);
        // OkHttp runs these callbacks on its own threads. deliver moves the result to the main
        // looper.
        OkHttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DWLogUtil.e("dwHttp " + path + " failed: " + e);
                deliver(cb, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject answer = null;
                try {
                    // A non-2xx status leaves answer null and takes the network-failure path,
                    // whatever the body says.
                    if (response.isSuccessful()) {
                        answer = new JSONObject(response.body().string());
                    }
                } catch (Exception e) {
                    DWLogUtil.e("dwHttp " + path + " unreadable answer: " + e);
                } finally {
                    // Closed in finally so the connection is released even when the body is
                    // unreadable.
                    response.close();
                }
                DWLogUtil.d("dwHttp " + path + " <- " + (answer != null ? answer : "HTTP " + response.code()));
                deliver(cb, answer);
            }
        });
    }

    public static void SdkGetSdkAgreement(HttpCallback cb) {
        post("/sdk/agreement", null, cb);
    }

    /**
     * One event record (/sdk/event): the user, the role and params as JSON object text ("{}" for
     * null).
     */
    public static void SdkEventLogForParam(SortedMap<String, String> params, DWRoleParam role, String type,
                                           String ext, String eventId, String uid, String userName, HttpCallback cb) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("type", type);
        map.put("ext", ext);
        map.put("event_id", eventId);
        putUserAndRole(map, uid, userName, role);
        // e.g. {a=1} is sent as {"a":"1"}.
        map.put("params", params == null ? "{}" : new JSONObject(params).toString());
        post("/sdk/event", map, cb);
    }

    /**
     * uid, user_name and the role's server_id, server_name, role_id, role_name, role_level
     * (an empty role for null).
     */
    static void putUserAndRole(SortedMap<String, String> map, String uid, String userName, DWRoleParam role) {
        if (role == null) {
            role = new DWRoleParam();
        }
        map.put("uid", uid);
        map.put("user_name", userName);
        map.put("server_id", role.getServerId());
        map.put("server_name", role.getServerName());
        map.put("role_id", role.getRoleId());
        map.put("role_name", role.getRoleName());
        // The level is sent as decimal text.
        map.put("role_level", String.valueOf(role.getRoleLevel()));
    }

    private static SortedMap<String, String> commonParams() {
        // device_id is filled on the first request if it is not yet set. Without an app context it
        // stays "".
        if (StringUtil.isEmpty(DeviceUtil.device_id) && x.app() != null) {
            DeviceUtil.initDeviceInfo(x.app());
        }
        PlatformConfig config = PlatformConfig.getInstance();
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("game_id", config.getData("DW_GAMEID", ""));
        // The id fields default to "0"; game_id and game_pkg default to "".
        map.put("partner_id", config.getData("DW_PARTNERID", "0"));
        map.put("channel_id", config.getData("DW_CHANNEL_ID", "0"));
        map.put("sub_channel_id", config.getData("DW_SUB_CHANNELID", "0"));
        map.put("game_pkg", config.getData("DW_GAME_PKG", ""));
        map.put("oaid", OAID);
        map.put("device_id", DeviceUtil.device_id);
        map.put("model", DeviceUtil.model);
        map.put("os_version", DeviceUtil.os_version);
        // The send time in milliseconds, new for every request.
        map.put("time", String.valueOf(System.currentTimeMillis()));
        return map;
    }

    /**
     * Hands the answer (null = network failure) to cb on the main looper.
     */
    private static void deliver(final HttpCallback cb, final JSONObject answer) {
        if (cb == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    cb.onMessage(NET_ERROR);
                    cb.onFail(null);
                } else if (answer.optInt("code", -1) == 0) {
                    JSONObject data = answer.optJSONObject("data");
                    cb.onSuccess(data != null ? data : new JSONObject());
                } else {
                    // An answer with no msg shows the network error text instead.
                    cb.onMessage(answer.optString("msg", NET_ERROR));
                    cb.onFail(answer);
                }
                // Called last, after every outcome.
                cb.onComplete();
            }
        });
    }
}
