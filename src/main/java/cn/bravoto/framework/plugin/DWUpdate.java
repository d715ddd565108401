/*
 * Holds one activity, the current update dialog and whether that dialog is forced. setActivity
 * must run before checkUpdate, which otherwise only logs; checkUpdate replaces any earlier dialog,
 * onResume brings a forced one back and onDestroy drops it. The other lifecycle methods only log.
 */
package cn.bravoto.framework.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.StringUtil;

import org.json.JSONObject;

/**
 * Offers the app update that the init data's "update" object announces: a dialog whose button
 * opens the download address. A forced update (update_type 1) cannot be put off and comes back
 * when the game resumes.
 */
public class DWUpdate {

    private static DWUpdate instance;

    private static byte[] lock = new byte[0];

    private Activity mActivity;

    private AlertDialog mDialog;

    private boolean mForced = false;

    private DWUpdate() {
    }

    public static DWUpdate getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DWUpdate();
                }
            }
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void checkUpdate(JSONObject update) {
        // optInt yields 0 for a missing or non-numeric field, so only is_update 1 (or "1") goes
        // on.
        if (update == null || update.optInt("is_update") != 1) {
            DWLogUtil.d("DWUpdate: 无需更新");
            return;
        }
        final String url = update.optString("update_url");
        if (StringUtil.isEmpty(url) || mActivity == null) {
            DWLogUtil.e("DWUpdate: 更新地址为空或没有activity");
            return;
        }
        // Set only once the checks above pass; an early return keeps the flag and the dialog of an
        // earlier call.
        mForced = update.optInt("update_type") == 1;
        String msg = update.optString("update_msg");
        // When forced, the dialog cannot be cancelled and, below, gets no later button, so the
        // update button is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle("发现新版本")
                .setMessage(StringUtil.isEmpty(msg) ? "有新版本可以更新" : msg)
                .setCancelable(!mForced)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads mActivity when clicked, not when built, so a later setActivity
                        // changes the context that opens the address.
                        DWPay.openUrl(mActivity, url);
                    }
                });
        if (!mForced) {
            // A null listener still closes the dialog on click.
            builder.setNegativeButton("以后再说", null);
        }
        // Closes an earlier dialog that is still showing before its reference is replaced, so two
        // never stack.
        dismiss();
        mDialog = builder.create();
        mDialog.show();
        DWLogUtil.d("DWUpdate: 发现新版本 " + url + " forced " + mForced);
    }

    public void onStart() {
        DWLogUtil.d("DWUpdate onStart");
    }

    public void onPause() {
        DWLogUtil.d("DWUpdate onPause");
    }

    /**
     * The dialog closes when its button opens the browser; a forced one is shown again here.
     */
    public void onResume() {
        if (mForced && mDialog != null && !mDialog.isShowing() && mActivity != null && !mActivity.isFinishing()) {
            mDialog.show();
        }
    }

    public void onNewIntent(Intent intent) {
        DWLogUtil.d("DWUpdate onNewIntent");
    }

    public void onStop() {
        DWLogUtil.d("DWUpdate onStop");
    }

    /**
     * Clearing the flag stops onResume from showing it again; mActivity stays until the next
     * setActivity.
     */
    public void onDestroy() {
        dismiss();
        mDialog = null;
        mForced = false;
    }

    public void onRestart() {
        DWLogUtil.d("DWUpdate onRestart");
    }

    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
