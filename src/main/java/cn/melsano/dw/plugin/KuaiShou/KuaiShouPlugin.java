/*
 * Bridges the host SDK's plugin lifecycle to the TurboAgent attribution SDK and mirrors selected
 * calls into the platform event log through EventUtil. initWithKeyAndChannelId registers the
 * instance with DWPublicPlugin and stores the context. The TurboAgent setup in initKuaiShou goes
 * ahead only after initSuccessData has set isInit and read the server flag into mFlag. Activity
 * resume and pause are forwarded as page events, and registration and completed in-game payments
 * are reported to TurboAgent. mFlag comes from the server response and is also saved in
 * SharedPreferences, and it gates only the extra payment event sent through EventUtil.
 */
package cn.melsano.dw.plugin.KuaiShou;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import cn.bravoto.framework.bean.DWPayParam;
import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.framework.plugin.DWPublicPlugin;
import cn.bravoto.framework.plugin.IPublicPlugin;
import cn.bravoto.framework.plugin.IStatistics;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.PlatformConfig;
import cn.bravoto.framework.util.dwHttp;
import cn.bravoto.openapi.DWSDK;
import cn.melsano.dw.plugin.util.EventUtil;

import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * @Description: 快手统计
 */
public class KuaiShouPlugin extends IPublicPlugin implements IStatistics {

    //初始化的密钥、渠道
    private String mAppId;
    private String mChannelId;
    //当前游戏的环境
    private Context mHostActivity;
    //快手的AppID
    private String mKuaiShouAppId;
    //快手的应用名称
    private String mKuaiShouAppName;
    //平台配置文件中快手的渠道 写入游戏包名
    private String mAppChannel;

    /**
     * OPEN and CLOSE are string values of the server's is_kuaishou_sdk field. setGamePayment
     * compares mFlag only with OPEN, so any value other than "1" turns off the extra EventUtil
     * payment event.
     */
    private final String OPEN = "1";
    private final  String CLOSE = "0";
    //默认打开
    private String mFlag = OPEN;

    private boolean isGotoSetting =false;


    /**
     * Becomes true only in initSuccessData and is never reset. initKuaiShou will not configure
     * TurboAgent until it is set.
     */
    private  boolean isInit = false;

    @Override
    public void initChannel() {
        super.initChannel();
    }

    @Override
    public void initWithKeyAndChannelId(Context context, String appid, String channelId) {
        //添加插件到管理类
        DWPublicPlugin.getInstance().addPlugin(this);
        // Kept as the fallback context. initKuaiShou uses the SDK's current activity instead when
        // one exists.
        this.mAppId     = appid;
        this.mChannelId = channelId;
        this.mHostActivity = context;
        DWLogUtil.d("KuaiShouPlugin:initWithKeyAndChannelId");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While isInit is still false, initKuaiShou returns at its own isInit guard, so the
        // TurboAgent setup itself runs from initSuccessData.
        if(!isInit){
            DWLogUtil.d("KuaiShouPlugin:onCreate -> initKuaiShou");
            initKuaiShou();
        }
    }
    @Override
    public void onResume() {
        // Page-level session tracking for TurboAgent, driven by the host activity's lifecycle.
        TurboAgent.onPageResume();
    }
    @Override
    public void onPause() {
        DWLogUtil.d("KuaiShouPlugin:onPause -> initKuaiShou");
        TurboAgent.onPagePause();
    }
    /**
     * 初始化
     */
    private void initKuaiShou() {
        DWLogUtil.d("TurboAgent.init");

        // isInit turns true only in initSuccessData. Until then the setup is skipped and logged as
        // having no network.
        if(!isInit){
            DWLogUtil.d("TurboAgent.init - 无网络");
            return;
        }
        // The SDK's current activity takes precedence over the context stored at registration, so
        // TurboAgent is built with a live activity where one is available.
        if (DWSDK.getInstance().getActivity() != null) {
            mHostActivity = DWSDK.getInstance().getActivity();
        }
        if (mHostActivity == null) {
            DWLogUtil.d("TurboAgent.init  mHostActivity == null");
            return;
        }



        mKuaiShouAppId =  PlatformConfig.getInstance().getData("DW_KuaiShouAppID","");
        mKuaiShouAppName =  PlatformConfig.getInstance().getData("DW_KuaiShouAppName","");
        // Debug mode is on only when the config value is exactly "true". A missing key falls back
        // to "false".
        boolean KuaiShouDebug = "true".equals(PlatformConfig.getInstance().getData("KuaiShou_DEBUG","false"));
        // The game package name from the platform config is passed to TurboAgent as the channel.
        mAppChannel =PlatformConfig.getInstance().getData("DW_GAME_PKG","");
        TurboAgent.init(
        TurboConfig.TurboConfigBuilder.create(mHostActivity)
                .setAppId(mKuaiShouAppId)
                .setAppName(mKuaiShouAppName)
                .setAppChannel(mAppChannel)
                .setOAIDProxy(new OAIDProxy() {
                    @Override
                    public String getOAID() {
                        // Read on every call, so TurboAgent gets whatever OAID dwHttp holds at
                        // that moment rather than a value captured at init.
                        return  dwHttp.OAID;
                    }
                }).setEnableDebug(KuaiShouDebug).build());


        // 快手激活统计，SDK init 完成后调用
        TurboAgent.onAppActive();
        DWLogUtil.d("TurboAgent.onAppActive()---------------------");
        // The TreeMap keeps the logged parameters in key order. The debug entry is the raw config
        // string, not the parsed boolean.
        SortedMap<String, String> tm = new TreeMap<>();
        tm.put("mKuaiShouAppId",mKuaiShouAppId);
        tm.put("mKuaiShouAppName",mKuaiShouAppName);
        tm.put("mAppChannel",mAppChannel);
        tm.put("kuaiShouDebug",PlatformConfig.getInstance().getData("KuaiShou_DEBUG","false"));
        // Here mFlag is the value initSaveFlag has just read, because initSuccessData calls
        // initSaveFlag before initKuaiShou.
        tm.put("flag",mFlag);

        EventUtil.uploadSDKEventLog("TurboAgent.init", tm);
    }

    @Override
    public void exitSdk() {

    }
    @Override
    public void onLoginBtn(String label) {

    }
    @Override
    public void onLoginInter(String label) {

    }
    @Override
    public void setRegisterWithAccountID(String muid) {
        // TurboAgent receives no account data. muid goes only to the debug log and to the uploaded
        // map, where it is stored under both accountId and uid.
        TurboAgent.onRegister();
        DWLogUtil.d("TurboAgent.onRegister,accountId:"+muid);
        SortedMap<String, String> tm = new TreeMap<>();
        tm.put("accountId",muid);
        tm.put("uid", muid);
        EventUtil.uploadSDKEventLog("TurboAgent.onRegister", tm);


    }
    @Override
    public void onRegisterBtn(String label) {

    }
    @Override
    public void onRegisterInter(String label) {

    }
    @Override
    public void setEvent(String eventName) {

    }
    @Override
    public void setGameEvent(DWRoleParam roleParam, String eventName) {

    }
    @Override
    public void setLoginSuccessBusiness(String muid) {
        // Login is recorded only in the platform event log; no TurboAgent call is made.
        SortedMap<String, String> tm = new TreeMap<>();
        tm.put("accountId",muid);
        tm.put("uid", muid);
        EventUtil.uploadSDKEventLog("TurboAgent.onLogin", tm);

    }
    @Override
    public void setPayment(String userID, String iapId, String currencyType, float virtualCurrencyAmount) {
        // Only logs the amount. The payment reaches TurboAgent through setGamePayment instead.
        DWLogUtil.d("setPayment-TurboAgent.onPay,price:"+virtualCurrencyAmount);
    }
    @Override
    public void setPaymentStart(String userID, String iapId, String currencyType, float virtualCurrencyAmount) {

    }
    @Override
    public void setGamePaymentStart(DWRoleParam roleParam, DWPayParam payParam, String userID, String iapId, String currencyType, float virtualCurrencyAmount, float rate, String transactionId, int paymethod) {
        DWLogUtil.d("setGamePaymentStart-TurboAgent.onPay,price:"+payParam.getPrice());
    }
    @Override
    public void setGamePayment(DWRoleParam roleParam, DWPayParam payParam, String userID, String iapId, String currencyType, float virtualCurrencyAmount, float rate, String transactionId, int paymethod) {
        //数据统计
        TurboAgent.onPay(payParam.getPrice());
        DWLogUtil.d("setGamePayment-TurboAgent.onPay,price:"+payParam.getPrice());
            // TurboAgent.onPay above runs whatever the flag says. mFlag gates only this EventUtil
            // event, so a server value of "0" suppresses it while the SDK still receives the
            // payment.
            if(mFlag.equals(OPEN)){
                SortedMap<String, String> tm = new TreeMap<>();
                tm.put("price", payParam.getPrice()+"");
                EventUtil.trackEventForParam("TurboAgent.onPay", tm);
            }

    }



    @Override
    public void initSuccessData(JSONObject jsonObject) {
        super.initSuccessData(jsonObject);
        // Must be set before initKuaiShou is called, because that method returns early while
        // isInit is false.
        isInit = true;
        // mHostActivity is set by initWithKeyAndChannelId, which added this plugin to the list.
        initSaveFlag(jsonObject);
        initKuaiShou();
    }
    private void toAppSetting(Context context) {
        // 跳转到系统应用信息界面
        Intent localIntent = new Intent();
        // Needed because the context may not be an Activity, and starting an activity from a
        // context that is not an Activity requires a new task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 9以上跳转到应用详情，以下使用旧版设置页
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The package URI tells the settings screen which app's details to show.
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            // Before API 9, the details screen is reached by naming the settings component
            // directly and passing the package name as an extra.
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    private void initSaveFlag(JSONObject jsonObject){
        SharedPreferences preferences=null;
        try {
            // A response with no data object yields an empty object, and a missing is_kuaishou_sdk
            // key leaves the flag at OPEN. A present value is taken as a string as it stands.
            JSONObject data = jsonObject.has("data") ? jsonObject.getJSONObject("data") : new JSONObject();
            mFlag=data.has("is_kuaishou_sdk") ? data.getString("is_kuaishou_sdk") : OPEN;
            // Depends on mHostActivity from initWithKeyAndChannelId. If that is null, the
            // NullPointerException goes to the catch with preferences still null, so nothing is
            // written but mFlag keeps the value just parsed.
            preferences=mHostActivity.getSharedPreferences("kuaishouConfig",Context.MODE_PRIVATE);
            DWLogUtil.e("KuaiShouPlugin:"+jsonObject.toString());
            SharedPreferences.Editor editor= preferences.edit();
            editor.putString("flag",mFlag);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
            // The fallback write happens only if the preferences were obtained before the failure.
            // If data is not a JSON object, getJSONObject throws first and mFlag keeps its
            // previous value.
            if(preferences!=null){
                SharedPreferences.Editor editor= preferences.edit();
                editor.putString("flag",OPEN);//默认开启
                editor.apply();
            }
        }
        DWLogUtil.e("is_kuaishou_sdk的值为："+mFlag);

    }
}
