/*
 * Binds a phone number to the logged-in account. The form takes the phone in field 1 and the code
 * in field 2, and submit passes both to DwUserModel.SdkBindPhone with the dialog's done()
 * callback. onDone shows a toast, hands the phone to DwDialogManager.mListener if one is set, then
 * lets the base dialog finish.
 */
package com.dw.sdk.activity;

import android.content.Context;

import cn.bravoto.framework.util.ToastUtil;

import com.dw.sdk.model.DwUserModel;
import com.dw.sdk.result.DwBaseResult;

/**
 * 安全绑定手机（MenuSaftBind，登录后）：手机验证码绑定到当前账号，成功后告诉 DwDialogManager.mListener。
 */
public class DwSaftbind extends DwFormDialog {

    private static DwSaftbind sDialog;//单例模式

    public DwSaftbind(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwSaftbind getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwSaftbind(context);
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
        return DwDialogManager.MenuSaftBind;
    }

    @Override
    protected void setUp() {
        title("绑定手机");
        input(1, "请输入手机号", PHONE);
        input(2, "请输入验证码", NUMBER);
        // "bind" is the code type that SdkSendCode expects for binding.
        code("bind");
        submit("绑定");
    }

    @Override
    protected void onSubmit() {
        // Nothing is sent unless both fields are filled. With nobody logged in, SdkBindPhone
        // answers the callback with -1 "请先登录" instead of calling the server.
        if (filled(1, 2))
            DwUserModel.SdkBindPhone(activity(), get(1), get(2), done());
    }

    @Override
    protected void onDone(DwBaseResult result) {
        ToastUtil.showToast(mContext, "手机绑定成功");
        if (DwDialogManager.mListener != null)
            DwDialogManager.mListener.onBindSuccess(get(1));
        super.onDone(result);
    }
}
