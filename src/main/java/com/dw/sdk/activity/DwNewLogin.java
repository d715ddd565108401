/*
 * Login screen with two modes held in mMobile: account and password, or phone and code. showLogin
 * and showMobileLogin set the mode and rebuild the form at once if it is showing, or leave it for
 * the next show. Submit then calls the matching DwUserModel login. Links lead to registration, the
 * other mode, forgotten password or guest login.
 */
package com.dw.sdk.activity;

import android.content.Context;

/**
 * 新布局登录界面（MenuNewLogin）：showLogin() 账号密码登录，showMobileLogin() 手机验证码登录。
 * The mode may be chosen before or after the dialog is shown.
 */
public class DwNewLogin extends DwFormDialog {

    private static DwNewLogin sDialog;//单例模式

    /**
     * Defaults to false, so a new instance shows account login until showMobileLogin is called.
     */
    private boolean mMobile;//true 手机验证码登录，false 账号密码登录

    public DwNewLogin(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwNewLogin getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwNewLogin(context);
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
        return DwDialogManager.MenuNewLogin;
    }

    @Override
    protected void setUp() {
        if (mMobile) {
            title("手机登录");
            input(1, "请输入手机号", PHONE);
            input(2, "请输入验证码", NUMBER);
            code("login");
            submit("登录");
            links("账号登录");
            // fromFlag is 1 in phone mode and 3 in account mode; DwNewService uses it to pick
            // where to return.
            terms(1);
        } else {
            title("账号登录");
            input(1, "请输入账号", TEXT);
            input(2, "请输入密码", PASSWORD);
            submit("登录");
            links("注册", "手机登录", "忘记密码", "游客登录");
            terms(3);
        }
    }

    /**
     * 账号密码登录
     */
    public void showLogin() {
        mMobile = false;
        refresh();
    }

    /**
     * 手机验证码登录
     */
    public void showMobileLogin() {
        mMobile = true;
        refresh();
    }

    @Override
    protected void onSubmit() {
        if (mMobile) {
            loginCode();
        } else {
            loginAccount();
        }
    }

    @Override
    protected void onLink(String link) {
        // The cases match the link texts set in setUp. If a text changes here without the case, a
        // tap on it falls to the guest branch.
        switch (link) {
            case "注册":
                go(DwDialogManager.MenuNewRegister);
                // The mode is set after go shows the register screen, and refresh rebuilds it in
                // account mode.
                DwNewRegister.getInstance(mContext).showRegister();
                break;
            case "手机登录":
                showMobileLogin();
                break;
            case "账号登录":
                showLogin();
                break;
            case "忘记密码":
                go(DwDialogManager.MenuForgetpwd);
                break;
            default://游客登录
                guest();
                break;
        }
    }
}
