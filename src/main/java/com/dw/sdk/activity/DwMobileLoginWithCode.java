/*
 * Logs in by phone number and code. The code button sends a login code to input 1, and submit
 * calls SdkCodeLogin with the number and code. Its one link switches to the phone-and-password
 * screen and carries the typed number over.
 */
package com.dw.sdk.activity;

import android.content.Context;

/**
 * 手机快速登录 - 手机验证码登录（MenuMobileLoginWithCode）。
 */
public class DwMobileLoginWithCode extends DwFormDialog {

    private static DwMobileLoginWithCode sDialog;//单例模式

    public DwMobileLoginWithCode(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwMobileLoginWithCode getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwMobileLoginWithCode(context);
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
        return DwDialogManager.MenuMobileLoginWithCode;
    }

    @Override
    protected void setUp() {
        title("验证码登录");
        input(1, "请输入手机号", PHONE);
        input(2, "请输入验证码", NUMBER);
        // Shown here too, so a user arriving from DwMobileLogin can ask for another code without
        // going back.
        code("login");
        submit("登录");
        links("密码登录");
    }

    @Override
    protected void onSubmit() {
        loginCode();
    }

    @Override
    protected void onLink(String link) {
        // get(1) is read before go dismisses this screen; this screen's inputs are cleared only on
        // its next show.
        DwMobileLoginWithPwd.getInstance(mContext).fill(get(1));
        go(DwDialogManager.MenuMobileLoginWithPwd);
    }
}
