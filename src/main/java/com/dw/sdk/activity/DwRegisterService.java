/*
 * Shows the platform's user agreement as a one-button form dialog under the MenuRegisterService
 * flag. setUp fills in the title, a loading placeholder and the agree button, then asks dwHttp for
 * the agreement text and swaps it in when it arrives. The static getInstance, DismissInstance and
 * DestoryInstance calls keep one shared dialog.
 */
package com.dw.sdk.activity;

import android.content.Context;
import android.text.Html;

import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.util.ToastUtil;
import cn.bravoto.framework.util.dwHttp;

import org.json.JSONObject;

/**
 * 注册服务条款（MenuRegisterService）：平台的用户协议，同意即关闭。
 */
public class DwRegisterService extends DwFormDialog {

    private static DwRegisterService sDialog;//单例模式

    public DwRegisterService(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwRegisterService getInstance(Context context) {
        // The context is used only when the dialog is first built, so with no dialog yet and a
        // null context this returns null. The lock is the DwBaseDialog class, which the other
        // dialog singletons share.
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwRegisterService(context);
                }
            }
        }
        return sDialog;
    }

    public static void DismissInstance() {
        if (sDialog != null)
            sDialog.dismiss();
    }

    /**
     * Unlike DismissInstance, this drops the instance, so the next getInstance builds a new dialog
     * on the context it is given.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    protected int flag() {
        return DwDialogManager.MenuRegisterService;
    }

    @Override
    protected void setUp() {
        title("用户协议");
        // This placeholder stays as the text when the request fails or the agreement comes back
        // empty.
        message("加载中...");
        submit("同意");
        dwHttp.SdkGetSdkAgreement(new dwHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String agreement = data.optString("agreement", "");
                if (!StringUtil.isEmpty(agreement))
                    message(Html.fromHtml(agreement));
            }

            @Override
            public void onFail(JSONObject result) {
                DWLogUtil.e("DwRegisterService agreement failed: " + result);
            }

            @Override
            public void onComplete() {
                DWLogUtil.d("DwRegisterService agreement done");
            }

            @Override
            public void onMessage(String msg) {
                ToastUtil.showToast(mContext, msg);
            }
        });
    }
}
