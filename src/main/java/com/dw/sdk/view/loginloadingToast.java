package com.dw.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.ResourcesUtil;
import cn.bravoto.framework.util.UserDateCacheUtil;

import com.dw.sdk.DWConfigManager;
import com.dw.sdk.listener.DwCallBack;
import com.dw.sdk.result.DwBaseResult;

/**
 * The "{name}，正在登录..." bar shown at the top of the game for a moment before an auto-login, with
 * a "切换账号" way out. After SHOW_TIME the bar goes and the callback gets DwBaseResult(0, name);
 * after 切换账号 auto-login is turned off and, once that moment has passed, the change-account
 * callback gets DwBaseResult(0, "切换账号") instead (the game then asks for login, which shows the
 * login screen). Waiting keeps that login call out of DWSDK.login's 2 s debounce.
 */
public class loginloadingToast {

    private static final long SHOW_TIME = 2000;
    /** The switch is reported this long after SHOW_TIME, safely past DWSDK.login's debounce. */
    private static final long SWITCH_MARGIN = 100;

    /**
     * Main-looper handler, so the delayed login and switch reports always run on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Dialog sDialog;
    private static Runnable sPending;

    public static void Show(Context context, String name, final DwCallBack<DwBaseResult> cb) {
        // Clears any earlier bar and its pending callback, so only the latest Show can report.
        Dismiss();
        // A null name is shown and reported as an empty string.
        final String userName = name == null ? "" : name;
        // Fixed once at show time. Shown at uptime 5000, the name is reported at 7000, and a
        // switch tapped at any point is reported at 7100.
        final long endTime = SystemClock.uptimeMillis() + SHOW_TIME;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourcesUtil.getLayoutId(context, "dw_login_loading"));
        // Back does not close the bar; the timer, 切换账号 or Dismiss do.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(ResourcesUtil.getViewID(context, "dw_loading_text")))
                .setText(userName + "，正在登录...");
        dialog.findViewById(ResourcesUtil.getViewID(context, "dw_loading_switch"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DWLogUtil.d("loginloadingToast 切换账号");
                        // Dismiss also drops the pending login report, so after a switch the name
                        // is never reported.
                        Dismiss();
                        UserDateCacheUtil.setCanAutoLogin(false);
                        // Waits out the rest of the shown time plus the margin, not a fresh delay;
                        // a time already past runs at the next turn of the loop.
                        schedule(endTime + SWITCH_MARGIN, new Runnable() {
                            @Override
                            public void run() {
                                sPending = null;
                                DwCallBack<DwBaseResult> change = DWConfigManager.getChangeAccountCallback();
                                if (change != null) {
                                    change.onCallback(new DwBaseResult(0, "切换账号"));
                                }
                            }
                        });
                    }
                });

        // Non-modal bar at the top: the game stays visible and usable behind it.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Touches outside the bar reach the game behind it.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        // Kept before show so Dismiss can reach it from either callback or when the activity ends.
        sDialog = dialog;
        dialog.show();

        schedule(endTime, new Runnable() {
            @Override
            public void run() {
                sPending = null;
                Dismiss();
                // cb is called without a null check, so callers must pass one.
                cb.onCallback(new DwBaseResult(0, userName));
            }
        });
    }

    /**
     * Takes the bar away and drops the callback still waiting (also when the game activity goes).
     */
    public static void Dismiss() {
        if (sPending != null) {
            sHandler.removeCallbacks(sPending);
            sPending = null;
        }
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }

    /**
     * Only one callback is tracked; a new one replaces the reference, so both callers dismiss
     * first.
     */
    private static void schedule(long uptime, Runnable runnable) {
        sPending = runnable;
        sHandler.postAtTime(runnable, uptime);
    }
}
