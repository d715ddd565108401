/*
 * Robolectric tests of DWSDK init off the plain path: with no network, an empty DW_GAMEID,
 * repeated starts and inits, a recreated shell and an unreachable host. Each method starts a
 * PlatformServer and zeroes mLastInitTime so the 2 s init debounce does not drop its first init,
 * and the server's init log then counts the init requests that got through.
 */
package dwtest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import cn.bravoto.framework.util.PlatformConfig;
import cn.bravoto.framework.util.dwHttp;
import cn.bravoto.openapi.DWSDK;
import com.zalmevan.web.DWsdkactivityweb;
import dwhost.AppDriver;
import dwplatform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The shell's SDK init off the plain path: offline, no game id, repeated inits. */
@RunWith(RobolectricTestRunner.class)
public class InitPathsTest {

    private PlatformServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.setField(DWSDK.getInstance(), "mLastInitTime", 0L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity startShell() {
        return driver.start(new Intent(app, DWsdkactivityweb.class));
    }

    private String dialogMessage() {
        // The message of the latest AlertDialog, turned into a string even when it is null.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void offlineInitShowsTheNetworkDialogAndCode2OnceTheNetworkIsBack() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager cm = shadowOf(manager);
        // A null active network makes the SDK see no connection.
        cm.setActiveNetworkInfo(null);
        startShell();
        List<Object[]> results = TestSupport.recordResults();
        driver.settle(500);
        assertEquals("网络未连接,请设置网络", dialogMessage());
        assertEquals(0, TestSupport.serverLog(server, "init").length());

        // the network is back: code 2 once, however many times the system says so
        cm.setActiveNetworkInfo(online);
        // Two connectivity broadcasts are sent, yet the recorded codes must hold a single 2.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.settle(200);
        assertEquals(Arrays.asList(2), TestSupport.codes(results));
    }

    @Test
    public void emptyGameIdShowsItsDialogAndSendsNoInit() throws Exception {
        // An empty game id stops init before any request is sent.
        PlatformConfig.getInstance().setData("DW_GAMEID", "");
        startShell();
        driver.settle(500);
        assertEquals("获取GameId为空,应用没初始化,请继承DwApplication,", dialogMessage());
        assertEquals(0, TestSupport.serverLog(server, "init").length());
    }

    @Test
    public void initsWithin2sAreDroppedAndOnlyTheFirstAsksForPermissions() throws Exception {
        startShell();
        driver.settle(1000);
        // a later start, in an activity of its own (the first one's request is still open)
        TestSupport.setField(DWSDK.getInstance(), "mLastInitTime", 0L);
        Activity second = startShell();
        driver.settle(1000);
        assertEquals(2, TestSupport.serverLog(server, "init").length());

        TestSupport.setField(DWSDK.getInstance(), "mLastInitTime", 0L);
        DWSDK.getInstance().init(second);
        DWSDK.getInstance().init(second); // within 2 s: dropped
        driver.settle(1000);
        // Of the two direct inits, only one reaches the server.
        assertEquals(3, TestSupport.serverLog(server, "init").length());
        int asked = 0;
        // Permission requests leave the app as REQUEST_PERMISSIONS intents; across all three inits
        // only one is counted.
        for (Intent intent : driver.outside) {
            asked += "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) ? 1 : 0;
        }
        assertEquals(1, asked);
    }

    @Test
    public void aRecreatedShellInitsOnce() throws Exception {
        // Built with a saved Bundle, as when the system recreates the activity.
        Robolectric.buildActivity(DWsdkactivityweb.class, new Intent(app, DWsdkactivityweb.class)).setup(new Bundle());
        driver.settle(1000);
        int tips = 0;
        // A single receiver for ON_TIPS_START shows that the recreated shell ran its init only
        // once.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            tips += receiver.intentFilter.hasAction("dwsdk.action.ON_TIPS_START") ? 1 : 0;
        }
        assertEquals(1, tips);
    }

    @Test
    public void aFailedInitIsSentAgainAfterAPauseUntilTheServerAnswers() throws Exception {
        String host = dwHttp.SDK_BASE_HOST;
        // The host is kept to restore later; a port is taken from a socket that is then closed, so
        // nothing listens there and the request fails.
        ServerSocket closed = new ServerSocket(0);
        dwHttp.SDK_BASE_HOST = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        startShell();
        List<Object[]> results = TestSupport.recordResults();
        driver.settle(1000);
        int failed = 0;
        // Exactly one init failure is logged under the DWSDK tag within the first second.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DWSDK")) {
            failed += item.msg.startsWith("dwInit-onFaile:") ? 1 : 0;
        }
        assertEquals(1, failed);

        // Once the host is restored, the init sent again after the pause reaches the server: one
        // init logged and a single code 1.
        dwHttp.SDK_BASE_HOST = host;
        driver.settle(3500);
        assertEquals(1, TestSupport.serverLog(server, "init").length());
        assertEquals(Arrays.asList(1), TestSupport.codes(results));
    }
}
