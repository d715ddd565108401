package com.dw.sdk.activity;

import android.content.Context;

import cn.bravoto.framework.recharge.DWBaseActivity;

/**
 * Base of the SDK's login dialogs; the window set-up lives in DWBaseActivity.
 */
public class DwBaseDialogAct extends DWBaseActivity {

    public DwBaseDialogAct(Context context) {
        super(context);
    }

    /**
     * themeResId goes to DWBaseActivity as given; the form screens all use the one-argument
     * constructor.
     */
    public DwBaseDialogAct(Context context, int themeResId) {
        super(context, themeResId);
    }
}
