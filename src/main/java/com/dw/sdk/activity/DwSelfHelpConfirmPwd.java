/*
 * Reuses DwSetPwd's password form and submit under its own flag and its own singleton, separate
 * from DwSetPwd's. After the set-password result is handled, it opens the bind-success tips
 * screen.
 */
package com.dw.sdk.activity;

import android.content.Context;

import com.dw.sdk.result.DwBaseResult;

/**
 * 游客自主绑定手机后设置密码（MenuSelfHelpConfirmPwd）：同 DwSetPwd，成功后显示绑定成功提示。
 */
public class DwSelfHelpConfirmPwd extends DwSetPwd {

    private static DwSelfHelpConfirmPwd sDialog;//单例模式

    public DwSelfHelpConfirmPwd(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwSelfHelpConfirmPwd getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwSelfHelpConfirmPwd(context);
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
        return DwDialogManager.MenuSelfHelpConfirmPwd;
    }

    @Override
    protected void onDone(DwBaseResult result) {
        // Runs DwSetPwd's toast and the base handling first, then shows MenuSaftBindTips, so the
        // tips open after this screen's own completion steps.
        super.onDone(result);
        DwDialogManager.show(mContext, DwDialogManager.MenuSaftBindTips);
    }
}
