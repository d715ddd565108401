/*
 * Registration screen with two modes held in mMobile: account with a repeated password, or phone
 * and code. In account mode, submit checks both passwords match before calling SdkRegister. In
 * phone mode, submit goes through loginCode with a login-type code. Mode links switch within this
 * screen, and 返回登录 leaves for account login.
 */
package com.dw.sdk.activity;

import android.content.Context;

/**
 * 新布局注册界面（MenuNewRegister）：showRegister() 账号注册，showMobileLogin() 手机验证码注册
 * (the code login creates the phone account). The mode may be chosen before or after showing.
 */
public class DwNewRegister extends DwFormDialog {

    private static DwNewRegister sDialog;//单例模式

    private boolean mMobile;//true 手机验证码注册，false 账号注册

    public DwNewRegister(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwNewRegister getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwNewRegister(context);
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
        return DwDialogManager.MenuNewRegister;
    }

    @Override
    protected void setUp() {
        if (mMobile) {
            title("手机注册");
            input(1, "请输入手机号", PHONE);
            input(2, "请输入验证码", NUMBER);
            // The code type is login, matching the SdkCodeLogin call that submit makes in this
            // mode.
            code("login");
            submit("注册");
            links("账号注册", "返回登录");
            terms(2);
        } else {
            title("注册账号");
            input(1, "请输入账号", TEXT);
            input(2, "请输入密码", PASSWORD);
            input(3, "请再次输入密码", PASSWORD);
            submit("注册");
            links("手机注册", "返回登录");
            // 4 in account mode and 2 in phone mode, given to DwNewService as where to return
            // after the terms close.
            terms(4);
        }
    }

    /**
     * 账号注册
     */
    public void showRegister() {
        mMobile = false;
        refresh();
    }

    /**
     * 手机验证码注册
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
            // register toasts 两次输入的密码不一致 when inputs 2 and 3 differ, and sends nothing.
            register();
        }
    }

    @Override
    protected void onLink(String link) {
        if ("手机注册".equals(link)) {
            showMobileLogin();
        } else if ("账号注册".equals(link)) {
            showRegister();
        } else {
            // Only 返回登录 is left here, which opens DwNewLogin in account mode and closes this
            // screen.
            toNewLogin(false);
        }
    }
}
