package com.dw.sdk.activity;

import android.content.Context;

import cn.bravoto.framework.util.ToastUtil;

import com.dw.sdk.model.DwUserModel;
import com.dw.sdk.result.DwBaseResult;

/**
 * 实名认证（MenuAuth）：真实姓名 + 18 位身份证号；只有 DwDialogManager.authDialogCanClose 时可关闭。
 */
public class DwAuth extends DwFormDialog {

    private static DwAuth sDialog;//单例模式

    public DwAuth(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwAuth getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwAuth(context);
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
        return DwDialogManager.MenuAuth;
    }

    @Override
    protected void setUp() {
        title("实名认证");
        message("根据国家规定，游戏用户需进行实名认证");
        input(1, "请输入真实姓名", TEXT);
        input(2, "请输入身份证号", TEXT);
        submit("提交");
        closable(DwDialogManager.authDialogCanClose);
    }

    @Override
    protected void onSubmit() {
        if (!filled(1, 2))
            return;
        if (get(2).length() != 18) {
            ToastUtil.showToast(mContext, "请输入18位身份证号");
            return;
        }
        DwUserModel.SdkRealName(activity(), get(1), get(2), done());
    }

    @Override
    protected void onDone(DwBaseResult result) {
        ToastUtil.showToast(mContext, "实名认证成功");
        super.onDone(result);
    }

    @Override
    protected void close() {
        if (DwDialogManager.authDialogCanClose)
            super.close();
    }
}
