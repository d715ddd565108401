package com.dw.sdk.activity;

import android.content.Context;

/**
 * The class the dialog singletons lock on while they create their instance.
 */
public class DwBaseDialog extends DwBaseDialogAct {

    /**
     * Both constructors only pass through to DwBaseDialogAct; this class adds nothing of its own.
     */
    public DwBaseDialog(Context context) {
        super(context);
    }

    public DwBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
