/*
 * Form for setting the current account's password, with two password fields. On submit, the first
 * field is sent through DwUserModel.SdkSetPwd with the dialog's done() callback, and onDone shows
 * a success toast before the base handling. Its singleton is separate from that of the subclass
 * DwSelfHelpConfirmPwd.
 */
package com.dw.sdk.activity;

import android.content.Context;

import cn.bravoto.framework.util.ToastUtil;

import com.dw.sdk.model.DwUserModel;
import com.dw.sdk.result.DwBaseResult;

/**
 * 首次登录设置密码（MenuSetPwd）：为当前账号设置密码。
 */
public class DwSetPwd extends DwFormDialog {

    private static DwSetPwd sDialog;//单例模式

    public DwSetPwd(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwSetPwd getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwSetPwd(context);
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
        return DwDialogManager.MenuSetPwd;
    }

    @Override
    protected void setUp() {
        title("设置密码");
        input(1, "请输入密码", PASSWORD);
        input(2, "请再次输入密码", PASSWORD);
        submit("确定");
    }

    @Override
    protected void onSubmit() {
        // same is checked only when both fields are filled, and only field 1 is sent because the
        // two matched. When no user is logged in, SdkSetPwd answers -1 "请先登录" without a server
        // call.
        if (filled(1, 2) && same(1, 2))
            DwUserModel.SdkSetPwd(activity(), get(1), done());
    }

    @Override
    protected void onDone(DwBaseResult result) {
        ToastUtil.showToast(mContext, "密码设置成功");
        super.onDone(result);
    }
}
