/*
 * Exercises the SDK's public facade under Robolectric against a PlatformServer that each test
 * starts on a free port and stops afterwards. One test checks that ExtendedFunctions reaches every
 * registered public plugin in the order they were added. The others launch the web shell activity
 * through AppDriver, let the init round trip settle, and check what the init data's tips, notice
 * and update entries lead to: a toast, a notice dialog, a stored plugin version, a downloaded zip,
 * broadcast receivers that onDestroy removes, and a forced update dialog that comes back on
 * onResume.
 */
package dwtest;

import android.app.Application;
import android.content.Intent;

import cn.bravoto.framework.plugin.DWPublicPlugin;
import cn.bravoto.framework.plugin.IPublicPlugin;
import cn.bravoto.framework.util.SharePreferencesHelper;
import cn.bravoto.openapi.DWSDK;
import com.zalmevan.web.DWsdkactivityweb;
import dwhost.AppDriver;
import dwplatform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DWSDK as the game sees it: its getters, ExtendedFunctions, and the receivers of its lifecycle calls. */
@RunWith(RobolectricTestRunner.class)
public class SdkFacadeTest {

    private PlatformServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // startServer also points dwHttp.SDK_BASE_HOST at this server's port, so every SDK request
        // made during the test reaches it.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void extendedFunctionsReachEveryPublicPlugin() {
        final List<String> got = new ArrayList<>();
        // The plugins are added as "a" then "b"; the expected list depends on ExtendedFunctions
        // calling them in that order.
        for (final String name : new String[]{"a", "b"}) {
            DWPublicPlugin.getInstance().addPlugin(new IPublicPlugin() {
                @Override
                public void ExtendedFunctions(String type, String params) {
                    // Recording name, type and params shows both which plugin ran and what it got,
                    // e.g. "a:share:{}".
                    got.add(name + ":" + type + ":" + params);
                }
            });
        }
        DWSDK.getInstance().ExtendedFunctions("share", "{}");
        assertEquals(Arrays.asList("a:share:{}", "b:share:{}"), got);
    }

    @Test
    public void onCreateReceiversShowTipsNoticeAndDownloadThePluginUpdateOnDestroyDropsThem() throws Exception {
        server.setInitData("tips", "\"今晚22点维护\"");
        server.setInitData("notice", "{\"title\":\"公告\",\"content\":\"新区开启\"}");
        // The plugin url points back at this server's game page, so the download has a body to
        // save as share.zip.
        server.setInitData("update", "{\"plugin\":{\"name\":\"share\",\"version\":3,\"url\":\"http://127.0.0.1:" + server.port() + "/game/play/\"}}");
        // Checked before the activity starts, so the later isInit true shows that starting the
        // shell ran the init.
        assertFalse(DWSDK.getInstance().isInit());
        AppDriver driver = new AppDriver();
        driver.start(new Intent(app, DWsdkactivityweb.class));
        driver.settle(1500);

        assertTrue(DWSDK.getInstance().isInit());
        assertEquals("今晚22点维护", ShadowToast.getTextOfLatestToast());
        assertEquals("新区开启", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The update entry's version 3 must be stored as the string "3" under
        // plugin_version_share; "0" is only the default returned when nothing was saved.
        assertEquals("3", SharePreferencesHelper.getInstance().getCommonPreferences(app, 0, "data", "plugin_version_share", "0"));
        assertTrue(new java.io.File(cn.bravoto.framework.util.AppUtil.DOWNLOAD_PATH, "share.zip").length() > 0);

        String[] actions = {"dwsdk.action.ON_TIPS_START", "dwsdk.action.comp", "com.dw.sdk.receiver.NoticePluginReceiver"};
        for (String action : actions) {
            assertTrue(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
        }
        // All three receivers must be unregistered here; any left behind would stay on the
        // application that later tests share.
        DWSDK.getInstance().onDestroy();
        for (String action : actions) {
            assertFalse(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
        }
    }

    @Test
    public void aForcedAppUpdateOpensItsAddressAndComesBackOnResume() throws Exception {
        server.setInitData("update", "{\"is_update\":1,\"update_type\":1,\"update_url\":\"http://127.0.0.1/app.apk\",\"update_msg\":\"新版本\"}");
        AppDriver driver = new AppDriver();
        driver.start(new Intent(app, DWsdkactivityweb.class));
        driver.settle(1500);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本", String.valueOf(shadowOf(dialog).getMessage()));
        // A forced update (is_update 1, update_type 1) must not be dismissable by back or an
        // outside touch.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(200);
        // AppDriver.outside collects intents that leave the app; the last one must carry the apk
        // address from update_url.
        assertEquals("http://127.0.0.1/app.apk", driver.outside.get(driver.outside.size() - 1).getDataString());
        assertFalse(dialog.isShowing());
        // The dialog hidden when the address was opened must show again on resume, keeping the
        // forced update in front.
        DWSDK.getInstance().onResume();
        assertTrue(dialog.isShowing());
    }
}
