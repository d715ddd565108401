package com.dw.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.bravoto.copydata.plugin.ProxyCopyDataPlugin;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.ResourcesUtil;

import com.dw.sdk.DWPlatform;

/**
 * Explains why the SDK needs the storage and phone-state permissions (shown after init while storage
 * is not granted). "去授权" asks for them (ProxyCopyDataPlugin.permissionAsk) and, when the game asked
 * for login meanwhile (DWPlatform.login only records it while this shows), logs in.
 */
public class DwPermissionAsk extends DwBaseDialogAct {

    private static DwPermissionAsk sDialog;

    private final Activity mActivity;

    /** Set by DWPlatform.login when it was called while this dialog showed. */
    public boolean mHasCallLoginMethod = false;

    public DwPermissionAsk(Activity activity) {
        super(activity);
        // The first activity is kept, and the login after 去授权 runs on it.
        mActivity = activity;
    }

    /**
     * The one dialog, built with the first activity given (null when none exists and activity is
     * null).
     */
    public static DwPermissionAsk getInstance(Activity activity) {
        if (sDialog == null && activity != null) {
            synchronized (DwBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DwPermissionAsk(activity);
                }
            }
        }
        return sDialog;
    }

    /**
     * Drops the dialog, so the next getInstance builds one on the new activity.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dw_permission_ask"));
        // No back key or outside touch closes it; only 去授权 does.
        setCancelable(false);
        findViewById(ResourcesUtil.getViewID(mContext, "dw_permission_sure"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DWLogUtil.d("DwPermissionAsk 去授权");
                        ProxyCopyDataPlugin.permissionAsk();
                        // The dialog is dismissed as soon as the request call returns.
                        dismiss();
                        if (mHasCallLoginMethod) {
                            // The flag is cleared before the login, so a later 去授权 tap cannot
                            // start this login again.
                            mHasCallLoginMethod = false;
                            DWPlatform.getInstance().login(mActivity);
                        }
                    }
                });
    }
}
