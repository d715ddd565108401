/*
 * Message-only dialog telling the player that the guest account now has a phone bound and can log
 * in with it. It has one confirm button and no submit handler of its own.
 */
package com.dw.sdk.activity;

import android.content.Context;

/**
 * 游客绑定成功提示（MenuSaftBindTips）。
 */
public class DwSaftbindTips extends DwFormDialog {

    private static DwSaftbindTips sDialog;//单例模式

    public DwSaftbindTips(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwSaftbindTips getInstance(Context context) {
        // Built once on the first non-null context. DestoryInstance clears it, so a later call
        // builds a new one.
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwSaftbindTips(context);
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
        return DwDialogManager.MenuSaftBindTips;
    }

    @Override
    protected void setUp() {
        title("提示");
        message("游客账号已成功绑定手机，可使用手机号登录");
        submit("确定");
    }
}
