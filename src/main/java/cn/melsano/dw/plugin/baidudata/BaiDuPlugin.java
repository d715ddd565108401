/*
 * Forwards host SDK callbacks to the BaiduAction conversion SDK and mirrors them into the platform
 * event log through EventUtil. BaiduAction is configured entirely in initWithKeyAndChannelId from
 * PlatformConfig values. isInit, set by initSuccessData, decides only whether that setup is also
 * uploaded as an event. Registration and completed in-game payments are the callbacks that report
 * to BaiduAction; the other lifecycle and tracking hooks have empty bodies.
 */
package cn.melsano.dw.plugin.baidudata;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.bravoto.framework.bean.DWPayParam;
import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.framework.plugin.IPublicPlugin;
import cn.bravoto.framework.plugin.IStatistics;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.PlatformConfig;
import cn.bravoto.framework.util.dwHttp;
import cn.melsano.dw.plugin.util.EventUtil;

import com.baidu.mobads.action.BaiduAction;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: BaiDuPlugin
 * @Package cn.melsano.dw.plugin.baidudata
 */
public class BaiDuPlugin extends IPublicPlugin implements IStatistics {
    /**
     * Gates only the upload of the init event in initWithKeyAndChannelId. It has an effect there
     * only if initSuccessData ran before that call.
     */
    private boolean isInit = false;
    public BaiDuPlugin() {

    }
    @Override
    public void initSuccessData(JSONObject jsonObject) {
        super.initSuccessData(jsonObject);
        isInit = true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }



    @Override
    public void onRestart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void initWithKeyAndChannelId(Context activity, String appid, String channelId) {

        // Log printing is on only when BaiDu_DEBUG is exactly "true".
        BaiduAction.setPrintLog("true".equals(
                PlatformConfig.getInstance().getData("BaiDu_DEBUG", "false")));
        // DW_BaiDuAppID must be a decimal integer. A missing key gives the empty default, and
        // Integer.parseInt then throws NumberFormatException, which aborts this method before
        // BaiduAction.init runs.
        DWLogUtil.d("initWithKeyAndChannelId-DW_BaiDuAppID:"+Integer.parseInt(PlatformConfig.getInstance().getData("DW_BaiDuAppID", "")));
        DWLogUtil.d("initWithKeyAndChannelId-DW_BaiDuSECRETKEY:***");
        BaiduAction.init(activity, Integer.parseInt(PlatformConfig.getInstance().getData("DW_BaiDuAppID","")), PlatformConfig.getInstance().getData("DW_BaiDuSECRETKEY",""));
        BaiduAction.setActivateInterval(activity, 7);
        DWLogUtil.d("initWithKeyAndChannelId-BaiduAction");
        // Passes the OAID that dwHttp holds at this moment. Later changes are not forwarded.
        BaiduAction.setOaid(dwHttp.OAID);
        // Reports READ_PHONE_STATE to BaiduAction as granted for request code 1024, without
        // checking PackageManager.
        BaiduAction.onRequestPermissionsResult(1024, new String[]{ Manifest.permission.READ_PHONE_STATE }, new int[]{ PackageManager.PERMISSION_GRANTED });
        BaiduAction.setPrivacyStatus(1);
        DWLogUtil.d("initWithKeyAndChannelId-BaiduAction");
        // The BaiduAction setup above runs whether or not isInit is set. Only the upload of the
        // init event below depends on it.
        if(!isInit) {
            DWLogUtil.d("BaiduAction:initBaiDu - 无网络");
            return;
        }
        // The uploaded map carries the raw config values, read again from PlatformConfig.
        SortedMap<String, String> tm = new TreeMap<>();
        tm.put("DW_BaiDuAppID",PlatformConfig.getInstance().getData("DW_BaiDuAppID", ""));
        tm.put("DW_BaiDuSECRETKEY",PlatformConfig.getInstance().getData("DW_BaiDuSECRETKEY", ""));
        EventUtil.uploadSDKEventLog("BaiduAction.init", tm);
    }


    @Override
    public void setRegisterWithAccountID(String accountID) {
        DWLogUtil.d("setRegisterWithAccountID-BaiduAction");
        // BaiduAction receives only the action name. The account ID goes only to the platform
        // event log.
        BaiduAction.logAction("REGISTER");
        SortedMap<String, String> tm = new TreeMap<>();
        tm.put("accountId",accountID);
        EventUtil.uploadSDKEventLog("BaiduAction.REGISTER", tm);

    }
    /**
     * Login is reported to neither BaiduAction nor EventUtil.
     */
    @Override
    public void setLoginSuccessBusiness(String accountID) {
    }
    @Override
    public void setEvent(String eventId) {
    }
    @Override
    public void setGameEvent(DWRoleParam roleParam, String eventId) {
    }

    @Override
    public void setPaymentStart(String userID, String iapId, String currencyType, float virtualCurrencyAmount) {

    }
    @Override
    public void setGamePaymentStart(DWRoleParam roleParam, DWPayParam payParam, String userID, String iapId, String currencyType, float virtualCurrencyAmount, float rate, String transactionId, int paymethod) {
    }

    @Override
    public void onLoginBtn(String event) {
    }

    @Override
    public void onLoginInter(String event) {
    }
    @Override
    public void exitSdk() {
    }


    @Override
    public void onStop() {

    }
    @Override
    public void setPayment(String userID, String iapId, String currencyType, float virtualCurrencyAmount) {


    }
    @Override
    public void setGamePayment(DWRoleParam roleParam, DWPayParam payParam, String userID, String iapId, String currencyType, float virtualCurrencyAmount, float rate, String transactionId, int paymethod) {
        DWLogUtil.d("setGamePayment-----------------");
        try {
            // The price is scaled to cents and then rounded, so a price of 6.5 is sent as 650.
            int money = Math.round(payParam.getPrice() * 100);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("purchase_money", money);
            BaiduAction.logAction("PURCHASE",jsonObject);
            DWLogUtil.d("setGamePayment-BaiduAction");


        } catch (JSONException e) {
            // Only put can throw JSONException here. The EventUtil event below is still sent when
            // it does.
            e.printStackTrace();
        }
        // Unlike the BaiduAction payload, the tracked price is the unscaled value turned into a
        // string by concatenation. No server flag gates this event.
        SortedMap<String, String> tm = new TreeMap<>();
        tm.put("price", payParam.getPrice()+"");
        EventUtil.trackEventForParam("BaiduAction.PURCHASE", tm);

    }
    @Override
    public void onDestroy() {
    }
    @Override
    public void onResume() {
    }

    @Override
    public void onRegisterBtn(String event) {
    }
    @Override
    public void onRegisterInter(String event) {
    }


}
