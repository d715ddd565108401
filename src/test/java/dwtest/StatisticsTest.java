/*
 * Checks the statistics plugins that the STAJAR setting names, reading what each library received
 * from its getActions or getEvents list and what the PlatformServer logged as events. startWith
 * clears the DWStatistics and DWPublicPlugin singletons and DWSDK's initflag, then replays the
 * application start; launchAndRegister runs consent, init and a register; payAndMarkPaid enters a
 * role, pays and marks the newest order paid. Because the library lists persist across tests, each
 * test records their size first and compares only what was added since. Other tests cover the init
 * data flags saved to preferences, a missing Baidu app id, and the DW_PUBLIC_PLUGINS list.
 */
package dwtest;

import android.app.Application;
import android.content.Context;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.bean.DWPayParam;
import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.framework.plugin.DWPublicPlugin;
import cn.bravoto.framework.plugin.DWStatistics;
import cn.bravoto.framework.util.PlatformConfig;
import cn.bravoto.openapi.DWSDK;
import com.baidu.mobads.action.BaiduAction;
import com.dw.sdk.model.DwUserModel;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Each statistics plugin as STAJAR names it, driven by the SDK; the plugin rules; the public plugin list. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Fully qualified class names written into STAJAR; the plugin is loaded by this name, so a
     * renamed plugin class fails these tests.
     */
    private static final String BAIDU = "cn.melsano.dw.plugin.baidudata.BaiDuPlugin";
    private static final String KUAISHOU = "cn.melsano.dw.plugin.KuaiShou.KuaiShouPlugin";
    private static final String UC = "cn.melsano.dw.plugin.ucdata.ucPlugin";

    private final Application app = RuntimeEnvironment.getApplication();
    private PlatformServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Resets static SDK state that earlier tests in the same JVM may have changed: the init
        // debounce, isNetwork and onEnterRoleInfo.
        TestSupport.setField(DWSDK.getInstance(), "mLastInitTime", 0L);
        DWSDKConfig.isNetwork = false;
        DWSDKConfig.onEnterRoleInfo = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The Application's start with STAJAR naming the plugin: a fresh plugin list and statistics. */
    private void startWith(String plugin) throws Exception {
        PlatformConfig.getInstance().setData("STAJAR", plugin);
        // Clearing both singletons and initflag makes initPlugin and applicationOnCreate build
        // fresh ones that read the STAJAR just set; without it the first test's plugin would stay.
        TestSupport.setField(DWStatistics.class, "instance", null);
        TestSupport.setField(DWPublicPlugin.class, "instance", null);
        TestSupport.setField(DWSDK.class, "initflag", false);
        DWPublicPlugin.getInstance().initPlugin();
        DWSDK.getInstance().applicationOnCreate(app, app);
    }

    /** Consent, SDK init against the stand-in, then player01 registers (and is logged in). */
    private void launchAndRegister() throws Exception {
        driver = new AppDriver();
        driver.launch();
        driver.settle(500);
        driver.step("tap:同意并继续");
        // The 2500 ms settle covers the init request after consent; registering before it
        // completes would race the init.
        driver.settle(2500);
        // The assertions expect the server to give this first user uid 10001.
        DwUserModel.SdkRegister(driver.current, "player01", "secret12", null);
        driver.settle(800);
    }

    /** The player, in role r1 at level 12, pays; the order is marked paid and the game resumes. */
    private void payAndMarkPaid(String product, float price) throws Exception {
        DWRoleParam role = new DWRoleParam();
        role.setRoleId("r1");
        role.setRoleLevel(12);
        // Entering r1 at level 12 before paying is what puts "r1 12" into the pay events' role
        // fields.
        DWSDK.getInstance().enterGame(role);
        DWPayParam pay = new DWPayParam();
        pay.setProductId(product);
        pay.setProductName("元宝");
        pay.setPrice(price);
        // Clearing mLastPayTime keeps the pay debounce from swallowing this call.
        TestSupport.setField(DWSDK.getInstance(), "mLastPayTime", 0L);
        DWSDK.getInstance().pay(pay);
        driver.settle(800);
        JSONArray orders = TestSupport.serverLog(server, "orders");
        // The newest logged order is this payment; the onResume after markPaid is when the paid
        // purchase gets reported, as the assertions below show.
        server.markPaid(orders.getJSONObject(orders.length() - 1).getString("order_id"));
        DWSDK.getInstance().onResume();
        driver.settle(800);
    }

    /** The one event with that id in the server's log, failing when there is not exactly one. */
    private JSONObject event(String id) throws Exception {
        // A second match fails at once; no match fails after the loop, listing every event id the
        // server kept.
        JSONArray events = TestSupport.serverLog(server, "events");
        JSONObject found = null;
        for (int i = 0; i < events.length(); i++) {
            if (id.equals(events.getJSONObject(i).getString("event_id"))) {
                assertNull(id + " twice", found);
                found = events.getJSONObject(i);
            }
        }
        assertTrue(id + " missing from " + TestSupport.eventIds(server), found != null);
        return found;
    }

    /**
     * Returns, as strings, only the entries added from index from onward, e.g. from 3 in a list of
     * 5 gives the last two.
     */
    private static <T> List<String> since(List<T> list, int from) {
        List<String> out = new ArrayList<>();
        for (T t : list.subList(from, list.size())) {
            out.add(t.toString());
        }
        return out;
    }

    /** uid, role id and level (when a role was entered) and the params of a server event. */
    private static String user(JSONObject e) throws Exception {
        // No role was entered when role_id is empty and role_level is "0"; then the role part is
        // left out, e.g. register gives "10001 {...}" and pay gives "10001 r1 12 {...}".
        String role = e.getString("role_id").isEmpty() && e.getString("role_level").equals("0") ? ""
                : e.getString("role_id") + " " + e.getString("role_level") + " ";
        return e.getString("uid") + " " + role + e.get("params");
    }

    private String pref(String file) {
        // Reads the "flag" string each plugin saves in its own preferences file; null if never
        // written.
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getString("flag", null);
    }

    @Test
    public void baiduInitRegisterAndPurchase() throws Exception {
        int actions = BaiduAction.getActions().size();
        PlatformConfig.getInstance().setData("DW_BaiDuAppID", "4321");
        startWith(BAIDU);
        launchAndRegister();
        // The app id comes from DW_BaiDuAppID set above and must arrive as 4321 beside the secret
        // key.
        assertEquals(4321 + " baidu-demo-secret", BaiduAction.getAppId() + " " + BaiduAction.getSecretKey());
        payAndMarkPaid("p60", 6.5f);
        // price 6.5 -> 650 cents
        assertEquals(Arrays.asList("REGISTER", "PURCHASE {\"purchase_money\":650}"), since(BaiduAction.getActions(), actions));
        assertEquals("10001 {\"accountId\":\"10001\"}", user(event("BaiduAction.REGISTER")));
        // The platform gets the price as the string "6.5", while the library got 650.
        assertEquals("10001 r1 12 {\"price\":\"6.5\"}", user(event("BaiduAction.PURCHASE")));
    }

    @Test
    public void kuaishouInitAfterTheInitDataRegisterPayAndPages() throws Exception {
        int events = TurboAgent.getEvents().size();
        startWith(KUAISHOU);
        launchAndRegister();
        TurboConfig config = TurboAgent.getConfig();
        // Config values from the platform init must reach TurboAgent; the channel here is the
        // package name.
        assertEquals("ks1001 jiuzhou com.privomex.jiuzhou.m.dkm.mubao",
                config.getAppId() + " " + config.getAppName() + " " + config.getAppChannel());
        assertEquals("1", pref("kuaishouConfig"));
        // The server's TurboAgent.init event carries the same flag that was saved to
        // kuaishouConfig.
        assertEquals("1", event("TurboAgent.init").getJSONObject("params").getString("flag"));
        payAndMarkPaid("p60", 6.5f);
        // onPause is what adds onPagePause; onPageResume came from the onResume in payAndMarkPaid.
        DWSDK.getInstance().onPause();
        List<String> sent = since(TurboAgent.getEvents(), events);
        // containsAll ignores order and any further events TurboAgent got.
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("onAppActive", "onRegister", "onPay 6.5", "onPageResume", "onPagePause")));
        assertEquals("10001 {\"accountId\":\"10001\",\"uid\":\"10001\"}", user(event("TurboAgent.onRegister")));
        assertEquals("10001 r1 12 {\"price\":\"6.5\"}", user(event("TurboAgent.onPay")));
    }

    @Test
    public void ucLaunchRegisterPayRoleEventsAndSessionEnd() throws Exception {
        int events = GismSDK.getEvents().size();
        startWith(UC);
        launchAndRegister();
        assertEquals("uc1001 jiuzhou 10", GismSDK.getConfig().getAppID() + " " + GismSDK.getConfig().getAppName()
                + " " + GismSDK.getConfig().getAppChannel());
        // The UC flag from init data is saved as "1" in ucPluginConfig.
        assertEquals("1", pref("ucPluginConfig"));
        // a product id that is not a number is sent as 0
        payAndMarkPaid("abc", 6.5f);
        DWRoleParam role = new DWRoleParam();
        role.setRoleId("r2");
        role.setRoleLevel(15);
        DWSDK.getInstance().createRole(role);
        DWSDK.getInstance().roleUpLevel(role);
        // onDestroy is what sends exitApp; the settle lets the last platform requests finish.
        DWSDK.getInstance().onDestroy();
        driver.settle(300);
        // Unlike the Kuaishou test, this list must match exactly and in order, so any extra
        // GismSDK event fails it.
        assertEquals(Arrays.asList("launchApp {}", "register {isRegisterSuccess=true, registerType=官方sdk}",
                "pay {isPaySuccess=true, payAmount=6.5, contentName=元宝, contentID=0, contentNum=1, payChannelName=官方sdk, moneyType=CNY}",
                "createRole {}", "upgrade {level=15}", "exitApp {}"), since(GismSDK.getEvents(), events));
        assertEquals("10001 {\"accountId\":\"10001\"}", user(event("GismSDK.onRegisterEvent")));
        assertEquals("10001 r1 12 {\"payAmount\":\"6.5\"}", user(event("GismSDK.onPayEvent")));
        // Only checked to be logged exactly once; its params are not compared.
        event("GismSDK.createRole");
        assertEquals("10001 r2 15 {\"level\":\"15\"}", user(event("GismSDK.roleUpLevel")));
    }

    @Test
    public void initDataFlagsAreSavedDefaultTo1AndGateKuaishousPayEvent() throws Exception {
        startWith(UC);
        // is_uc_sdk "0" is saved as "0"; init data with no such key saves the default "1".
        DWSDKConfig.getInstance().SetInitData(new JSONObject("{\"data\":{\"is_uc_sdk\":\"0\"}}"));
        assertEquals("0", pref("ucPluginConfig"));
        DWSDKConfig.getInstance().SetInitData(new JSONObject());
        assertEquals("1", pref("ucPluginConfig"));

        // Restarting with Kuaishou in the same test swaps the statistics plugin for the loop
        // below.
        startWith(KUAISHOU);
        int events = TurboAgent.getEvents().size();
        DWPayParam pay = new DWPayParam();
        pay.setPrice(6);
        for (String data : new String[]{"{\"data\":{\"is_kuaishou_sdk\":\"0\"}}", "{}"}) {
            DWSDKConfig.getInstance().SetInitData(new JSONObject(data));
            assertEquals(data.equals("{}") ? "1" : "0", pref("kuaishouConfig"));
            // Called straight on DWStatistics, once per round; the new AppDriver only serves to
            // settle the platform request.
            DWStatistics.getInstance().setGamePayment(new DWRoleParam(), pay, "10001", "", "CNY", 6, 1, "o1", 0);
            new AppDriver().settle(500);
        }
        // TurboAgent gets both pays, the platform only the one with the flag on
        assertEquals(2, Collections.frequency(since(TurboAgent.getEvents(), events), "onPay 6.0"));
        // event() requires exactly one TurboAgent.onPay in the server log, the one from the round
        // with the flag at "1".
        event("TurboAgent.onPay");
    }

    @Test
    public void missingBaiduAppIdStopsItsInitAndTheApplicationStart() throws Exception {
        // With no app id, applicationOnCreate throws NumberFormatException from the plugin's init
        // and the application start stops there.
        PlatformConfig.getInstance().setData("DW_BaiDuAppID", null);
        PlatformConfig.getInstance().setData("DW_BaiDuSECRETKEY", "not-used");
        try {
            startWith(BAIDU);
            fail("no NumberFormatException");
        } catch (NumberFormatException expected) {
            // The secret from DW_BaiDuSECRETKEY never reached BaiduAction, showing init stopped
            // before it was handed over.
            assertNotEquals("not-used", BaiduAction.getSecretKey());
        }
    }

    @Test
    public void publicPluginListLoadsEachListedPluginOnceAndHandsCallsOn() throws Exception {
        TestSupport.setField(DWStatistics.class, "instance", null);
        TestSupport.setField(DWPublicPlugin.class, "instance", null);
        // An unknown class, a class that is no plugin (after a space), and Kuaishou listed twice.
        PlatformConfig.getInstance().setData("DW_PUBLIC_PLUGINS", "no.such.Plugin, java.lang.String," + KUAISHOU + "," + KUAISHOU);
        int events = TurboAgent.getEvents().size();
        DWPublicPlugin.getInstance().initPlugin();
        DWPublicPlugin.getInstance().initPlugin();
        DWSDK.getInstance().onPause();
        // Despite two initPlugin calls and Kuaishou listed twice there is one onPagePause, and the
        // bad entries don't stop the rest from loading.
        assertEquals(Arrays.asList("onPagePause"), since(TurboAgent.getEvents(), events));
    }
}
