/*
 * First step of phone login: the user enters a number, and the submit button sends a login code to
 * it. Once the send succeeds, the number is handed to DwMobileLoginWithCode, and that screen
 * replaces this one.
 */
package com.dw.sdk.activity;

import android.content.Context;

/**
 * 手机号快速登录（MenuMobileLogin）：发送验证码后转到 DwMobileLoginWithCode，手机号已填好。
 */
public class DwMobileLogin extends DwFormDialog {

    private static DwMobileLogin sDialog;//单例模式

    public DwMobileLogin(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwMobileLogin getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwMobileLogin(context);
                }
            }
        }
        return sDialog;
    }

    public static void DismissInstance() {
        if (sDialog != null)
            sDialog.dismiss();
    }

    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    protected int flag() {
        return DwDialogManager.MenuMobileLogin;
    }

    @Override
    protected void setUp() {
        title("手机号登录");
        input(1, "请输入手机号", PHONE);
        submit("获取验证码");
    }

    @Override
    protected void onSubmit() {
        // The submit button here does what the code button does on other screens. An empty number
        // is refused by filled(1), which toasts the hint.
        sendCode("login");
    }

    @Override
    protected void onCodeSent(String phone) {
        super.onCodeSent(phone);
        // fill comes before go so the number is waiting when the next screen's onStart rebuilds
        // its form.
        DwMobileLoginWithCode.getInstance(mContext).fill(phone);
        go(DwDialogManager.MenuMobileLoginWithCode);
    }
}
