/*
 * Drives the SDK's pay flow through a started app: each test consents and initialises the SDK,
 * logs a user in by registering, then calls pay and onResume and checks the orders the platform
 * server logged against the result codes the game received. setUp zeroes the SDK singleton's
 * last-init and last-pay times and empties sUid, so nothing from an earlier test counts as a
 * recent call or a logged-in user. The helpers must run in order, start then logIn, and each
 * clears results afterwards, so every later assertion sees only the codes produced by the step
 * under test.
 */
package dwtest;

import android.content.Intent;
import android.content.SharedPreferences;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.bean.DWPayParam;
import cn.bravoto.openapi.DWSDK;
import com.baidu.mobads.action.BaiduAction;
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

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Pay against the billing stand-in: the order, the pay page, the check on coming back (codes 5 and 6). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private PlatformServer server;
    private AppDriver driver;
    /**
     * Filled as the SDK reports to the game; each entry's element 1 is the data JSONObject, which
     * the tests read for order_id, status and msg.
     */
    private List<Object[]> results;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The SDK is a singleton kept across tests, so these times would otherwise still hold a
        // call made by the previous test.
        TestSupport.setField(DWSDK.getInstance(), "mLastInitTime", 0L);
        TestSupport.setField(DWSDK.getInstance(), "mLastPayTime", 0L);
        // Without a uid the first pay in the third test must come back as code 6 asking for login.
        DWSDKConfig.sUid = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app: consent, SDK init (code 1); the results the game gets from then on. */
    private void start() throws Exception {
        driver = new AppDriver();
        driver.launch();
        driver.settle(500);
        driver.step("tap:同意并继续");
        driver.settle(100);
        // Recording begins after the consent tap but before the init settles, so the init's code 1
        // is captured and checked exactly once.
        results = TestSupport.recordResults();
        driver.settle(2500);
        assertEquals(Collections.singletonList(1), TestSupport.codes(results));
        // Cleared so that logIn's check sees only the code 3.
        results.clear();
    }

    /** player01 registers, which logs in (code 3). */
    private void logIn() throws Exception {
        // Registers through the model call instead of the screens; a successful register also logs
        // in.
        DwUserModel.SdkRegister(driver.current, "player01", "secret12", null);
        driver.settle(800);
        assertEquals(Collections.singletonList(3), TestSupport.codes(results));
        results.clear();
    }

    /**
     * Only product and price vary; the role fields are fixed, so fields() always ends in "r1 剑客
     * 12".
     */
    private static DWPayParam pay(String product, float price) {
        DWPayParam p = new DWPayParam();
        p.setProductId(product);
        p.setProductName("元宝");
        p.setPrice(price);
        p.setRoleId("r1");
        p.setRoleName("剑客");
        p.setRoleLevel(12);
        return p;
    }

    /**
     * Orders appear in the server log in arrival order, so index 0 is the first accepted pay.
     */
    private JSONObject order(int i) throws Exception {
        return TestSupport.serverLog(server, "orders").getJSONObject(i);
    }

    /**
     * Joins six order fields with spaces so a single assertEquals checks them all, e.g. "10001 6.5
     * p60 r1 剑客 12" for the registered user's uid and a 6.5 pay of p60.
     */
    private static String fields(JSONObject o) throws Exception {
        return o.get("uid") + " " + o.get("price") + " " + o.get("product_id") + " " + o.get("role_id") + " "
                + o.get("role_name") + " " + o.get("role_level");
    }

    @Test
    public void payOpensThePayPageAndAnUnpaidOrderGivesCode6() throws Exception {
        start();
        logIn();
        DWSDK.getInstance().pay(pay("p60", 6.5f));
        driver.settle(800);
        assertEquals("10001 6.5 p60 r1 剑客 12", fields(order(0)));
        // The pay page is opened as an outside ACTION_VIEW intent whose data is the pay_url the
        // server returned for that order.
        Intent page = driver.outside.get(driver.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(order(0).getString("pay_url"), page.getDataString());
        // back in the game from the pay page
        DWSDK.getInstance().onResume();
        driver.settle(800);
        assertEquals(Collections.singletonList(6), TestSupport.codes(results));
        assertEquals(order(0).getString("order_id"), ((JSONObject) results.get(0)[1]).getString("order_id"));
        // coming back again: the same unpaid order is not reported twice
        DWSDK.getInstance().onResume();
        driver.settle(800);
        // Still one entry: a second resume does not report the same unpaid order again.
        assertEquals(Collections.singletonList(6), TestSupport.codes(results));
    }

    @Test
    public void aPaidOrderGivesCode5AndThePaymentEventOnce() throws Exception {
        start();
        logIn();
        // The count before paying, so that only the actions added by this test are compared.
        int actions = BaiduAction.getActions().size();
        DWSDK.getInstance().pay(pay("p60", 6.5f));
        driver.settle(800);
        String id = order(0).getString("order_id");
        server.markPaid(id);
        DWSDK.getInstance().onResume();
        // Three resumes in all, the last after IscheckOrderonResume is set, yet exactly one code 5
        // and one PURCHASE action and event are expected.
        DWSDK.getInstance().onResume();
        driver.settle(800);
        DWSDKConfig.IscheckOrderonResume = true;
        DWSDK.getInstance().onResume();
        driver.settle(800);

        assertEquals(Collections.singletonList(5), TestSupport.codes(results));
        JSONObject data = (JSONObject) results.get(0)[1];
        // A paid order reports status 1 with its order id.
        assertEquals(id + " 1", data.getString("order_id") + " " + data.get("status"));
        // the statistics plugin of the app's config (Baidu): price 6.5 -> 650 cents
        assertEquals(Collections.singletonList("PURCHASE {\"purchase_money\":650}"),
                BaiduAction.getActions().subList(actions, BaiduAction.getActions().size()));
        assertEquals(1, Collections.frequency(TestSupport.eventIds(server), "BaiduAction.PURCHASE"));
    }

    @Test
    public void payBeforeLoginAZeroPriceASecondPayWithin2sAndADayOldOrderAreDropped() throws Exception {
        long now = System.currentTimeMillis();
        SharedPreferences orders = RuntimeEnvironment.getApplication().getSharedPreferences("dw_orders", 0);
        // Seeds two saved orders, OLD at 25 h (90,000,000 ms) and NEW at 1 h before now; after
        // start only NEW is left, so init drops saved orders more than a day old.
        orders.edit().putString("orders", "[{\"order_id\":\"OLD\",\"time\":" + (now - 25 * 3600000L)
                + "},{\"order_id\":\"NEW\",\"time\":" + (now - 3600000L) + "}]").commit();
        start();
        JSONArray kept = new JSONArray(orders.getString("orders", ""));
        assertEquals("1 NEW", kept.length() + " " + kept.getJSONObject(0).getString("order_id"));

        DWSDK.getInstance().pay(pay("p1", 1));
        driver.settle(300);
        assertEquals(Collections.singletonList(6), TestSupport.codes(results));
        assertEquals("请先登录", ((JSONObject) results.get(0)[1]).getString("msg"));
        // Reset so the next pay is not refused as coming too soon after this one.
        TestSupport.setField(DWSDK.getInstance(), "mLastPayTime", 0L);
        results.clear();

        logIn();
        DWSDK.getInstance().pay(pay("p0", 0));
        driver.settle(300);
        // A zero price gives code 6 with its message and sends no order, so the server's orders
        // log is still empty.
        assertEquals("[6] 金额错误 0", TestSupport.codes(results) + " " + ((JSONObject) results.get(0)[1]).getString("msg")
                + " " + TestSupport.serverLog(server, "orders").length());
        TestSupport.setField(DWSDK.getInstance(), "mLastPayTime", 0L);
        DWSDK.getInstance().pay(pay("p1", 1));
        driver.settle(500);
        // p2 comes 500 ms of settling after p1 and is dropped, so the log holds one order; p3
        // comes after a further 1500 ms and is accepted as the second order.
        DWSDK.getInstance().pay(pay("p2", 2));
        driver.settle(1500);
        assertEquals(1, TestSupport.serverLog(server, "orders").length());
        DWSDK.getInstance().pay(pay("p3", 3));
        driver.settle(500);
        assertEquals("p3", order(1).getString("product_id"));
    }
}
