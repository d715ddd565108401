package com.dw.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.plugin.IUserPlugin;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.openapi.DWSDK;

import com.dw.sdk.activity.DwDialogManager;
import com.dw.sdk.activity.DwPermissionAsk;
import com.dw.sdk.aidl.FloatBallPlugin;
import com.dw.sdk.exception.DwException;
import com.dw.sdk.listener.DwCallBack;
import com.dw.sdk.result.DwBaseResult;
import com.dw.sdk.util.PermissionUtils;
import com.dw.sdk.view.loginloadingToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The official user plugin (config LOGINJAR): drives DWPlatform for DWUser and turns DWPlatform's
 * answers into the game's result codes: 3 login done {uid, userid, account, token}, 4 login failed
 * {msg}, 5 paid (order), 6 not paid (order or {msg}), 7 logged out, 8 account switched.
 */
public class DwUserPlugin implements IUserPlugin {

    private static final String TAG = "DwUserPlugin";

    private Activity activity() {
        return DWSDK.getInstance().getActivity();
    }

    private static void result(int code, JSONObject data) {
        DWLogUtil.d(TAG, "result " + code + " " + data);
        DWSDK.getInstance().getResultCallback().onResult(code, data);
    }

    private static JSONObject msg(String msg) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg", msg == null ? "" : msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void attachBaseContext(Context base) {
        // The official login has no channel SDK to attach to the application.
        DWLogUtil.d(TAG, "attachBaseContext");
    }

    @Override
    public void applicationOnCreate(Context context) {
        DWLogUtil.d(TAG, "applicationOnCreate");
    }

    /**
     * Starts DWPlatform, sets its login, pay and change-account callbacks, then explains the
     * permissions while storage is not granted.
     */
    @Override
    public void initChannelSDK() {
        Activity activity = activity();
        try {
            DWPlatform.getInstance().initSDK(activity, DWSDKConfig.DW_GAMEID, "",
                    activity.getPackageName(), "", "", "", false);
        } catch (DwException e) {
            DWLogUtil.e(TAG + " initSDK: " + e.getMessage());
        }
        DWPlatform.getInstance().setLoginCallback(new DwCallBack<DwBaseResult>() {
            @Override
            public void onCallback(DwBaseResult r) {
                if (r.getCode() == 0) {
                    result(3, r.getData());
                } else {
                    result(4, msg(r.getMsg()));
                }
            }
        });
        DWPlatform.getInstance().setPayCallback(new DwCallBack<DwBaseResult>() {
            @Override
            public void onCallback(DwBaseResult r) {
                JSONObject data = r.getData() != null ? r.getData() : msg(r.getMsg());
                result(r.getCode() == 0 ? 5 : 6, data);
            }
        });
        DWPlatform.getInstance().setChangeAccountCallback(new DwCallBack<DwBaseResult>() {
            @Override
            public void onCallback(DwBaseResult r) {
                result(8, msg(r.getMsg()));
            }
        });

        if (!PermissionUtils.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            DwPermissionAsk.getInstance(activity).show();
        }
    }

    @Override
    public void login() {
        DWPlatform.getInstance().login(activity());
    }

    @Override
    public void logout() {
        DWPlatform.getInstance().logout(activity(), new DwCallBack<DwBaseResult>() {
            @Override
            public void onCallback(DwBaseResult r) {
                if (r.getCode() == 0) {
                    result(7, msg(r.getMsg()));
                } else {
                    DWLogUtil.e(TAG + " logout: " + r.getMsg());
                }
            }
        });
    }

    // DWSDK reports these three events itself; the official login adds nothing to them.
    @Override
    public void CheckUpdateStart() {
        DWLogUtil.d(TAG, "CheckUpdateStart");
    }

    @Override
    public void CheckUpdateFinish() {
        DWLogUtil.d(TAG, "CheckUpdateFinish");
    }

    @Override
    public void ClickEnterGameButton() {
        DWLogUtil.d(TAG, "ClickEnterGameButton");
    }

    @Override
    public void createRole() {
        DWPlatform.getInstance().dwcreateRole(DWSDKConfig.onCreateRoleInfo);
    }

    @Override
    public void enterGame() {
        DWPlatform.getInstance().dwenterGame(DWSDKConfig.onEnterRoleInfo);
    }

    @Override
    public void roleUpLevel() {
        DWPlatform.getInstance().dwroleUpLevel(DWSDKConfig.onLevelUpRoleInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DWPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DWLogUtil.d(TAG, "onCreate");
    }

    @Override
    public void onStart() {
        DWLogUtil.d(TAG, "onStart");
    }

    @Override
    public void onPause() {
        DWPlatform.getInstance().onPause();
    }

    @Override
    public void onResume() {
        DWPlatform.getInstance().onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        DWLogUtil.d(TAG, "onNewIntent");
    }

    @Override
    public void onStop() {
        DWPlatform.getInstance().onStop();
    }

    /**
     * The SDK's dialogs and the floating button belong to the activity that goes away.
     */
    @Override
    public void onDestroy() {
        loginloadingToast.Dismiss();
        DwPermissionAsk.DestoryInstance();
        DwDialogManager.onDestory();
        FloatBallPlugin.getInstance().closeFloat();
    }

    @Override
    public void onRestart() {
        DWLogUtil.d(TAG, "onRestart");
    }

    /**
     * Never consumes back: an SDK screen that shows handles back itself.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DWLogUtil.d(TAG, "onSaveInstanceState");
    }

    /**
     * The SDK dialogs size themselves from the orientation that Setstyle records.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DWSDKConfig.getInstance().Setstyle();
    }

    /**
     * The three UI calls below may come from the page's JS bridge thread: they run on the main thread.
     */
    @Override
    public void showFloat() {
        DWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatBallPlugin.getInstance().showFloat(activity());
            }
        });
    }

    @Override
    public void closeFloat() {
        DWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatBallPlugin.getInstance().closeFloat();
            }
        });
    }

    @Override
    public void openCustomerserviceCenter() {
        DWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DWPlatform.getInstance().openCustomerserviceCenter(activity());
            }
        });
    }
}
