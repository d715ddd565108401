/*
 * Forwards analytics calls from the game SDK to one statistics plugin chosen at run time.
 * getInstance gives a single shared DWStatistics; init builds the plugin through DWFactory from
 * the class name stored under the STAJAR config key, and the other methods hand their arguments to
 * that plugin and write a debug log. Until init has run, or when the factory returns null, each
 * call only logs. initStatisticsSDK reads the key and channel from config that the plugin is then
 * started with.
 */
package cn.bravoto.framework.plugin;

import android.content.Context;
import android.os.Bundle;

import cn.bravoto.framework.bean.DWPayParam;
import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.framework.factory.DWFactory;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.PlatformConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class DWStatistics {
    /**
     * Set by init and read by every forwarding method; while null, calls are logged and dropped.
     */
    private IStatistics staPlugin = null;
    private static DWStatistics instance = null;
    /**
     * Zero-length arrays used only as monitors: lock guards creating the instance, lockPlugin
     * guards creating the plugin.
     */
    private static byte[] lock = new byte[0];
    private static byte[] lockPlugin = new byte[0];

    private DWStatistics() {
    }

    /**
     * Checked before and inside the lock, so later callers skip locking and only one instance is
     * built.
     */
    public static DWStatistics getInstance() {

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DWStatistics();
                }
            }
        }
        return instance;
    }
    /**
     * The plugin is built at most once; later calls go straight to the log. A null from the
     * factory leaves staPlugin null, so the next init call repeats the lookup. A class that is not
     * an IStatistics makes the cast throw ClassCastException out of init.
     */
    public void init(Context context){
        if (staPlugin == null) {
            synchronized (lockPlugin) {
                if (staPlugin == null) {
                    String plugin = PlatformConfig.getInstance().getData("STAJAR", "");
                    staPlugin = (IStatistics) DWFactory.newPluginNoParam(plugin);
                    if (staPlugin != null) {
                        DWLogUtil.d("DWStatistics init success");
                    }
                }
            }
        }
        DWLogUtil.d("DWStatistics init");

	}

    /**
     * "_default_" is the channel when none is configured. Call this after init, or the plugin
     * never receives the key.
     */
    public void initStatisticsSDK(Context context){
    	String staKey = PlatformConfig.getInstance().getData("DW_STAID", "");
    	String channelId = PlatformConfig.getInstance().getData("DW_CHANNEL_ID", "_default_");
    	initWithKeyAndChannelId(context, staKey, channelId);
    }

    public void initWithKeyAndChannelId(Context context,String key,String channelId )
    {
        // Without a plugin this only logs, so the key and channel appear in the debug log either
        // way.
        if (staPlugin != null) {
            staPlugin.initWithKeyAndChannelId(context,key,channelId);
        }
        DWLogUtil.d("DWStatistics:initWithKeyAndChannelId:" + key + ":" + channelId);
    }

    /**
     * setRegisterWithAccountID and setLoginSuccessBusiness pass the account id straight through;
     * the log line is written whether or not a plugin exists.
     */
    public void setRegisterWithAccountID(String userID){
        if (staPlugin != null) {
            staPlugin.setRegisterWithAccountID(userID);
        }
        DWLogUtil.d("DWStatistics:setRegisterWithAccountID:" + userID);
    }

    public void setLoginSuccessBusiness(String userID){
        if (staPlugin != null) {
            staPlugin.setLoginSuccessBusiness(userID);
        }
        DWLogUtil.d("DWStatistics:setLoginSuccessBusiness:" + userID);
    }

    /**
     * setPaymentStart and setPayment take the same four values and differ only in the plugin hook
     * they call.
     */
    public void setPaymentStart(String userID, String iapId, String currencyType, float virtualCurrencyAmount) {
        if(staPlugin!=null){
            staPlugin.setPaymentStart(userID, iapId, currencyType, virtualCurrencyAmount);
        }
        DWLogUtil.d("DWStatistics:setPaymentStart:"+userID+":"+iapId+":"+currencyType+":"+virtualCurrencyAmount);
    }

    public void setPayment(String userID, String iapId, String currencyType, float virtualCurrencyAmount) {
        if(staPlugin!=null){
            staPlugin.setPayment(userID, iapId, currencyType, virtualCurrencyAmount);
        }
        DWLogUtil.d("DWStatistics:setPayment:"+userID+":"+iapId+":"+currencyType+":"+virtualCurrencyAmount);
    }


    public void setEvent(String event) {
        if(staPlugin!=null){
            staPlugin.setEvent(event);
            
        }
        DWLogUtil.d("DWStatistics:setEvent:" + event);
    }

    /**
     * Copies role and order fields into two JSONObjects, then forwards the original param objects
     * to the plugin. Because the plugin call sits inside the try, a JSONException from any put
     * skips it and only prints the trace. A null roleParam or payParam throws NullPointerException
     * out of this method, since only JSONException is caught.
     */
    public void setGamePaymentStart(DWRoleParam roleParam, DWPayParam payParam, String userID, String iapId, String currencyType,
                                    float virtualCurrencyAmount, float rate, String transaction_id, int paymethod) {
        JSONObject roleJson = new JSONObject();
        JSONObject payJson = new JSONObject();
        try {
            {
                roleJson.put("serverId", roleParam.getServerId());
                roleJson.put("serverName", roleParam.getServerName());
                roleJson.put("roleId", roleParam.getRoleId());
                roleJson.put("roleName", roleParam.getRoleName());
                roleJson.put("roleCreateTime", roleParam.getRoleCreateTime());
                roleJson.put("roleLevelTime", roleParam.getRoleLevelTime());
                roleJson.put("roleLevel", roleParam.getRoleLevel());
            }

            {
                payJson.put("cpBill", payParam.getCpBill());
                payJson.put("productId", payParam.getProductId());
                payJson.put("productName", payParam.getProductName());
                payJson.put("productDesc", payParam.getProductDesc());
                payJson.put("price", payParam.getPrice());
                payJson.put("serverId", payParam.getServerId());
                payJson.put("serverName", payParam.getServerName());
                payJson.put("roleId", payParam.getRoleId());
                payJson.put("roleName", payParam.getRoleName());
                payJson.put("roleLevel", payParam.getRoleLevel());
                payJson.put("payNotifyUrl", payParam.getPayNotifyUrl());
                payJson.put("vip", payParam.getVip());
                payJson.put("orderID", payParam.getOrderID());
                payJson.put("extension", payParam.getExtension());
                payJson.put("payType", payParam.getPayType());
                payJson.put("retryCount", payParam.getRetryCount());
                payJson.put("createTime", payParam.getCreateTime());
            }
            DWLogUtil.d("DWStatistics:setGamePaymentStart:" + userID + ":" + iapId + ":" + currencyType + ":" + virtualCurrencyAmount );
            if(staPlugin!=null){
                staPlugin.setGamePaymentStart(roleParam,payParam,userID, iapId, currencyType, virtualCurrencyAmount,rate,transaction_id,paymethod);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as setGamePaymentStart, ending in the plugin's setGamePayment hook; its log line
     * reads setPayment.
     */
    public void setGamePayment(DWRoleParam roleParam, DWPayParam payParam, String userID, String iapId, String currencyType,
                               float virtualCurrencyAmount,float rate, String transaction_id, int paymethod) {
        JSONObject roleJson = new JSONObject();
        JSONObject payJson = new JSONObject();
        try {
            {
                roleJson.put("serverId", roleParam.getServerId());
                roleJson.put("serverName", roleParam.getServerName());
                roleJson.put("roleId", roleParam.getRoleId());
                roleJson.put("roleName", roleParam.getRoleName());
                roleJson.put("roleCreateTime", roleParam.getRoleCreateTime());
                roleJson.put("roleLevelTime", roleParam.getRoleLevelTime());
                roleJson.put("roleLevel", roleParam.getRoleLevel());
            }

            {
                payJson.put("cpBill", payParam.getCpBill());
                payJson.put("productId", payParam.getProductId());
                payJson.put("productName", payParam.getProductName());
                payJson.put("productDesc", payParam.getProductDesc());
                payJson.put("price", payParam.getPrice());
                payJson.put("serverId", payParam.getServerId());
                payJson.put("serverName", payParam.getServerName());
                payJson.put("roleId", payParam.getRoleId());
                payJson.put("roleName", payParam.getRoleName());
                payJson.put("roleLevel", payParam.getRoleLevel());
                payJson.put("payNotifyUrl", payParam.getPayNotifyUrl());
                payJson.put("vip", payParam.getVip());
                payJson.put("orderID", payParam.getOrderID());
                payJson.put("extension", payParam.getExtension());
                payJson.put("payType", payParam.getPayType());
                payJson.put("retryCount", payParam.getRetryCount());
                payJson.put("createTime", payParam.getCreateTime());
            }
            DWLogUtil.d("DWStatistics:setPayment:" + userID + ":" + iapId + ":" + currencyType + ":" + virtualCurrencyAmount );
            if(staPlugin!=null){
                staPlugin.setGamePayment(roleParam,payParam,userID, iapId, currencyType, virtualCurrencyAmount,rate,transaction_id,paymethod);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

     /**
      * Reads the same seven role fields as the payment methods, then forwards roleParam and event;
      * a JSONException skips the forward.
      */
     public void setGameEvent(DWRoleParam roleParam,String event) {
         JSONObject roleJson = new JSONObject();
        try {
            {
                roleJson.put("serverId",roleParam.getServerId());
                roleJson.put("serverName",roleParam.getServerName());
                roleJson.put("roleId",roleParam.getRoleId());
                roleJson.put("roleName",roleParam.getRoleName());
                roleJson.put("roleCreateTime",roleParam.getRoleCreateTime());
                roleJson.put("roleLevelTime",roleParam.getRoleLevelTime());
                roleJson.put("roleLevel",roleParam.getRoleLevel());
            }
            DWLogUtil.d("DWStatistics:setEvent:" + event);
            if(staPlugin!=null){
                staPlugin.setGameEvent(roleParam,event);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

    /**
     * Forwards exit to the plugin and logs even when there is none.
     */
    public void exitSdk() {
        if (staPlugin != null) {
            staPlugin.exitSdk();
        }
        DWLogUtil.d("DWStatistics:exitSdk");
    }

    /**
     * Unlike the event methods, the lifecycle methods from here on log a different line when no
     * plugin is loaded, so the log shows whether init produced one.
     */
    public void onStop(){
        if (staPlugin != null) {
            staPlugin.onStop();
            DWLogUtil.d("DWStatistics:onStop");
        }
        else
        {
            DWLogUtil.d("onStop no instance for staPlugin");
        }
    }

    /**
     * Passes the Bundle to the plugin as given.
     */
    public void onCreate(Bundle param){
        if (staPlugin != null) {
            staPlugin.onCreate(param);
            DWLogUtil.d("DWStatistics:onCreate");
        }
        else
        {
            DWLogUtil.d("onCreate no instance for staPlugin");
        }
    }

    public void onStart()
    {
        if (staPlugin != null) {
            staPlugin.onStart();
            DWLogUtil.d("DWStatistics:onStart");
        }
        else
        {
            DWLogUtil.d("onStart no instance for staPlugin");
        }
    }

    public void onPause()
    {
        if (staPlugin != null) {
            staPlugin.onPause();
            DWLogUtil.d("DWStatistics:onPause");
        }
        else
        {
            DWLogUtil.d("onPause no instance for staPlugin");
        }
    }

    public void onResume()
    {
        if (staPlugin != null) {
            staPlugin.onResume();
            DWLogUtil.d("DWStatistics:onResume");
        }
        else
        {
            DWLogUtil.d("onResume no instance for staPlugin");
        }
    }

    public void onDestroy()
    {
        if (staPlugin != null) {
            staPlugin.onDestroy();
            DWLogUtil.d("DWStatistics:onDestroy");
        }
        else
        {
            DWLogUtil.d("onDestroy no instance for staPlugin");
        }
    }

    public void onRestart()
    {
        if (staPlugin != null) {
            staPlugin.onRestart();
            DWLogUtil.d("DWStatistics:onRestart");
        }
        else
        {
            DWLogUtil.d("onRestart no instance for staPlugin");
        }
    }


    /**
     * onLoginInter, onLoginBtn, onRegisterInter and onRegisterBtn forward the event string to the
     * plugin hook of the same name; each writes a second log line after the forward whether or not
     * a plugin exists.
     */
    public void onLoginInter( String event) {
        if (staPlugin != null) {
            staPlugin.onLoginInter(event);
            DWLogUtil.d("DWStatistics:onLoginInter");
        }

        DWLogUtil.d("DWStatistics:onLoginInter" );
    }

    public void onLoginBtn(String event) {
        if (staPlugin != null) {
            staPlugin.onLoginBtn(event);
            DWLogUtil.d("DWStatistics:onLoginInter");
        }

        DWLogUtil.d("DWStatistics:onLoginBtn" );
    }

    public void onRegisterInter(String event) {
        if (staPlugin != null) {
            staPlugin.onRegisterInter(event);
            DWLogUtil.d("DWStatistics:onLoginInter");
        }

        DWLogUtil.d("DWStatistics:onRegisterInter" );
    }

    public void onRegisterBtn(String event) {
        if (staPlugin != null) {
            staPlugin.onRegisterBtn(event);
            DWLogUtil.d("DWStatistics:onLoginInter");
        }

        DWLogUtil.d("DWStatistics:onRegisterBtn" );
    }
}
