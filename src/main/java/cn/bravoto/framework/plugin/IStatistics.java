/*
 * Declares the calls a statistics plugin must answer: account and payment events, free-form
 * events, exit, the activity lifecycle and the login and register screen steps.
 */
package cn.bravoto.framework.plugin;

import android.content.Context;
import android.os.Bundle;

import cn.bravoto.framework.bean.DWPayParam;
import cn.bravoto.framework.bean.DWRoleParam;

/**
 * A statistics plugin (the STAJAR class) as DWStatistics drives it.
 */
public interface IStatistics {

    void initWithKeyAndChannelId(Context context, String key, String channelId);

    void setRegisterWithAccountID(String userID);

    void setLoginSuccessBusiness(String userID);

    /**
     * Plain variant with no role or pay objects; the Game variants below add those plus the rate,
     * transaction id and pay method.
     */
    void setPaymentStart(String userID, String iapId, String currencyType, float virtualCurrencyAmount);

    void setPayment(String userID, String iapId, String currencyType, float virtualCurrencyAmount);

    void setEvent(String event);

    /**
     * DWPay's order call to DWStatistics.setGamePaymentStart uses this argument order: the price
     * as virtualCurrencyAmount, "CNY", rate 1, the server order id as transactionId and paymethod
     * 0.
     */
    void setGamePaymentStart(DWRoleParam roleParam, DWPayParam payParam, String userID, String iapId, String currencyType,
                             float virtualCurrencyAmount, float rate, String transactionId, int paymethod);

    void setGamePayment(DWRoleParam roleParam, DWPayParam payParam, String userID, String iapId, String currencyType,
                        float virtualCurrencyAmount, float rate, String transactionId, int paymethod);

    void setGameEvent(DWRoleParam roleParam, String event);

    void exitSdk();

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onRestart();

    void onLoginInter(String event);

    void onLoginBtn(String event);

    void onRegisterInter(String event);

    void onRegisterBtn(String event);
}
