/*
 * Shows the customer-service screen under the MenuForgetPwdCustom flag: one message with the
 * contact text from DWSDKConfig.CustomQQ and a 关闭 button that dismisses it. When a role is known,
 * its server and role names are added to the message. The form is rebuilt on each show, so the
 * role lines are read again every time.
 */
package com.dw.sdk.activity;

import android.content.Context;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.util.StringUtil;

import com.dw.sdk.aidl.AidlPluginImp;

import org.json.JSONObject;

/**
 * 客服（MenuForgetPwdCustom，也是 DWPlatform 的客服中心）：初始化数据里的客服联系方式和当前角色。
 */
public class DwCustomerActivity extends DwFormDialog {

    private static DwCustomerActivity sDialog;//单例模式

    public DwCustomerActivity(Context context) {
        super(context);
    }

    /**
     * 单例模式
     */
    public static DwCustomerActivity getInstance(Context context) {
        // Returns the one instance, built with the first non-null context given; a null context
        // before that returns null.
        if (sDialog == null && context != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwCustomerActivity(context);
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
            // Clearing the reference lets the next getInstance build a dialog on a new context.
            sDialog = null;
        }
    }

    @Override
    protected int flag() {
        return DwDialogManager.MenuForgetPwdCustom;
    }

    @Override
    protected void setUp() {
        title("客服");
        String text = StringUtil.isEmpty(DWSDKConfig.CustomQQ) ? "暂无客服信息" : DWSDKConfig.CustomQQ;
        // A null role leaves only the contact text; optString gives "" for a missing name.
        JSONObject role = AidlPluginImp.getInstance().getRoleInfo();
        if (role != null) {
            text += "\n\n区服：" + role.optString("serverName") + "\n角色：" + role.optString("roleName");
        }
        message(text);
        submit("关闭");
    }
}
