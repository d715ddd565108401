package com.dw.sdk.activity;

import android.content.Context;

/**
 * 账号保护（MenuAccountSaftBind）：与 DwSaftbind 相同的手机绑定。
 */
public class DwAccountSaftbind extends DwSaftbind {

    private static DwAccountSaftbind sDialog;//单例模式

    public DwAccountSaftbind(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwAccountSaftbind getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwAccountSaftbind(context);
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
        return DwDialogManager.MenuAccountSaftBind;
    }

    @Override
    protected void setUp() {
        super.setUp();
        title("账号保护");
    }
}
