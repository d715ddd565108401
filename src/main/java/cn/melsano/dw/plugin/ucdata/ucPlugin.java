/*
 * Forwards game lifecycle, registration, payment and role events from the host framework's
 * IStatistics interface to the Gism SDK, and mirrors most of them to the platform event log
 * through EventUtil.uploadSDKEventLog. initWithKeyAndChannelId does the setup: it registers the
 * inner publicPlugin with DWPublicPlugin, reads app id, channel and app name from PlatformConfig
 * and initialises GismSDK with them. When publicPlugin receives init data, it reports app launch
 * and stores the is_uc_sdk switch in private preferences. onDestroy reports app exit. Many of the
 * remaining callbacks only log or do nothing.
 */
package cn.melsano.dw.plugin.ucdata;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.bravoto.framework.bean.DWPayParam;
import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.framework.plugin.DWPublicPlugin;
import cn.bravoto.framework.plugin.IPublicPlugin;
import cn.bravoto.framework.plugin.IStatistics;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.PlatformConfig;
import cn.bravoto.framework.utils.x;
import cn.melsano.dw.plugin.util.EventUtil;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.callback.onOaidGetCallback;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class ucPlugin implements IStatistics {
    /**
     * Both are set from PlatformConfig in initWithKeyAndChannelId and stay null until then.
     */
    private String mAppId, mChannelId;

    /**
     * Anonymous IPublicPlugin subclass handed to DWPublicPlugin in initWithKeyAndChannelId; its
     * initSuccessData runs only if that registry calls it.
     */
    private IPublicPlugin publicPlugin = new IPublicPlugin() {        
        @Override
        public void initSuccessData(JSONObject data) {
            super.initSuccessData(data);
            DWLogUtil.d("ucPlugin:initSuccessData");
            // Launch is reported before the JSON is parsed, so it goes out even if the parsing
            // below fails.
            GismSDK.onLaunchApp();
            JSONObject dataJson;
            String is_uc_sdk = "1";
            SharedPreferences sharedPreferences = null;
            try {
                sharedPreferences = x.app().getSharedPreferences("ucPluginConfig",
                        Context.MODE_PRIVATE);
                // The switch sits at data.data.is_uc_sdk, and a missing inner object or a missing
                // key both fall back to "1". For example, {"data":{"is_uc_sdk":"0"}} stores "0",
                // while {"code":0} stores "1".
                if (data.has("data")) {
                    dataJson = data.getJSONObject("data");
                } else {
                    dataJson = new JSONObject();
                }
                if (dataJson.has("is_uc_sdk")) {
                    is_uc_sdk = dataJson.getString("is_uc_sdk");
                } else {
                    is_uc_sdk = "1";
                }
                DWLogUtil.e("ucPlugin:" + data.toString());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("flag", is_uc_sdk);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
                if (sharedPreferences != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("flag", "1");
                    editor.apply();
                }
            }
            DWLogUtil.e("ucPlugin:is_uc_sdk的值为：" + is_uc_sdk);
        }

    };

    /**
     * The activity argument is ignored, and both constructors leave the fields empty until
     * initWithKeyAndChannelId runs.
     */
    public ucPlugin(Activity loginActivity) {
        this();
    }

    public ucPlugin() {
    }

    /**
     * Scans the running app processes for the given pid and returns that process's name, or an
     * empty string when no entry matches.
     */
    private String getAppName(int pID) {
        ActivityManager am = (ActivityManager) x.app().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pID) {
                return info.processName;
            }
        }
        return "";
    }

    @Override
    public void initWithKeyAndChannelId(Context payActivity, String gameAppKey, String channelID) {
        // Registering here lets the framework deliver its init data to publicPlugin.
        DWPublicPlugin.getInstance().addPlugin(publicPlugin);
        mAppId = PlatformConfig.getInstance().getData("DW_UC_SDK_ID", "0");
        mChannelId = PlatformConfig.getInstance().getData("DW_CHANNEL_ID", "_default_");
        DWLogUtil.d("ucPlugin:initWithKeyAndChannelId:" + mAppId + ":" + mChannelId);
        String name = PlatformConfig.getInstance().getData("DW_UC_SDK_APPNAME", "");
        DWLogUtil.d("ucPlugin:initWithKeyAndChannelId-name:" + name);

        // GismSDK receives the app id, app name and channel read just above. The events sent by
        // the other methods go through the same static GismSDK.
        GismSDK.init(GismConfig.newBuilder(x.app())
                .appID(mAppId)
                .appName(name)
                .appChannel(mChannelId)
                .build()
        );

        // The OAID callback only logs the value; nothing stores it.
        GismSDK.getOaid(new onOaidGetCallback() {
            @Override
            public void onOaidGet(String oaidStr) {
                DWLogUtil.d("UC-Gism  oaid："+oaidStr);
            }
        });

        // TreeMap keeps the keys sorted, so the logged params come out in the order mAppId,
        // mChannelId, name.
        SortedMap<String, String> infoMap = new TreeMap<>();
        infoMap.put("mAppId",mAppId);
        infoMap.put("name",name);
        infoMap.put("mChannelId",mChannelId);
        EventUtil.uploadSDKEventLog("GismSDK.init",infoMap);
    }

    @Override
    public void setRegisterWithAccountID(String userid) {
        // Registration is always reported as successful, with a fixed register type label. userid
        // goes only to the platform log, not to GismSDK.
        GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                .isRegisterSuccess(true)
                .registerType("官方sdk")
                .build());

        SortedMap<String, String> infoMap = new TreeMap<>();
        infoMap.put("accountId",userid);

        EventUtil.uploadSDKEventLog("GismSDK.onRegisterEvent",infoMap);

        DWLogUtil.d("ucPlugin:setRegisterWithAccountID:" + userid);
    }


    @Override
    public void setLoginSuccessBusiness(String userid) {
        // Login success is only logged; no Gism event is sent.
        DWLogUtil.d("ucPlugin:setLoginSuccessBusiness:" + userid);
    }

    @Override
    public void onLoginBtn(String event) {
    }

    @Override
    public void onLoginInter(String event) {
    }

    @Override
    public void onRegisterBtn(String event) {
    }

    @Override
    public void onRegisterInter(String event) {
    }

    /**
     * Payment start and payment are only logged; the Gism pay event is sent from setGamePayment
     * instead.
     */
    @Override
    public void setPaymentStart(String userID, String iapId, String currencyType, float virtualCurrencyAmount) {
        DWLogUtil.d("ucPlugin:setPaymentStart:" + userID + ":" + iapId + ":" + currencyType + ":" + virtualCurrencyAmount);
    }


    @Override
    public void setPayment(String userID, String iapId, String currencyType, float virtualCurrencyAmount) {
        DWLogUtil.d("ucPlugin:setPayment:" + userID + ":" + iapId + ":" + currencyType + ":" + virtualCurrencyAmount);
    }


    /**
     * Does nothing, so no payment-start event reaches GismSDK or the platform log.
     */
    @Override
    public void setGamePaymentStart(DWRoleParam info, DWPayParam payParam, String userID, String iapId, String currencyType,
                                    float virtualCurrencyAmount, float rate, String transactionId, int paymethod) {
    }

    @Override
    public void setGamePayment(DWRoleParam info, DWPayParam payParam, String userID, String iapId, String currencyType,
                               float virtualCurrencyAmount, float rate, String transactionId, int paymethod) {
        // A product id that is not a long, for example "gem_60", leaves prodId at 0 and the event
        // is still sent, while "1001" gives 1001.
        long prodId = 0;
        try {
            prodId = Long.parseLong(payParam.getProductId());
        } catch (Exception e) {
        }
        // Amount and name come from payParam, not from the amount argument, and the quantity is
        // always reported as 1.
        GismSDK.onEvent(GismEventBuilder.onPayEvent()
                .isPaySuccess(true)
                .payAmount(payParam.getPrice())
                .contentName(payParam.getProductName())
                .contentID(prodId)
                .contentNum(1)
                .payChannelName("官方sdk")
                .moneyType(currencyType)
        .build());

        SortedMap<String, String> infoMap = new TreeMap<>();
        // Only the amount is logged to the platform; the user, product and order stay local.
        infoMap.put("payAmount",payParam.getPrice()+"");

        EventUtil.uploadSDKEventLog("GismSDK.onPayEvent",infoMap);

        DWLogUtil.d("ucPlugin:setGamePayment:" + userID + ":" + iapId + ":" + currencyType + ":" + virtualCurrencyAmount);
    }


    @Override
    public void setGameEvent(DWRoleParam info, String eventid) {
        DWLogUtil.d("ucPlugin:setGameEvent:" + eventid);
        // Only "createRole" and "roleUpLevel" produce events; any other id is just logged.
        // createRole sends an empty role event and a log entry with null params.
        if ("createRole".equals(eventid)) {
            GismSDK.onEvent(GismEventBuilder.onRoleEVent().build());
            EventUtil.uploadSDKEventLog("GismSDK.createRole", null);
        }else if("roleUpLevel".equals(eventid)){
            // info must be non-null on this path, because its role level is both sent to GismSDK
            // and logged.
            GismSDK.onEvent(GismEventBuilder.onUpgradeEvent()
                    .level(info.getRoleLevel())
                    .build());

            SortedMap<String, String> infoMap = new TreeMap<>();
            infoMap.put("level",info.getRoleLevel()+"");

            EventUtil.uploadSDKEventLog("GismSDK.roleUpLevel", infoMap);
        }
    }

    @Override
    public void setEvent(String eventid) {
        // Generic events are logged without their id and are not forwarded.
        DWLogUtil.d("ucPlugin:setEvent");
    }


    @Override
    public void exitSdk() {
        DWLogUtil.d("ucPlugin:exitSdk:");
    }


    @Override
    public void onResume() {
        DWLogUtil.d("ucPlugin:onResume:");
    }


    @Override
    public void onStop() {
        DWLogUtil.d("ucPlugin:onStop:");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DWLogUtil.d("ucPlugin:onCreate:");
    }

    @Override
    public void onStart() {
        DWLogUtil.d("ucPlugin:onStart:");
    }

    @Override
    public void onPause() {
        DWLogUtil.d("ucPlugin:onPause:");
    }


    @Override
    public void onDestroy() {
        DWLogUtil.d("ucPlugin:onDestroy:");
        // Pairs with GismSDK.onLaunchApp in publicPlugin's initSuccessData.
        GismSDK.onExitApp();
    }

    @Override
    public void onRestart() {
        DWLogUtil.d("ucPlugin:onRestart:");
    }
}
