/*
 * Handles account-and-password login under MenuLogin, with links to registration and to forgotten
 * password. show(String) puts an account name into input 1 before showing, so only the password is
 * left to type.
 */
package com.dw.sdk.activity;

import android.content.Context;

/**
 * 账号密码登录（MenuLogin）；MenuLoginNoPwd 用 show(String) 先填入账号。
 */
public class DwLoginActivity extends DwFormDialog {

    private static DwLoginActivity sDialog;//单例模式

    public DwLoginActivity(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwLoginActivity getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwLoginActivity(context);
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
        return DwDialogManager.MenuLogin;
    }

    /**
     * 自动登录失败时：填入账号，只需输入密码
     */
    public void show(String name) {
        // fill stores the name before show(), so the apply run by onStart puts it in input 1 after
        // clearing all inputs.
        fill(name);
        show();
    }

    @Override
    protected void setUp() {
        title("账号登录");
        input(1, "请输入账号", TEXT);
        input(2, "请输入密码", PASSWORD);
        submit("登录");
        links("注册账号", "忘记密码");
    }

    @Override
    protected void onSubmit() {
        loginAccount();
    }

    @Override
    protected void onLink(String link) {
        // Only two links exist, so any text other than 注册账号 opens the forgotten-password screen;
        // go shows the target before dismissing this one.
        go("注册账号".equals(link) ? DwDialogManager.MenuRegistert : DwDialogManager.MenuForgetpwd);
    }
}
