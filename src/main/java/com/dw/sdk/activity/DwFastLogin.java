/*
 * Lists the accounts saved on this device, one tappable row each, and logs in with the chosen
 * account's uid and SDK token. With no saved users it shows a notice instead. Either way, a link
 * leads to account login in DwNewLogin, and the 服务条款 line opens the terms screen.
 */
package com.dw.sdk.activity;

import android.content.Context;
import android.view.View;

import cn.bravoto.framework.util.CheckDoubleClick;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.UserData;

import com.dw.sdk.DWPlatform;
import com.dw.sdk.model.DwUserModel;

import java.util.ArrayList;

/**
 * 快速登录（MenuFastLogin）：本机保存过的账号各占一行，点一下用它的 token 登录。
 */
public class DwFastLogin extends DwFormDialog {

    private static DwFastLogin sDialog;//单例模式

    public DwFastLogin(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwFastLogin getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwFastLogin(context);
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
        return DwDialogManager.MenuFastLogin;
    }

    @Override
    protected void setUp() {
        title("选择账号");
        // Fetched on each show, because setUp runs at every onStart after the list is emptied.
        ArrayList<UserData> users = DWPlatform.getInstance().getmAllUsers();
        if (users == null || users.isEmpty()) {
            message("暂无已登录账号");
        } else {
            // user is final, so each row's listener keeps its own account.
            for (final UserData user : users) {
                row(user.getUserName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows have their own listeners, so they repeat the form's fast-click
                        // guard.
                        if (CheckDoubleClick.isFastDoubleClick())
                            return;
                        DWLogUtil.d("DwFastLogin " + user.getUserName());
                        // The screen closes first; a failure reaches the game through the login callback.
                        DwDialogManager.dismiss(flag());
                        DwUserModel.SdkTokenlogin(activity(), user.getUid(), user.getSdkToken());
                    }
                });
            }
        }
        links("其他账号登录");
        // Passes 5 as DwNewService.fromFlag, the value that screen uses to pick where to return
        // after the terms close.
        terms(5);
    }

    @Override
    protected void onLink(String link) {
        // The only link is 其他账号登录, so any tap opens DwNewLogin in account mode and closes this
        // list.
        toNewLogin(false);
    }
}
