/*
 * Offers the first choice of how to log in. The submit button opens DwNewLogin in phone-code mode,
 * and the two links open it in account mode or start a guest login. There are no inputs, only a
 * title, a button and links.
 */
package com.dw.sdk.activity;

import android.content.Context;

/**
 * 登录方式选择（MenuLoginTypeSelect）：手机登录、账号登录、游客登录。
 */
public class DwLoginTypeSelect extends DwFormDialog {

    private static DwLoginTypeSelect sDialog;//单例模式

    public DwLoginTypeSelect(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwLoginTypeSelect getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwLoginTypeSelect(context);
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
        return DwDialogManager.MenuLoginTypeSelect;
    }

    @Override
    protected void setUp() {
        title("选择登录方式");
        submit("手机登录");
        links("账号登录", "游客登录");
    }

    @Override
    protected void onSubmit() {
        // true selects phone mode right after DwNewLogin is shown.
        toNewLogin(true);
    }

    @Override
    protected void onLink(String link) {
        // Any link other than 账号登录 is 游客登录, which closes this screen before the guest login
        // starts.
        if ("账号登录".equals(link)) {
            toNewLogin(false);
        } else {
            guest();
        }
    }
}
