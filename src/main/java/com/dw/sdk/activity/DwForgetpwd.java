/*
 * Resets a password by phone. The user enters a number, asks for a reset-type code, then submits
 * the code with a new password through DwUserModel.SdkResetPwd. A successful answer shows a toast
 * and goes to DwNewLogin in account mode. A failed one is toasted and the form stays.
 */
package com.dw.sdk.activity;

import android.content.Context;

import cn.bravoto.framework.util.ToastUtil;

import com.dw.sdk.model.DwUserModel;
import com.dw.sdk.result.DwBaseResult;

/**
 * 忘记密码（MenuForgetpwd）：手机验证码重置密码，成功后回到账号登录。
 */
public class DwForgetpwd extends DwFormDialog {

    private static DwForgetpwd sDialog;//单例模式

    public DwForgetpwd(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwForgetpwd getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwForgetpwd(context);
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
        return DwDialogManager.MenuForgetpwd;
    }

    @Override
    protected void setUp() {
        title("忘记密码");
        input(1, "请输入手机号", PHONE);
        input(2, "请输入验证码", NUMBER);
        // The code button sends to the number in input 1, so the phone field must be filled before
        // asking for a code.
        code("reset");
        input(3, "请输入新密码", PASSWORD);
        submit("重置密码");
        links("返回登录");
    }

    @Override
    protected void onSubmit() {
        // All three inputs must be non-empty. The new password is entered once, with no match
        // check.
        if (filled(1, 2, 3))
            DwUserModel.SdkResetPwd(activity(), get(1), get(2), get(3), done());
    }

    @Override
    protected void onDone(DwBaseResult result) {
        ToastUtil.showToast(mContext, "密码重置成功");
        toNewLogin(false);
    }

    @Override
    protected void onLink(String link) {
        toNewLogin(false);
    }
}
