package com.dw.sdk.model;

import android.app.Activity;
import android.content.Context;

import cn.bravoto.DwUserInfo;
import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.plugin.DWPublicPlugin;
import cn.bravoto.framework.plugin.DWStatistics;
import cn.bravoto.framework.util.AppUtil;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.SharePreferencesHelper;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.util.UserData;
import cn.bravoto.framework.util.UserDateCacheUtil;
import cn.bravoto.framework.util.dwHttp;

import com.dw.sdk.DWConfigManager;
import com.dw.sdk.DWPlatform;
import com.dw.sdk.activity.DwDialogManager;
import com.dw.sdk.listener.DwCallBack;
import com.dw.sdk.result.DwBaseResult;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account calls of the official SDK against the platform server (all through dwHttp.post;
 * answers arrive on the main looper). A call's {@code cb} (may be null) gets DwBaseResult(0, msg,
 * answer data) or (code != 0, the server's message). A successful login of any kind saves the user
 * and tells the game through DWConfigManager's login callback; the silent logins (token, guest)
 * report their failure there too.
 */
public class DwUserModel {

    private static final String TAG = "DwUserModel";

    /**
     * Set here only by a successful login. Nothing in this class clears it.
     */
    private static DwUserInfo sLoginUserInfo;

    public static DwUserInfo getLoginUserInfo() {
        return sLoginUserInfo;
    }

    public static void setLoginUserInfo(DwUserInfo userInfo) {
        sLoginUserInfo = userInfo;
    }

    /**
     * Silent login with a saved uid and token (auto-login).
     */
    public static void SdkTokenlogin(Activity activity, String uid, String token) {
        // An empty uid or token fails at once, without a request, and is reported to the game like
        // a failed server login.
        if (StringUtil.isEmpty(uid) || StringUtil.isEmpty(token)) {
            silentLoginFailed(new DwBaseResult(-1, "登录已失效,请重新登录"));
            return;
        }
        // A silent login gives no screen callback. Success or failure goes to the game's login
        // callback.
        post("/sdk/token_login", params("uid", uid, "token", token), "登录成功",
                loginDone(activity, null, true));
    }

    /**
     * Silent login as the guest of this device; the server reads the device_id that dwHttp sends
     * with every call (DeviceUtil).
     */
    public static void SdkGuestlogin(Activity activity) {
        // null params: the request carries only what dwHttp adds itself.
        post("/sdk/guest_login", null, "登录成功",
                loginDone(activity, null, true));
    }

    public static void SdkAccountLogin(Activity activity, String account, String password,
                                       DwCallBack<DwBaseResult> cb) {
        post("/sdk/login", params("account", account, "password", password), "登录成功",
                loginDone(activity, cb, false));
    }

    public static void SdkRegister(Activity activity, String account, String password,
                                   DwCallBack<DwBaseResult> cb) {
        post("/sdk/register", params("account", account, "password", password), "注册成功",
                loginDone(activity, cb, false));
    }

    /**
     * Asks the server to send a code to the phone; type is login, reset or bind.
     */
    public static void SdkSendCode(Activity activity, String phone, String type,
                                   DwCallBack<DwBaseResult> cb) {
        // Not a login. cb gets the raw answer and nothing is saved.
        post("/sdk/send_code", params("phone", phone, "type", type), "验证码已发送", cb);
    }

    public static void SdkCodeLogin(Activity activity, String phone, String code,
                                    DwCallBack<DwBaseResult> cb) {
        post("/sdk/code_login", params("phone", phone, "code", code), "登录成功",
                loginDone(activity, cb, false));
    }

    /**
     * Sets a new password with a phone code; does not log in.
     */
    public static void SdkResetPwd(Activity activity, String phone, String code, String password,
                                   DwCallBack<DwBaseResult> cb) {
        // cb gets the answer only. No user data is saved and the game is not told.
        post("/sdk/reset_pwd", params("phone", phone, "code", code, "password", password),
                "密码重置成功", cb);
    }

    /**
     * The calls below act on the logged-in user (uid and token from DWPlatform's user data).
     */
    public static void SdkBindPhone(Activity activity, String phone, String code,
                                    DwCallBack<DwBaseResult> cb) {
        // null means cb has already had (-1, "请先登录") and no request is made.
        SortedMap<String, String> params = userParams(cb);
        if (params != null) {
            params.put("phone", phone);
            params.put("code", code);
            post("/sdk/bind_phone", params, "绑定成功", cb);
        }
    }

    public static void SdkRealName(Activity activity, String realName, String idCard,
                                   DwCallBack<DwBaseResult> cb) {
        SortedMap<String, String> params = userParams(cb);
        if (params != null) {
            params.put("real_name", realName);
            params.put("id_card", idCard);
            post("/sdk/realname", params, "实名认证成功", cb);
        }
    }

    public static void SdkSetPwd(Activity activity, String password, DwCallBack<DwBaseResult> cb) {
        SortedMap<String, String> params = userParams(cb);
        if (params != null) {
            params.put("password", password);
            post("/sdk/set_pwd", params, "密码设置成功", cb);
        }
    }

    /**
     * uid and token of the logged-in user, or null after telling cb that nobody is logged in.
     */
    private static SortedMap<String, String> userParams(DwCallBack<DwBaseResult> cb) {
        UserData user = DWPlatform.getInstance().getUserData();
        if (user == null) {
            answer(cb, new DwBaseResult(-1, "请先登录"));
            return null;
        }
        // A null uid or token becomes "" through params.
        return params("uid", user.getUid(), "token", user.getSdkToken());
    }

    /**
     * The answer of a login-type call: success saves the user and tells the screen and the game;
     * failure goes to the screen, or for a silent login to the game.
     */
    private static DwCallBack<DwBaseResult> loginDone(final Activity activity,
                                                      final DwCallBack<DwBaseResult> cb,
                                                      final boolean silent) {
        return new DwCallBack<DwBaseResult>() {
            @Override
            public void onCallback(DwBaseResult result) {
                // Any non-zero code is a failure. post never turns a failure into code 0.
                if (result.getCode() != 0) {
                    DWLogUtil.e(TAG + " login failed: " + result.getMsg());
                    if (silent) {
                        silentLoginFailed(result);
                    } else {
                        answer(cb, result);
                    }
                    return;
                }
                loginSuccess(activity, result, cb);
            }
        };
    }

    /**
     * A failed silent login also turns auto-login off, so that the game's next login call shows the
     * login screen instead of trying the same saved user again.
     */
    private static void silentLoginFailed(DwBaseResult result) {
        // Auto-login is turned off before the game is told, so the game's reaction already sees
        // the flag cleared.
        UserDateCacheUtil.setCanAutoLogin(false);
        // The code becomes -1 whatever the server sent. Only the message is kept.
        loginCallback(new DwBaseResult(-1, result.getMsg()));
    }

    /**
     * The login-save: keeps the user everywhere the SDK reads it, tells the public plugins and
     * statistics, closes the SDK screens, then answers the screen and the game.
     */
    private static void loginSuccess(Activity activity, DwBaseResult result,
                                     DwCallBack<DwBaseResult> cb) {
        JSONObject user = result.getData();
        String uid = user.optString("uid");
        String account = user.optString("account");
        // user_name falls back to account when the server leaves it out.
        String userName = user.optString("user_name", account);
        String token = user.optString("token");

        UserData userData = new UserData(uid, userName, token);
        AppUtil.saveUserData(activity, userData);
        UserDateCacheUtil.setLastLoginUser(activity, userName);
        UserDateCacheUtil.setCanAutoLogin(true);
        // user_type is stored as "1" when the answer has none.
        SharePreferencesHelper.getInstance().setCommonPreferences(activity, Context.MODE_PRIVATE, "data", "user_type",
                user.optString("user_type", "1"));

        DWSDKConfig.sUid = uid;
        // sUid and sNewUid are both set to the same uid.
        DWSDKConfig.sNewUid = uid;
        DWSDKConfig.sAccount = account;
        DWSDKConfig.sUserName = userName;
        setLoginUserInfo(new DwUserInfo(uid, userName));
        DWPlatform.getInstance().setUserData(userData);
        // This is read after AppUtil.saveUserData above, so the list reflects that save.
        DWPlatform.getInstance().setmAllUsers(AppUtil.getAllUserData(activity));

        DWPublicPlugin.getInstance().loginSuccess(user);
        // The register statistic is sent only when the server sends is_new 1. The login statistic
        // is sent for every login.
        if (user.optInt("is_new", 0) == 1) {
            DWStatistics.getInstance().setRegisterWithAccountID(uid);
        }
        DWStatistics.getInstance().setLoginSuccessBusiness(uid);
        DWLogUtil.d(TAG, "login success uid=" + uid + " name=" + userName);

        // The SDK screens are closed before cb runs, so a screen callback runs after its dialog
        // has been closed.
        DwDialogManager.CloseDialog();
        // The screen gets the full server result. The game gets only the fields copied below.
        answer(cb, result);

        JSONObject data = new JSONObject();
        try {
            data.put("uid", uid);
            // The same uid goes under both "uid" and "userid".
            data.put("userid", uid);
            data.put("account", account);
            data.put("token", token);
        } catch (JSONException e) {
            // Only logged. The game is told of the login either way.
            e.printStackTrace();
        }
        loginCallback(new DwBaseResult(0, "登录成功", data));
    }

    private static void loginCallback(DwBaseResult result) {
        // Without a login callback the result is only logged, and the game never hears of it.
        DwCallBack<DwBaseResult> callback = DWConfigManager.getLoginCallback();
        if (callback != null) {
            callback.onCallback(result);
        } else {
            DWLogUtil.e(TAG + " login callback is null: " + result);
        }
    }

    private static void answer(DwCallBack<DwBaseResult> cb, DwBaseResult result) {
        if (cb != null) {
            cb.onCallback(result);
        }
    }

    /**
     * One server call; its answer becomes a DwBaseResult for done: (0, okMsg, data) or (the
     * answer's code, or -1 without one, and the message dwHttp gave).
     */
    private static void post(final String path, SortedMap<String, String> params, final String okMsg,
                             final DwCallBack<DwBaseResult> done) {
        dwHttp.post(path, params, new dwHttp.HttpCallback() {
            // onFail reports the last message that onMessage stored. An empty message keeps the
            // earlier one, starting with this default.
            private String mMsg = "网络异常,请稍后重试";

            @Override
            public void onSuccess(JSONObject data) {
                answer(done, new DwBaseResult(0, okMsg, data));
            }

            @Override
            public void onFail(JSONObject answer) {
                // A failure never reports code 0. A missing answer, a missing code or code 0
                // becomes -1, so {"code":1002} stays 1002 and {"code":0} becomes -1.
                int code = answer == null ? -1 : answer.optInt("code", -1);
                answer(done, new DwBaseResult(code == 0 ? -1 : code, mMsg));
            }

            @Override
            public void onMessage(String msg) {
                if (!StringUtil.isEmpty(msg)) {
                    mMsg = msg;
                }
            }

            @Override
            public void onComplete() {
                DWLogUtil.d(TAG, "done " + path);
            }
        });
    }

    /**
     * Keys and values come in pairs, and a trailing key without a value is dropped. A null value
     * becomes "", so params("uid", null, "x") gives {uid=""}.
     */
    private static SortedMap<String, String> params(String... keysAndValues) {
        // TreeMap keeps the keys in sorted order.
        SortedMap<String, String> params = new TreeMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return params;
    }
}
