/*
 * Logs in with a phone number and password. loginAccount sends input 1 as the account name, so the
 * number stands where other screens take an account. Its one link goes back to code login and
 * carries over the typed number.
 */
package com.dw.sdk.activity;

import android.content.Context;

/**
 * 手机快速登录 - 手机号 + 密码登录（MenuMobileLoginWithPwd）。
 */
public class DwMobileLoginWithPwd extends DwFormDialog {

    private static DwMobileLoginWithPwd sDialog;//单例模式

    public DwMobileLoginWithPwd(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwMobileLoginWithPwd getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwMobileLoginWithPwd(context);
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
        return DwDialogManager.MenuMobileLoginWithPwd;
    }

    @Override
    protected void setUp() {
        title("密码登录");
        input(1, "请输入手机号", PHONE);
        input(2, "请输入密码", PASSWORD);
        submit("登录");
        links("验证码登录");
    }

    @Override
    protected void onSubmit() {
        // Same path as account login: both inputs must be non-empty, a failure is toasted, and
        // success closes this screen.
        loginAccount();
    }

    @Override
    protected void onLink(String link) {
        // The number is stored in the code screen before it is shown, so it appears in input 1
        // there.
        DwMobileLoginWithCode.getInstance(mContext).fill(get(1));
        go(DwDialogManager.MenuMobileLoginWithCode);
    }
}
