/*
 * Drives the H5 game shell activity against a PlatformServer. startShell launches it by the
 * splash's intent action, clears the SDK's init and login debounce times and waits until init has
 * put a DWGameSystemWebView into the full_web_webview holder. Tests then feed result codes through
 * the SDK's result callback and read the web view's last loaded URL: a code 3 login loads the game
 * page with token, user id and account once, code 7 asks for login again so the next code 3
 * reloads, and other codes reach the page as javascript:dwresultcallback calls. Further tests
 * cover URL routing, JS bridge prompts, the loading dialog, progress and error views, and back.
 */
package dwtest;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.bravoto.framework.plugin.DWUser;
import cn.bravoto.framework.plugin.IUserPlugin;
import cn.bravoto.framework.util.ResourcesUtil;
import cn.bravoto.framework.utilsweb.SecurityJsBridgeBundle;
import cn.bravoto.openapi.DWSDK;
import com.dw.sdk.activity.DwNewLogin;
import com.zalmevan.web.DWGameSystemWebView;
import com.zalmevan.web.DWGameWebViewManager;
import com.zalmevan.web.DWsdkactivityweb;
import dwhost.AppDriver;
import dwplatform.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The H5 shell: login from the tips, the game page once per login, results to the page, load errors, back. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private PlatformServer server;
    private AppDriver driver;
    /**
     * Set by startShell; tests that never call it leave shell and web null.
     */
    private DWsdkactivityweb shell;
    private WebView web;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Without this, dialogs the SDK opened for one test's activity would still be counted by
        // the next test's dialog lookups.
        DWSDK.getInstance().onDestroy(); // as the shell's onDestroy: the SDK's dialogs go with the activity
        server.stop();
    }

    /** Starts the shell as the splash does and runs it until init's code 1 has put the web view in place. */
    private void startShell() throws Exception {
        // Zeroing mLastInitTime and mLastLoginTime lets init and login run again even if an
        // earlier test in this JVM ran them moments before.
        TestSupport.setField(DWSDK.getInstance(), "mLastInitTime", 0L);
        TestSupport.setField(DWSDK.getInstance(), "mLastLoginTime", 0L);
        driver = new AppDriver();
        // The shell is resolved from the action the splash starts it with; the cast fails if that
        // action reaches another activity.
        shell = (DWsdkactivityweb) driver.start(new Intent("com.privomex.jiuzhou.m.dkm.mubao"));
        ViewGroup holder = shell.findViewById(id("full_web_webview"));
        // Right after start the holder is still empty: the web view is added only once init's code
        // 1 arrives, which the settle below waits for.
        assertEquals(0, holder.getChildCount());
        driver.settle(2500);
        web = (WebView) holder.getChildAt(0);
        assertTrue(web instanceof DWGameSystemWebView);
    }

    private int id(String name) {
        return ResourcesUtil.getViewID(RuntimeEnvironment.getApplication(), name);
    }

    private String page() {
        // Robolectric records every loadUrl, javascript: URLs included, which is how the tests see
        // results sent to the page.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void tipsLoginLoadsTheGamePageOnceThenResultsGoToThePage() throws Exception {
        startShell();
        List<Object[]> results = TestSupport.recordResults();
        // The first tap opens the login, which is then closed and the login debounce cleared, so
        // only the webTips tap below can have opened the next one.
        driver.step("tap:去授权");
        driver.settle(300);
        TestSupport.showing(DwNewLogin.class).dismiss();
        TestSupport.setField(DWSDK.getInstance(), "mLastLoginTime", 0L);
        shell.findViewById(id("webTips")).performClick();
        driver.settle(300);
        assertNotNull(TestSupport.showing(DwNewLogin.class));

        // phoneLogin types the number, reads the code the server sent for it and taps login,
        // clearing the double-click guard before each tap.
        TestSupport.phoneLogin(driver, server, "13800000000");
        assertEquals(3, (int) TestSupport.codes(results).get(0));
        JSONObject login = (JSONObject) results.get(0)[1];
        String game = page();
        // The login's token, userid and account must follow as dw_ parameters in that order;
        // startsWith leaves room for more parameters after them.
        assertTrue(game, game.startsWith("http://127.0.0.1:" + server.port() + "/game/play/?dw_token="
                + login.getString("token") + "&dw_userid=" + login.getString("userid") + "&dw_account=" + login.getString("account")));

        // A second code 3 with the same login must not load the page again, so page() still equals
        // game.
        send(3, login);
        assertEquals(game, page());
        JSONObject paid = new JSONObject().put("order_id", "7");
        send(5, paid);
        // Any other code is handed to the page with its JSON, e.g. code 5 with order 7 gives
        // javascript:dwresultcallback(5,{"order_id":"7"}).
        assertEquals("javascript:dwresultcallback(5," + paid + ")", page());
    }

    /**
     * Delivers a result through whatever callback the SDK holds, as the SDK itself would, then
     * settles 100 ms so the shell's handling runs.
     */
    private void send(int code, JSONObject data) {
        DWSDK.getInstance().getResultCallback().onResult(code, data);
        driver.settle(100);
    }

    @Test
    public void code7AsksForLoginAgainAndTheNext3ReloadsThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        startShell();
        JSONObject login = new JSONObject().put("uid", "9").put("userid", "9").put("account", "a9").put("token", "t3");
        send(3, login);
        // The trailing "&" shows further parameters follow the account.
        assertTrue(page(), page().contains("?dw_token=t3&dw_userid=9&dw_account=a9&"));
        TestSupport.showing(DwNewLogin.class).dismiss();
        // The login shown at startup is closed and the debounce cleared, so a login showing after
        // code 7 can only come from code 7.
        TestSupport.setField(DWSDK.getInstance(), "mLastLoginTime", 0L);
        JSONObject out = new JSONObject().put("msg", "out");
        send(7, out);
        // Code 7 still reaches the page before the login is asked for.
        assertEquals("javascript:dwresultcallback(7," + out + ")", page());
        assertNotNull(TestSupport.showing(DwNewLogin.class));
        // put changes the token in place to t7; unlike the repeated code 3 in the first test, this
        // login after code 7 must load the page again.
        send(3, login.put("token", "t7"));
        assertTrue(page(), page().contains("?dw_token=t7&"));
    }

    @Test
    public void theViewKeepsToTheSdkHostAndAnswersEachBridgePrompt() throws Exception {
        startShell();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String own = "http://127.0.0.1:" + server.port() + "/game/play/?next=1";
        // A URL on the SDK's own host is loaded in this web view and reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(web, own));
        assertEquals(own, page());
        // Another host also returns true but is not loaded here: the page stays at own and the URL
        // goes out as an outside intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/other"));
        driver.settle(100);
        assertEquals(own, page());
        assertEquals("http://example.com/other", driver.outside.get(driver.outside.size() - 1).getDataString());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        List<String> called = new ArrayList<>();
        ((DWGameSystemWebView) web).addJavascriptBridge(new SecurityJsBridgeBundle("game", "ready") {
            @Override
            public void onCallMethod() {
                called.add("ready");
            }
        });
        List<JsResult> answered = new ArrayList<>();
        // With url "local_js_bridge::game", message "ready" and default "game", the bundle
        // registered as game/ready must run and the JsPromptResult be answered exactly once.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, "local_js_bridge::game", "ready", "game", new JsPromptResult(answered::add)));
        assertEquals(List.of("ready"), called);
        assertEquals(1, answered.size());

        // built in code, with the context alone, it has its clients as well
        WebView plain = new DWGameSystemWebView(shell);
        assertNotNull(shadowOf(plain).getWebViewClient());
        assertNotNull(shadowOf(plain).getWebChromeClient());
    }

    @Test
    public void theLoadingDialogBelongsToTheActivityThatAsksForIt() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        DWGameWebViewManager.getInstance().createDialog(first.get());
        // The first activity is destroyed after asking for the dialog, so a dialog kept from that
        // call would belong to a dead activity.
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        DWGameWebViewManager.getInstance().createDialog(second);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The dialog shown must be built on the second activity's context, not reused from the
        // first.
        assertSame(second, ((ContextWrapper) loading.getContext()).getBaseContext());
    }

    @Test
    public void pageLoadShowsProgressAFailedLoadOffersRetryAndBackAsksToExit() throws Exception {
        startShell();
        String url = "http://127.0.0.1:" + server.port() + "/game/play/";
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // onPageStarted shows the progress text at 0%, onProgressChanged moves it to 45%, and
        // onPageFinished hides it.
        assertTrue(driver.find("正在进入0%", false).isShown());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 45);
        View progress = driver.find("正在进入45%", false);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(progress.isShown());

        // Error -2 with a refused connection shows the retry view; clicking it reloads once and
        // removes the error view, so the lookup returns null.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", url);
        View retry = shell.findViewById(id("dw_online_error_retry"));
        assertTrue(retry.isShown());
        retry.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertNull(shell.findViewById(id("dw_online_error_retry")));

        shell.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(exit).getTitle().toString());
        exit.dismiss();
        // reset clears the latest dialog so the null check below sees only what the second back
        // press opens.
        ShadowAlertDialog.reset();
        Field plugin = DWUser.class.getDeclaredField("userPlugin");
        plugin.setAccessible(true);
        Object official = plugin.get(DWUser.getInstance());
        // The proxy answers true to onBackPressed and passes every other call to the saved plugin;
        // a user plugin that takes back must stop the shell's exit dialog.
        plugin.set(DWUser.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IUserPlugin.class},
                (p, m, a) -> m.getName().equals("onBackPressed") ? true : m.invoke(official, a)));
        shell.onBackPressed();
        // Restored before the assertion so a failure doesn't leave the proxy in the DWUser
        // singleton for later tests.
        plugin.set(DWUser.getInstance(), official);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
