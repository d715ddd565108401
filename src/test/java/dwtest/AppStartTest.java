/*
 * Robolectric tests of the app's start. On a first launch the splash waits for consent, stores
 * Agreement YES and moves to the DWsdkactivityweb shell, whose init against the PlatformServer
 * gives code 1 with the game ids, and a later launch skips the consent. A second test makes the
 * splash video fail and checks that the app still goes on, with the video left unmarked as played.
 */
package dwtest;

import android.content.Context;
import android.media.MediaPlayer;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.plugin.DWPublicPlugin;
import cn.bravoto.framework.plugin.IPublicPlugin;
import cn.bravoto.framework.util.SharePreferencesHelper;
import cn.bravoto.openapi.DWSDK;
import com.dw.sdk.activity.DwVideoSplashActivity;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: consent on the splash, then the shell's SDK init against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void consentThenInitGivesCode1WithTheGameIds() throws Exception {
        final JSONObject[] initData = new JSONObject[1];
        // The plugin is added before launch so initSuccessData can be seen receiving the init
        // data.
        DWPublicPlugin.getInstance().addPlugin(new IPublicPlugin() {
            @Override
            public void initSuccessData(JSONObject data) {
                initData[0] = data;
            }
        });
        AppDriver driver = new AppDriver();
        driver.launch();
        driver.settle(500);
        // Tapping 同意并继续 stores the consent and opens the shell.
        driver.step("tap:同意并继续");
        driver.settle(100);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("YES", SharePreferencesHelper.getInstance().getCommonPreferences(app, 0, "data", "Agreement", "NO"));
        assertTrue(driver.current instanceof DWsdkactivityweb);
        // Recording starts once the shell is current, before the wait that lets init finish.
        List<Object[]> results = TestSupport.recordResults();
        driver.settle(3000);

        assertEquals(1, TestSupport.serverLog(server, "init").length());
        // The first recorded result has code 1, and its data carries game_id and game_pkg.
        assertEquals(1, (int) TestSupport.codes(results).get(0));
        JSONObject data = (JSONObject) results.get(0)[1];
        assertEquals("1001", data.getString("game_id"));
        assertEquals("com.privomex.jiuzhou.m.dkm.mubao", data.getString("game_pkg"));
        assertNotNull(initData[0]);
        assertTrue(DWSDK.getInstance().isInit());
        // The customer service contact from the init data ends up in DWSDKConfig.CustomQQ.
        assertEquals("客服电话 400-000-0000", DWSDKConfig.CustomQQ);

        // a second start skips the consent dialog and goes straight on
        driver.launch();
        driver.settle(500);
        assertTrue(driver.current instanceof DWsdkactivityweb);
    }

    @Test
    public void aSplashVideoErrorGoesOnToTheGameUnmarked() {
        Context app = RuntimeEnvironment.getApplication();
        // Consent is stored first so the splash does not stop at the consent dialog.
        SharePreferencesHelper.getInstance().setCommonPreferences(app, 0, "data", "Agreement", "YES");
        DwVideoSplashActivity splash = Robolectric.buildActivity(DwVideoSplashActivity.class).setup().get();
        // Clears whatever the splash started on create, so the next started activity read below is
        // the one that follows the error.
        shadowOf(splash).getNextStartedActivity();
        splash.playVideo();
        MediaPlayer player = ReflectionHelpers.getField(splash, "mediaPlayer");
        // An unknown-media error is fired through the player's own error listener.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(app.getPackageName(), shadowOf(splash).getNextStartedActivity().getAction());
        // The default here is also "0", so this holds whether the flag was written as 0 or never
        // written.
        assertEquals("0", SharePreferencesHelper.getInstance().getCommonPreferences(app, 0, "data", "is_play_vedio", "0"));
    }
}
