/*
 * Robolectric tests that drive the SDK's account screens through an AppDriver against a
 * PlatformServer, then check toasts, the screens shown and the server's logs. A method that needs
 * a running shell calls start first, which runs the shell and keeps its recorded results in
 * results. run then feeds text steps to the driver, zeroing CheckDoubleClick's lastClickTime
 * before each one so quick steps are not swallowed, and waits after taps. setUp deletes the saved
 * users file, and tearDown destroys the SDK and stops the server, because the SDK instance and its
 * data paths are static and outlive a method.
 */
package dwtest;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.bravoto.DwUserInfo;
import cn.bravoto.copydata.plugin.ProxyCopyDataPlugin;
import cn.bravoto.framework.plugin.DWStatistics;
import cn.bravoto.framework.plugin.IStatistics;
import cn.bravoto.framework.util.AppUtil;
import cn.bravoto.framework.util.CheckDoubleClick;
import cn.bravoto.framework.util.ResourcesUtil;
import cn.bravoto.framework.util.SharePreferencesHelper;
import cn.bravoto.openapi.DWSDK;
import cn.bravoto.publicclass.dw.DwPluginProxy;
import com.dw.sdk.DWPlatform;
import com.dw.sdk.activity.DwDialogManager;
import com.dw.sdk.activity.DwFastLogin;
import com.dw.sdk.activity.DwLoginActivity;
import com.dw.sdk.activity.DwNewLogin;
import com.dw.sdk.activity.DwNewRegister;
import com.dw.sdk.activity.DwNewService;
import com.dw.sdk.activity.DwPermissionAsk;
import com.dw.sdk.activity.DwRegisterService;
import com.dw.sdk.model.DwUserModel;
import dwhost.AppDriver;
import dwplatform.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens that DwDialogManager shows, the copy-data plugin and DWPlatform's device calls. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver d = new AppDriver();
    private PlatformServer server;
    /**
     * Filled by start; lastData(results, 3) is read for the uid after each login in these tests.
     */
    private List<Object[]> results;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // the data paths are static (ProxyCopyDataPlugin), so an earlier method's saved users are still there
        new File(AppUtil.USER_DATA_PATH, "users.json").delete();
    }

    @After
    public void tearDown() {
        // DWSDK.getInstance() is one instance kept between methods, so it is destroyed here before
        // the next method starts another shell.
        DWSDK.getInstance().onDestroy();
        server.stop();
    }

    @Test
    public void eachScreenDoesItsActionAgainstTheStandIn() throws Exception {
        start(true);
        // Switches to account login and logs in as a guest; the uid is kept to show later that the
        // phone login reaches this same account.
        run("tap:账号登录", "tap:游客登录");
        String uid = TestSupport.lastData(results, 3).getString("uid");
        Activity a = d.current;

        // Each DwDialogManager.show opens one screen on the current activity; the steps that
        // follow type into its fields by their prompt text and tap by label.
        DwDialogManager.show(a, DwDialogManager.MenuSaftBind);
        // The code: step is turned by run into the code the server last sent to that phone, so it
        // must follow the 获取验证码 tap.
        run("type:请输入手机号=13900000001", "tap:获取验证码", "code:13900000001", "tap:绑定");
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());

        // the guest sets a password; the guest-bound tip follows
        DwDialogManager.show(a, DwDialogManager.MenuSelfHelpConfirmPwd);
        run("type:请输入密码=secret12", "type:请再次输入密码=secret12", "tap:确定");
        d.find("游客账号已成功绑定手机，可使用手机号登录", false);
        run("tap:确定");

        // forgotten password: reset by phone code, then log in with the new one
        DwDialogManager.show(a, DwDialogManager.MenuForgetpwd);
        // The new password is set through the phone bound above, then used with that phone as the
        // account name.
        run("type:请输入手机号=13900000001", "tap:获取验证码", "code:13900000001",
                "type:请输入新密码=newpass1", "tap:重置密码");
        run("type:请输入账号=13900000001", "type:请输入密码=newpass1", "tap:登录");
        // The same uid as the guest login shows that binding attached the phone to the guest
        // account.
        assertEquals(uid, TestSupport.lastData(results, 3).getString("uid"));

        DwDialogManager.show(a, DwDialogManager.MenuAuth);
        // An id of 3 characters gets the 18-digit toast; the 18-character id ending in X is then
        // accepted.
        run("type:请输入真实姓名=张三", "type:请输入身份证号=123", "tap:提交");
        assertEquals("请输入18位身份证号", ShadowToast.getTextOfLatestToast());
        run("type:请输入身份证号=11010119900307001X", "tap:提交");
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // The first user in the server's users log is the guest, now with the bound phone and
        // realname set to 1.
        JSONObject user = TestSupport.serverLog(server, "users").getJSONObject(0);
        assertEquals("13900000001", user.getString("phone"));
        assertEquals(1, user.getInt("realname"));
        // After a successful check no dialog is left on top.
        assertEquals(null, d.topDialog());

        DwDialogManager.show(a, DwDialogManager.MenuRegisterService);
        // Gives the terms screen time to fill its message before the text is read.
        d.settle(300);
        TextView terms = TestSupport.showing(DwRegisterService.class).findViewById(ResourcesUtil.getViewID(app, "dw_form_message"));
        assertTrue(terms.getText().toString().startsWith("用户协议：本游戏由平台提供账号与充值服务"));
        run("tap:同意");

        // the floating button opens customer service with the init data's contact
        DWSDK.getInstance().showFloat();
        // Lets the floating button appear before 客服 is tapped.
        d.settle(100);
        run("tap:客服");
        d.find("客服电话 400-000-0000", false);
    }

    @Test
    public void termsGoBackToTheScreenItCameFromAndTheManagerReportsShowsAndCloses() throws Exception {
        start(true);
        // fromFlag 1..5: phone login, account login, account register, phone register, saved users
        leaveTerms(false);
        // Each leaveTerms is followed by a check for a label that only the screen it came from
        // shows; the close icon and the back key alternate across screens, so both ways out are
        // covered.
        d.find("获取验证码", false);
        run("tap:账号登录");
        leaveTerms(true);
        d.find("游客登录", false);
        run("tap:注册");
        leaveTerms(false);
        assertNotNull(TestSupport.showing(DwNewRegister.class));
        d.find("请再次输入密码", true);
        run("tap:手机注册");
        leaveTerms(true);
        d.find("账号注册", false);
        // The saved-users screen is opened through the manager rather than by a tap before its
        // terms are left.
        DwDialogManager.show(d.current, DwDialogManager.MenuFastLogin);
        leaveTerms(false);
        assertNotNull(TestSupport.showing(DwFastLogin.class));

        // a repeated choice of login type; the failed-auto-login screen with the name filled in
        DwDialogManager.twiceOperationFlag = true;
        // With twiceOperationFlag set, showing a second login type right after the first is
        // reported; the events check below expects twice_operation23 from it.
        DwDialogManager.show(d.current, DwDialogManager.MenuMobileLogin);
        DwDialogManager.show(d.current, DwDialogManager.MenuLogin);
        // The flag is static, so it is cleared at once to keep it from applying to the shows that
        // follow or to later methods.
        DwDialogManager.twiceOperationFlag = false;
        DwDialogManager.dismiss(DwDialogManager.MenuLogin);
        // Dismissing by menu id hides the DwLoginActivity instance that getInstance returns for
        // this activity.
        assertFalse(DwLoginActivity.getInstance(d.current).isShowing());
        // MenuLoginNoPwd takes the user name as an extra argument, and the screen shows it.
        DwDialogManager.show(d.current, DwDialogManager.MenuLoginNoPwd, "player09");
        d.find("player09", false);
        // Gives the queued event reports time to reach the server before its log is read.
        d.settle(300);
        JSONArray events = TestSupport.serverLog(server, "events");
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            JSONObject p = e.getJSONObject("params");
            // Each event becomes event_id followed by module, ext1 and ext2, with optString giving
            // "" for absent ones, so login_module_time joined with newLogin reads
            // login_module_timenewLogin.
            seen.add(e.getString("event_id") + p.optString("module") + p.optString("ext1") + p.optString("ext2"));
        }
        // containsAll ignores order and extra events; the message prints every string seen when
        // one is missing.
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("new_login_show", "new_register_show",
                "fast_login_show", "account_login_show", "login_module_timenewLogin", "login_module_timenewRegister",
                "login_module_timefastLogin", "login_module_timeaccountLogin", "twice_operation23")));

        // Kept so the check after onDestory can show that getInstance then builds a new screen
        // instead of returning this cached one.
        DwNewLogin login = DwNewLogin.getInstance(d.current);
        DwDialogManager.onDestory();
        assertNull(DwDialogManager.ObjManager);
        assertNull(d.topDialog());
        assertNotSame(login, DwNewLogin.getInstance(d.current));
    }

    @Test
    public void copyDataMovesThePathsCountsTheAsksAndCopiesTheOldUsersIn() throws Exception {
        // A users file is written at the older external path before the SDK starts, for the copy
        // plugin to find.
        File old = new File(Environment.getExternalStorageDirectory(), "Android/data/dwGameSdk/UserData/users.json");
        old.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(old);
        out.write("[{\"uid\":\"10001\",\"user_name\":\"olduser\",\"token\":\"t\"}]".getBytes("UTF-8"));
        out.close();
        // start(false) leaves storage ungranted, so the permission screen comes up first.
        start(false);
        // The SDK's data paths now sit under the app's app_userData directory, each of them below
        // its dwGameSdk folder.
        assertTrue(ProxyCopyDataPlugin.SDCARD_PATH.endsWith("app_userData"));
        for (String path : new String[]{AppUtil.USER_DATA_PATH, AppUtil.CONFIG_PATH, AppUtil.CONFIG_FILE}) {
            assertTrue(path, path.startsWith(ProxyCopyDataPlugin.SDCARD_PATH + "/dwGameSdk/"));
        }
        // parseInt needs the value to be set, so this start has already stored its ask count; the
        // second start below must add exactly one.
        int asks = Integer.parseInt(SharePreferencesHelper.getInstance().getCommonPreferences(app, 0, "data", "permission_num_ask", ""));

        // the player allows storage: the old users are copied in and offered
        assertTrue(d.topDialog() instanceof DwPermissionAsk);
        // Storage is granted just before 去授权 is tapped, so the request succeeds and the old users
        // are copied.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        run("tap:去授权");
        // The old file now exists at the new users path, and the fast-login screen lists olduser.
        assertTrue(new File(AppUtil.USER_DATA_PATH, "users.json").exists());
        assertNotNull(TestSupport.showing(DwFastLogin.class));
        d.find("olduser", false);

        start(false);
        // The count is stored as text, so asks + 1 is turned into a string before the comparison.
        assertEquals(asks + 1 + "", SharePreferencesHelper.getInstance().getCommonPreferences(app, 0, "data", "permission_num_ask", ""));
    }

    @Test
    public void platformSendsTheShortcutReadsTheSimAndExitClearsTheUser() throws Exception {
        DWPlatform.getInstance().createShortcut(app);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // createShortcut sends a broadcast, taken here as the latest broadcast intent.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        // The shortcut is named with the app's label and launches the video splash activity.
        assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.dw.sdk.activity.DwVideoSplashActivity", launch.getComponent().getClassName());

        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        int[] states = {TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_UNKNOWN, TelephonyManager.SIM_STATE_READY};
        boolean[] has = new boolean[3];
        for (int i = 0; i < 3; i++) {
            shadowOf(tm).setSimState(states[i]);
            has[i] = DWPlatform.hasSimCard(app);
        }
        // Absent and unknown SIM states both count as no card; only READY counts as having one.
        assertEquals("[false, false, true]", Arrays.toString(has));

        final List<String> told = new ArrayList<>();
        // staPlugin is swapped for a proxy that records the name of every IStatistics method
        // called, so exitGame's statistics calls can be seen; returning null suits void methods.
        TestSupport.setField(DWStatistics.getInstance(), "staPlugin", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IStatistics.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        told.add(m.getName());
                        return null;
                    }
                }));
        // A logged-in user is set so exitGame has one to clear.
        DwUserModel.setLoginUserInfo(new DwUserInfo("10001", "player01"));
        DWPlatform.getInstance().exitGame(app);
        // staPlugin is reset before the assertions, so a failing assertion does not leave the
        // proxy in place for later methods.
        TestSupport.setField(DWStatistics.getInstance(), "staPlugin", null);
        assertNull(DwPluginProxy.getLoginUserInfo());
        // exitGame makes exactly one statistics call, exitSdk.
        assertEquals(Arrays.asList("exitSdk"), told);
    }

    /** The shell (game activity) starts: init, code 1, the game's login. */
    private void start(boolean storageGranted) throws Exception {
        if (storageGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // The shell's results are recorded into the returned list, and the wait lets init and the
        // game's login run.
        results = TestSupport.startShell(d);
        d.settle(1500);
    }

    /** Steps as in the start command; "code:PHONE" types the code the stand-in sent to that phone. */
    private void run(String... steps) throws Exception {
        for (String step : steps) {
            // substring(5) drops the code: prefix; the step becomes a type step into the code
            // field with the server's last code for that phone.
            if (step.startsWith("code:")) {
                step = "type:请输入验证码=" + server.lastCode(step.substring(5));
            }
            // Zeroed before every step so CheckDoubleClick does not treat two quick steps as a
            // double click and drop the second.
            TestSupport.setField(CheckDoubleClick.class, "lastClickTime", 0L);
            d.step(step);
            // Only taps wait 500 ms, for the screens they open; typing needs no wait.
            d.settle(step.startsWith("tap:") ? 500 : 0);
        }
    }

    /** Opens the terms from the screen shown and leaves them by the close icon or the back key. */
    private void leaveTerms(boolean back) throws Exception {
        run("tap:服务条款");
        DwNewService terms = TestSupport.showing(DwNewService.class);
        // Zeroed again because this close does not go through run.
        TestSupport.setField(CheckDoubleClick.class, "lastClickTime", 0L);
        if (back) {
            terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            terms.findViewById(ResourcesUtil.getViewID(app, "iv_callback")).performClick();
        }
        d.settle(100);
        // Whichever way was used, the terms screen must be gone; the caller then checks for the
        // screen it came from.
        assertFalse(terms.isShowing());
    }
}
