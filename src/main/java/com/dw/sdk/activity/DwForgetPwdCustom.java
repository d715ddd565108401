package com.dw.sdk.activity;

/**
 * 忘记密码时的自定义布局: the screen of MenuForgetPwdCustom is DwCustomerActivity, so this name only
 * hands DestoryInstance on to it.
 */
public class DwForgetPwdCustom {

    /**
     * Callers that destroy MenuForgetPwdCustom under this name reach DwCustomerActivity's
     * singleton.
     */
    public static void DestoryInstance() {
        DwCustomerActivity.DestoryInstance();
    }
}
