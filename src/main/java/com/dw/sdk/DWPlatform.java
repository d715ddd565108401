/*
 * Holds the SDK's process-wide platform state behind a lazily created singleton: saved accounts,
 * the current user, the captured soft input mode and a logout flag. initSDK loads config, starts
 * statistics, marks the SDK initialised and loads the saved accounts. login then picks one path
 * based on cached flags in UserDateCacheUtil: third-party token login, guest login, silent token
 * login for the last user, or a login dialog. logout and exitGame clear the logged-in user, and
 * logout also turns auto-login off. The remaining methods cover shortcuts, customer service, role
 * milestone flags and SIM detection.
 */
package com.dw.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.framework.plugin.DWStatistics;
import cn.bravoto.framework.util.AppUtil;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.SharePreferencesHelper;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.util.ToastUtil;
import cn.bravoto.framework.util.UserData;
import cn.bravoto.framework.util.UserDateCacheUtil;
import cn.bravoto.openapi.DWSDK;
import cn.bravoto.publicclass.dw.crash.DwBuriedPointConstant;

import com.dw.sdk.activity.DwDialogManager;
import com.dw.sdk.activity.DwNewLogin;
import com.dw.sdk.activity.DwPermissionAsk;
import com.dw.sdk.aidl.FloatBallPlugin;
import com.dw.sdk.exception.DwException;
import com.dw.sdk.listener.DwCallBack;
import com.dw.sdk.model.DwUserModel;
import com.dw.sdk.result.DwBaseResult;
import com.dw.sdk.util.sdkStatistics;
import com.dw.sdk.view.loginloadingToast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DWPlatform {

    private static final String TAG = "DWPlatform";

    private static DWPlatform sPlatform;
    /**
     * Saved accounts from AppUtil.getAllUserData. They are loaded in initSDK, reloaded by login
     * when null or empty, and read by the silent-login callback through getFilterUserData.
     */
    private ArrayList<UserData> mAllUsers;
    // 游戏环境,包含开发,测试,线上. 0,1,2 开发,测试,线上
    public static final int ENVIROMENT_DEVELOPMENT = 0;
    public static final int ENVIROMENT_TEST = 1;
    public static final int ENVIROMENT_RELEASE = 2;

    // 用于判断用户有木有注销

    public static boolean sdkLogoutFlag = false;
    /**
     * -999999 is a sentinel meaning no mode has been captured yet. initSDK records the host
     * activity's mode, and login restores it only once it is set.
     */
    public static int softInputMode = -999999;
    private static Object mObj = new Object();

    public ArrayList<UserData> getmAllUsers() {
        return mAllUsers;
    }

    public void setmAllUsers(ArrayList<UserData> mAllUsers) {
        this.mAllUsers = mAllUsers;
    }

    // 惟一实例锁对象
    private static byte[] lock = new byte[0];

    /**
     * Double-checked creation: the outer null test skips locking after the first call, and the
     * inner test stops two threads that both passed the outer one from creating two instances.
     */
    public static DWPlatform getInstance() {
        if (sPlatform == null) {
            synchronized (lock) {
                if (sPlatform == null) {
                    sPlatform = new DWPlatform();
                }
            }
        }
        return sPlatform;
    }

    /**
     * The soft input mode is read from DWSDK's current activity, not from the activity argument.
     * The argument is used only for statistics and for loading saved accounts.
     */
    public void initSDK(Activity activity, String gameID, String gameLabel, String packageID, String gameName,
                        String qrCodeUrl, String pluginguid, boolean debug) throws DwException {
        DWConfigManager.initConfig();
        sdkStatistics.initWithKeyAndChannelId(activity,"");
        DWConfigManager.setSDKInitSuccess(true);
        DwBuriedPointConstant.DW_INIT_SUCCESS = true;
        softInputMode = DWSDK.getInstance().
                getActivity().getWindow().getAttributes().softInputMode;
        mAllUsers = AppUtil.getAllUserData(activity);
    }

    /**
     * 切换账号回调监听
     */
    public void setChangeAccountCallback(DwCallBack callBack) {
        DWConfigManager.setChangeAccountCallback(callBack);
    }

    /**
     * 支付回调监听
     */
    public void setPayCallback(DwCallBack callback) {
        DWConfigManager.setPayCallback(callback);
    }

    /**
     * 登录回调监听
     */
    public void setLoginCallback(DwCallBack callback) {
        DWConfigManager.setLoginCallback(callback);
    }

    /**
     * 立即登录
     */
    public void login(Context context) {
        DWLogUtil.d("DWPlatform-login");
        // If the permission prompt is on screen after init, login does not run now; it only sets
        // mHasCallLoginMethod on that prompt and returns.
        if (DwPermissionAsk.getInstance(DWSDK.getInstance().getActivity()).isShowing()
                && DwBuriedPointConstant.DW_INIT_SUCCESS) {
            DWLogUtil.d("DwPermissionAsk-login");
            DwPermissionAsk.getInstance(DWSDK.getInstance().getActivity()).mHasCallLoginMethod = true;
            return;
        }
        // Restores the mode captured in initSDK, and is skipped while the field still holds the
        // sentinel.
        if (softInputMode != -999999) {
            DWSDK.getInstance().getActivity().getWindow()
                    .setSoftInputMode(softInputMode);
        }

        DWStatistics.getInstance().onLoginInter("");


        boolean autoLogin = UserDateCacheUtil.getCanAutoLogin();

        DWLogUtil.d("DWPlatform-autoLogin:"+autoLogin);

        if (autoLogin) {// 如果之前登录成功过

            if (UserDateCacheUtil.isThirdLogin()) {
                // 第三方组合登陆的登陆流程

                SharedPreferences share = UserDateCacheUtil.getThirdLoginUser();

                // The token is read under the key sdkToekn. An empty user id or token stops here
                // with a toast and no login.
                String user_id = share.getString("user_id", "");

                String sdkToken = share.getString("sdkToekn", "");

                String nickName = share.getString("nickName", "");

                if (user_id.equals("") || sdkToken.equals("")) {
                    ToastUtil.showToast(context, "第三方登陆异常!");
                    return;
                }

                // 游戏界面加载菊花loading
                loginloadingToast.Show(context, nickName, new DwCallBack<DwBaseResult>() {
                    @Override
                    public void onCallback(DwBaseResult s) {
                        // Token login starts only after the loading toast calls back, using the
                        // user id and token read above.
                        DwUserModel.SdkTokenlogin((Activity) context, user_id, sdkToken);
                    }
                });
            } else {//官方内置账号静默登陆的流程

                final String lastLoginUserName = UserDateCacheUtil.getLastLoginUser(context);

                // Saved accounts are read again when they are missing or empty, so an earlier
                // empty result gets a second read before the checks below.
                if (mAllUsers == null) {
                    mAllUsers =  AppUtil.getAllUserData(context);
                }

                if (mAllUsers != null && mAllUsers.size() == 0)
                    mAllUsers =  AppUtil.getAllUserData(context);

                DWLogUtil.d("lastLoginUserName = " + lastLoginUserName);

                // 如果是自动登陆并且是游客, 传递一个游客账号的类型
                String userType = SharePreferencesHelper.getInstance()
                        .getCommonPreferences(context, Context.MODE_PRIVATE, "data", "user_type", "");
                // User type "5" takes the guest path before any saved-account check, so a guest
                // logs in even when no accounts are saved.
                if ("5".equals(userType)) {
                    DwUserModel.SdkGuestlogin((Activity) context);
                } else {
                    // With an empty last user name this branch is skipped and the silent path
                    // below runs, but its search then finds no match.
                    if (!StringUtil.isEmpty(lastLoginUserName) && mAllUsers != null
                            && mAllUsers.size() == 0) {
                        // 用户没有手动切换按钮注销,但是本地缓存用户已经被删,则弹出登录界面
                        UserDateCacheUtil.setCanAutoLogin(false);
                        // 顶部弹出弹框--打开账号登陆界面
                        DwDialogManager.show(context, DwDialogManager.MenuNewLogin);
                        //登录框
                        DwNewLogin.getInstance(context).showLogin();
                        return;
                    }

                    loginloadingToast.Show(context, lastLoginUserName, new DwCallBack<DwBaseResult>() {
                        @Override
                        public void onCallback(DwBaseResult s) {
                            // Searches a copy of the saved accounts for the first entry whose user
                            // name equals the last login name, then logs in with that entry's uid
                            // and token. If nothing matches, nothing happens after the toast.
                            ArrayList<UserData> tempUsers = getFilterUserData();
                            for (int i = 0; i < tempUsers.size(); i++) {
                                if ((lastLoginUserName)
                                        .equals(tempUsers.get(i).getUserName())) {
                                    String uid = tempUsers.get(i).getUid();
                                    String sdkToken = tempUsers.get(i).getSdkToken();
                                    DwUserModel.SdkTokenlogin((Activity) context, uid, sdkToken);
                                    break;
                                }
                            }
                        }
                    });

                }
            }

        } else {// 之前未登录过
            // The fast login screen lets the user pick a saved account; the new login screen with
            // its mobile login is shown when none are saved.
            if (mAllUsers != null && mAllUsers.size() != 0) {
                // 顶部弹出弹框--用户选择界面
                DwDialogManager.show(context, DwDialogManager.MenuFastLogin);
            } else {
                // 顶部弹出弹框--打开账号登陆界面
                DwDialogManager.show(context, DwDialogManager.MenuNewLogin);
                //登录框
                DwNewLogin.getInstance(context).showMobileLogin();
            }
        }
    }

    /**
     * Returns a new list with every saved account in the same order; nothing is filtered out, and
     * mAllUsers must be non-null.
     */
    private ArrayList<UserData> getFilterUserData() {
        ArrayList<UserData> list = new ArrayList<UserData>();
        for (UserData userData : mAllUsers) {
            list.add(userData);
        }
        return list;
    }

    /**
     * Opens the login menu about one second later. The first tick at 500 ms takes timeValue from 1
     * to 0. The second tick at 1000 ms takes it to -1, which passes the check on the UI thread,
     * cancels the timer and shows the dialog.
     */
    private void loginTask(final Activity context) {
        // 用一个timer延时弹框
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            int timeValue = 1;

            @Override
            public void run() {
                timeValue--;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timeValue < 0) {
                            timer.cancel();
                            DwDialogManager.show(context, DwDialogManager.MenuLogin);
                        }
                    }
                });
            }
        }, 500, 500);
    }

    /**
     * 注销游戏
     */
    public void logout(Context context, DwCallBack<DwBaseResult> callback) {
        // The uninitialised case returns early only when a callback is given; with a null callback
        // the logout below still runs.
        if(!DWConfigManager.isSDKInit() && callback != null){
            callback.onCallback(new DwBaseResult(-1, "未初始化"));
            return;
        }
            FloatBallPlugin.getInstance().closeFloat();
            // Clears both the model's login user and this platform's mUserData.
            DwUserModel.setLoginUserInfo(null);
            DWPlatform.getInstance().setUserData(null);

            // 注销之后不再自动登录
            UserDateCacheUtil.setCanAutoLogin(false);
            if (callback != null) {
                callback.onCallback(new DwBaseResult(0, "注销成功"));
                // sdkLogoutFlag is raised only when a callback was given.
                sdkLogoutFlag = true;
            }
    }

    /**
     * Clears the model's login user but leaves auto-login and mUserData unchanged, unlike logout.
     */
    public void exitGame(Context context) {
        DwUserModel.setLoginUserInfo(null);
        sdkStatistics.exitSdk();

    }

    /**
     * Sends the launcher install-shortcut broadcast with the app label, launch intent and icon;
     * duplicate set to false asks the launcher not to add a second copy.
     */
    public void createShortcut(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager pm = context.getPackageManager();
        String appLabel = (String) pm.getApplicationLabel(applicationInfo);

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appLabel);
        shortcut.putExtra("duplicate", false);

        Intent shortcutIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(context, applicationInfo.icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        context.sendBroadcast(shortcut);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    private UserData mUserData;

    public void openCustomerserviceCenter(Activity context) {
        DwDialogManager.show(context, DwDialogManager.MenuForgetPwdCustom);
    }

    public void sendPlayInfo(DWRoleParam mCurrentRoleData, String roleEventString) {
    }

    /**
     * 升級
     *
     * @param mCurrentRoleData
     */
    public void dwroleUpLevel(DWRoleParam mCurrentRoleData) {

    }

    /**
     * 创建
     *
     * @param mCurrentRoleData
     */
    public void dwcreateRole(DWRoleParam mCurrentRoleData) {
        // Only raises the buried point flag; the role data is not read.
        DwBuriedPointConstant.DW_CREATE_ROLE_SUCCESS = true;
        DWLogUtil.d("DW_CREATE_ROLE_SUCCESS");
    }

    /**
     * 进入游戏
     *
     * @param mCurrentRoleData
     */
    public void dwenterGame(DWRoleParam mCurrentRoleData) {
        // Only raises the buried point flag; the role data is not read.
        DwBuriedPointConstant.DW_ENTER_GAME_SUCCESS = true;
        DWLogUtil.d("DW_ENTER_GAME_SUCCESS");
    }

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData data) {
        mUserData = data;
    }

    /**
     * 判断手机是否有sim卡
     *
     * @param context
     * @return 有：true, 无：false
     */
    public static boolean hasSimCard(Context context) {
        // 获取电话服务管理器
        TelephonyManager telephonymanager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonymanager.getSimState();
        boolean result = true;
        // Only an absent or unknown SIM counts as no card. Every other state, such as ready or
        // PIN-locked, returns true.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT://无卡
            case TelephonyManager.SIM_STATE_UNKNOWN://未知状态
                result = false;
                break;
        }
        DWLogUtil.d("hasSimCard", result ? "有SIM卡" : "无SIM卡");
        return result;
    }

}
