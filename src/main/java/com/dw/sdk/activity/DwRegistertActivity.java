/*
 * Account registration form with an account field, a password field and a password repeat field, a
 * register button and a back-to-login link. Submitting hands over to the inherited register(), and
 * the link switches the dialog manager to the login screen.
 */
package com.dw.sdk.activity;

import android.content.Context;

/**
 * 账号注册（MenuRegistert）：账号、密码、确认密码，注册即登录。
 */
public class DwRegistertActivity extends DwFormDialog {

    private static DwRegistertActivity sDialog;//单例模式

    public DwRegistertActivity(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwRegistertActivity getInstance(Context context) {
        // Same lazy singleton as the other screens, locked on DwBaseDialog.class. A null context
        // before the first build yields null.
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwRegistertActivity(context);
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
        return DwDialogManager.MenuRegistert;
    }

    @Override
    protected void setUp() {
        title("注册账号");
        input(1, "请输入账号", TEXT);
        input(2, "请输入密码", PASSWORD);
        input(3, "请再次输入密码", PASSWORD);
        submit("注册");
        links("返回登录");
    }

    @Override
    protected void onSubmit() {
        register();
    }

    @Override
    protected void onLink(String link) {
        // The link text is ignored, since this screen has a single link.
        go(DwDialogManager.MenuLogin);
    }
}
