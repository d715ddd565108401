package dwtest;

import android.content.Context;
import android.webkit.WebView;

import cn.bravoto.framework.util.AppUtil;
import cn.bravoto.framework.util.CheckDoubleClick;
import cn.bravoto.framework.util.SharePreferencesHelper;
import cn.bravoto.framework.util.UserDateCacheUtil;
import cn.bravoto.openapi.DWSDK;
import com.dw.sdk.activity.DwFastLogin;
import com.dw.sdk.activity.DwNewLogin;
import com.dw.sdk.activity.DwPermissionAsk;
import com.dw.sdk.aidl.FloatBallPlugin;
import com.zalmevan.web.DWGameWebViewManager;
import dwhost.AppDriver;
import dwplatform.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login and logout through the official user plugin (LOGINJAR), from the shell's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppDriver d = new AppDriver();
    private PlatformServer server;
    private List<Object[]> results;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // the data paths are static (ProxyCopyDataPlugin), so an earlier method's saved users are still there
        new File(AppUtil.USER_DATA_PATH, "users.json").delete();
    }

    @After
    public void tearDown() {
        DWSDK.getInstance().onDestroy();
        server.stop();
    }

    @Test
    public void firstStartShowsPhoneLoginAndRegisteringGivesCode3AndTheTokenToTheGamePage() throws Exception {
        d.launch();
        d.settle(500);
        // Recording starts after the consent tap but before the 3000 ms settle in which init runs,
        // so the init's code 1 is in the list checked below.
        tap("同意并继续");
        results = TestSupport.recordResults();
        d.settle(3000);
        // the game's login waits behind the permission screen, then shows the phone login
        assertTrue(d.topDialog() instanceof DwPermissionAsk);
        tap("去授权");
        assertTrue(d.topDialog() instanceof DwNewLogin);
        // The phone login is the first form shown; the account form is reached through the tap
        // that follows.
        d.find("获取验证码", false);
        tap("账号登录");
        tap("注册");
        d.step("type:请输入账号=player01");
        d.step("type:请输入密码=secret12");
        d.step("type:请再次输入密码=secret12");
        tap("注册");
        d.settle(500);

        assertEquals(Arrays.asList(1, 3), TestSupport.codes(results));
        JSONObject data = TestSupport.lastData(results, 3);
        assertEquals("player01", data.getString("account"));
        // The same id appears under both keys in the login result.
        assertEquals(data.getString("uid"), data.getString("userid"));
        String url = shadowOf((WebView) DWGameWebViewManager.getInstance().getWebview()).getLastLoadedUrl();
        // The trailing "&" ends the token, so a longer token that only begins with the expected
        // one still fails.
        assertTrue(url, url.contains("/game/play/?dw_token=" + data.getString("token") + "&"));
        // After registering, no SDK dialog is left over the game page.
        assertEquals(null, d.topDialog());
    }

    @Test
    public void laterStartLogsTheLastUserInAndEachAutoLoginBranch() throws Exception {
        start();
        // start() replaces results on each call, so every lastData below reads only the latest
        // start's results.
        String uid = phoneLogin("13800000001");

        // a later start: the loading bar with the name, then a token login
        start();
        d.find("13800000001，正在登录...", false);
        d.settle(2500);
        assertEquals(uid, TestSupport.lastData(results, 3).getString("uid"));
        assertTrue(server.log().contains("/sdk/token_login"));

        // auto-login off with saved users: the saved-user choice, a tap logs that user in
        UserDateCacheUtil.setCanAutoLogin(false);
        // Auto-login is now off, so this call shows DwFastLogin instead of the loading bar.
        login();
        assertNotNull(TestSupport.showing(DwFastLogin.class));
        tap("13800000001");
        assertEquals(uid, TestSupport.lastData(results, 3).getString("uid"));

        // user type 5: the device's guest logs in, no screen
        SharePreferencesHelper.getInstance().setCommonPreferences(app, 0, "data", "user_type", "5");
        login();
        assertTrue(TestSupport.lastData(results, 3).getString("account").startsWith("游客"));
        assertEquals(null, d.topDialog());

        // a third-party user without a token
        app.getSharedPreferences("dw_user_cache", 0).edit().putBoolean("is_third_login", true).commit();
        app.getSharedPreferences("dw_third_login_user", 0).edit().putString("user_id", uid).commit();
        // Taken before the call, so the assert after the toast proves nothing new reached the
        // game.
        int n = results.size();
        login();
        assertEquals("第三方登陆异常!", ShadowToast.getTextOfLatestToast());
        assertEquals(n, results.size());
        // with a token the platform no longer takes: code 4, auto-login off, the choice again
        app.getSharedPreferences("dw_third_login_user", 0).edit().putString("sdkToekn", "expired").commit();
        login();
        d.settle(2500);
        // The return value is dropped; the call is only there to require a code 4 result.
        TestSupport.lastData(results, 4);
        assertFalse(UserDateCacheUtil.getCanAutoLogin());
        assertNotNull(TestSupport.showing(DwFastLogin.class));

        // auto-login on but the saved users gone: the account login screen, auto-login off
        app.getSharedPreferences("dw_user_cache", 0).edit().putBoolean("is_third_login", false)
                .putBoolean("can_auto_login", true).commit();
        SharePreferencesHelper.getInstance().setCommonPreferences(app, 0, "data", "user_type", "1");
        // Asserting the delete proves the phone login above saved the user to this file.
        assertTrue(new File(AppUtil.USER_DATA_PATH + "users.json").delete());
        start();
        assertTrue(d.topDialog() instanceof DwNewLogin);
        d.find("请输入账号", true);
        assertFalse(UserDateCacheUtil.getCanAutoLogin());
        // This start's results hold no code 3, so no silent login happened.
        assertFalse(TestSupport.codes(results).contains(3));
    }

    @Test
    public void wrongInputIsRefusedWithItsMessageAndNothingGoesToTheGame() throws Exception {
        start();
        // The phone field is still empty.
        tap("登录");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        d.step("type:请输入手机号=13800000002");
        tap("获取验证码");
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // Seven digits that the server never sent.
        d.step("type:请输入验证码=0000000");
        tap("登录");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        tap("账号登录");
        d.step("type:请输入账号=nobody01");
        d.step("type:请输入密码=secret12");
        tap("登录");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

        tap("注册");
        d.step("type:请输入账号=player02");
        d.step("type:请输入密码=secret12");
        d.step("type:请再次输入密码=secret13");
        tap("注册");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // Three characters is below the 6-20 range, and both fields match, so only the length rule
        // can refuse it.
        d.step("type:请输入密码=123");
        d.step("type:请再次输入密码=123");
        tap("注册");
        assertEquals("密码为6-20位", ShadowToast.getTextOfLatestToast());

        // Only the init's code 1: none of the refused attempts reached the game.
        assertEquals(Arrays.asList(1), TestSupport.codes(results));
        assertTrue(d.topDialog().isShowing());
    }

    @Test
    public void logoutGives7ClosesTheFloatAndStopsAutoLoginAndSwitchingGives8() throws Exception {
        start();
        phoneLogin("13800000003");
        DWSDK.getInstance().showFloat();
        d.settle(100);
        assertTrue(FloatBallPlugin.getInstance().isShowing());

        // Zeroed before logout, as login() does, so it isn't measured against the login made just
        // before.
        TestSupport.setField(DWSDK.getInstance(), "mLastLoginTime", 0L);
        DWSDK.getInstance().logout();
        d.settle(300);
        assertEquals(Arrays.asList(1, 3, 7), TestSupport.codes(results));
        assertFalse(FloatBallPlugin.getInstance().isShowing());
        assertFalse(UserDateCacheUtil.getCanAutoLogin());
        // the game asks for login again: the saved-user choice, not a silent login
        tap("13800000003");
        // Index 3 is the result after [1, 3, 7].
        assertEquals(3, (int) TestSupport.codes(results).get(3));
        assertTrue(UserDateCacheUtil.getCanAutoLogin());

        // 切换账号 on the loading bar: code 8, no token login, the choice again
        login();
        tap("切换账号");
        d.settle(2500);
        assertEquals(Arrays.asList(1, 3, 7, 3, 8), TestSupport.codes(results));
        assertFalse(UserDateCacheUtil.getCanAutoLogin());
        assertNotNull(TestSupport.showing(DwFastLogin.class));
    }

    /** The shell (game activity) starts anew, storage granted: init, code 1, the game's login. */
    private void start() throws Exception {
        // Granted first, so start() skips the DwPermissionAsk step the first test goes through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        results = TestSupport.startShell(d);
        d.settle(1000);
    }

    /** The game calls login again. */
    private void login() throws Exception {
        TestSupport.setField(DWSDK.getInstance(), "mLastLoginTime", 0L);
        DWSDK.getInstance().login();
        d.settle(500);
    }

    /** Logs in on the phone login screen with the code the stand-in sent; the new uid. */
    private String phoneLogin(String phone) throws Exception {
        TestSupport.phoneLogin(d, server, phone);
        return TestSupport.lastData(results, 3).getString("uid");
    }

    private void tap(String text) throws Exception {
        // Zeroed before every tap, so taps 500 ms apart are not refused as double clicks.
        TestSupport.setField(CheckDoubleClick.class, "lastClickTime", 0L);
        d.step("tap:" + text);
        d.settle(500);
    }
}
