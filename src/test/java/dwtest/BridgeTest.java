/*
 * Robolectric tests that call the dwopenapi JavaScript interface of the shell's WebView directly
 * by reflection, as the page would, and check each call's effect through the PlatformServer's
 * logs, the recorded result codes and the dialogs shown. setUp grants storage, clears the init
 * debounce, starts the shell by its package action and waits for init before taking the WebView
 * and the interface object. The mLastLoginTime and mLastPayTime debounce fields are zeroed before
 * calls that would otherwise fall inside their window.
 */
package dwtest;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.bravoto.framework.util.ResourcesUtil;
import cn.bravoto.openapi.DWSDK;
import com.dw.sdk.activity.DwCustomerActivity;
import com.dw.sdk.activity.DwFastLogin;
import com.dw.sdk.activity.DwNewLogin;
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

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The page's calls through the dwopenapi bridge, each reaching its DWSDK call. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private PlatformServer server;
    private AppDriver driver;
    private WebView web;
    private Object api;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Zeroed so this method's init is not dropped as coming too soon after an earlier
        // method's.
        TestSupport.setField(DWSDK.getInstance(), "mLastInitTime", 0L);
        driver = new AppDriver();
        // The shell is started by its intent action, the game's package name.
        driver.start(new Intent("com.privomex.jiuzhou.m.dkm.mubao"));
        driver.settle(2500);
        // The WebView is the first child of the full_web_webview container.
        ViewGroup holder = driver.current.findViewById(ResourcesUtil.getViewID(driver.current, "full_web_webview"));
        web = (WebView) holder.getChildAt(0);
        // The object the shell registered under dwopenapi, the name the page calls it by.
        api = shadowOf(web).getJavascriptInterface("dwopenapi");
    }

    @After
    public void tearDown() {
        DWSDK.getInstance().onDestroy();
        server.stop();
    }

    /** Calls a bridge method as the page does. */
    private Object js(String name, String... args) throws Exception {
        // Methods are matched by name only, so the first public method with that name is taken,
        // and all arguments are passed as strings.
        for (Method m : api.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                Object r = m.invoke(api, (Object[]) args);
                // Waits after each call for the requests and dialogs it starts.
                driver.settle(300);
                return r;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private JSONObject last(String log) throws Exception {
        JSONArray a = TestSupport.serverLog(server, log);
        return a.getJSONObject(a.length() - 1);
    }

    @Test
    public void pageLogsInReportsRolesPaysAndLogsOut() throws Exception {
        // The login screen opened at start is closed, so js("login") must open it again;
        // mLastLoginTime is zeroed so that call is not debounced.
        TestSupport.showing(DwNewLogin.class).dismiss();
        TestSupport.setField(DWSDK.getInstance(), "mLastLoginTime", 0L);
        js("login");
        assertNotNull(TestSupport.showing(DwNewLogin.class));
        List<Object[]> results = TestSupport.recordResults();
        TestSupport.phoneLogin(driver, server, "13900000000");
        // The uid comes from the first result recorded after the phone login.
        String uid = ((JSONObject) results.get(0)[1]).getString("uid");

        js("createrole", "{\"serverid\":\"s1\",\"servername\":\"一区\",\"rolename\":\"阿九\"}");
        JSONObject role = last("roles");
        // The role comes back typed create, with role id and level reported as 1 although the page
        // sent neither.
        assertEquals("create|" + uid + "|s1|一区|1|阿九|1", role.getString("type") + "|" + role.getString("uid") + "|"
                + role.getString("server_id") + "|" + role.getString("server_name") + "|" + role.getString("role_id")
                + "|" + role.getString("role_name") + "|" + role.getString("role_level"));
        js("entergame", "{\"serverid\":\"s1\",\"roleid\":\"r2\",\"rolelevel\":4}");
        // entergame and roleuplevel take rolelevel as a number and report it with the role id
        // given.
        assertEquals("enter r2 4", last("roles").getString("type") + " " + last("roles").getString("role_id") + " " + last("roles").getString("role_level"));
        js("roleuplevel", "{\"serverid\":\"s1\",\"roleid\":\"r2\",\"rolelevel\":10}");
        assertEquals("levelup r2 10", last("roles").getString("type") + " " + last("roles").getString("role_id") + " " + last("roles").getString("role_level"));
        js("pay", "{\"cpbill\":\"c1\",\"productid\":\"p1\",\"productname\":\"元宝\",\"roleid\":\"r2\"}");
        JSONObject order = last("orders");
        // The order's price reads 1.0 although the page's JSON carries none.
        assertEquals("c1 p1 元宝 r2 1.0", order.getString("cp_bill") + " " + order.getString("product_id") + " "
                + order.getString("product_name") + " " + order.getString("role_id") + " " + order.getString("price"));

        // Malformed, empty or non-object JSON sent to each role call and to pay must add nothing
        // to the roles or orders logs; mLastPayTime is zeroed so the bad pay is dropped for its
        // input and not by the debounce.
        int roles = TestSupport.serverLog(server, "roles").length();
        js("createrole", "{bad");
        js("entergame", "");
        js("roleuplevel", "[]");
        TestSupport.setField(DWSDK.getInstance(), "mLastPayTime", 0L);
        js("pay", "not json");
        assertEquals(roles, TestSupport.serverLog(server, "roles").length());
        assertEquals(1, TestSupport.serverLog(server, "orders").length());

        TestSupport.setField(DWSDK.getInstance(), "mLastLoginTime", 0L);
        js("logout");
        // logout gives code 7, which also reaches the page as a javascript:dwresultcallback(7,
        // ...) URL, and the fast-login screen appears.
        assertEquals(7, (int) TestSupport.codes(results).get(results.size() - 1));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:dwresultcallback(7,"));
        assertNotNull(TestSupport.showing(DwFastLogin.class));
    }

    @Test
    public void pageReadsTheGettersAndSignalsTheSdk() throws Exception {
        for (Method m : api.getClass().getDeclaredMethods()) {
            // Every declared method except onJsFunctionCalled must carry @JavascriptInterface,
            // since from API 17 only annotated methods can be called from the page.
            assertTrue(m.getName(), m.getName().equals("onJsFunctionCalled") || m.isAnnotationPresent(JavascriptInterface.class));
        }
        // Each getter's value is joined with spaces and compared as one string.
        assertEquals("1001 dwsdk-demo-key 1 10 com.privomex.jiuzhou.m.dkm.mubao 1.0.0 1", js("getgameid") + " " + js("getgamekey")
                + " " + js("getsdkpartnerid") + " " + js("getchannelid") + " " + js("getpkg") + " " + js("getappversion")
                + " " + js("getbuildversion"));
        js("checkupdatestart");
        js("checkupdatefinish");
        js("clickentergamebutton");
        List<String> events = TestSupport.eventIds(server);
        // The last three events are the update and enter-game signals, in call order.
        assertEquals(List.of("CheckUpdateStart", "CheckUpdateFinish", "ClickEnterGameButton"), events.subList(events.size() - 3, events.size()));

        js("showlogo", "melsano_splash.png");
        // showlogo with an image name shows a dialog whose content is an ImageView.
        assertTrue(((ViewGroup) driver.topDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        js("opencustomerservicecenter");
        assertNotNull(TestSupport.showing(DwCustomerActivity.class));
    }
}
