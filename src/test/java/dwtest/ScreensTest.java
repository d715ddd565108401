/*
 * Exercises the SDK's own UI: the consent dialog's links to the agreement pages, the two agreement
 * dialogs, the intro video shown during init, showLogo's splash dialog and the notch-screen window
 * flags. Tests drive an AppDriver against a platform server started in setUp; tearDown destroys
 * the SDK singleton before stopping the server. initAgain runs init again on the current activity
 * after zeroing the last-init time, and the "data" preferences read through pref (is_play_vedio,
 * vedio_id) carry over between those init calls, which decides whether the video shows.
 */
package dwtest;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravoto.framework.util.ResourcesUtil;
import cn.bravoto.framework.util.SharePreferencesHelper;
import cn.bravoto.openapi.DWSDK;
import com.dw.sdk.activity.DwNewAgreement;
import com.dw.sdk.activity.DwNewService;
import com.dw.sdk.activity.DwPlayVideoActivity;
import com.zalmevan.web.DWUserNotchScreen;
import com.sun.net.httpserver.HttpServer;
import dwhost.AppDriver;
import dwplatform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's own screens: agreement pages and dialogs, the intro video, the logo, the notch flags. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private PlatformServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        DWSDK.getInstance().onDestroy();
        server.stop();
    }

    /**
     * Resolves SDK view ids by resource name at run time through ResourcesUtil.
     */
    private static int id(String name) {
        return ResourcesUtil.getViewID(RuntimeEnvironment.getApplication(), name);
    }

    /**
     * Reads the shared "data" preferences, giving "" for a key that was never set.
     */
    private static String pref(String key) {
        return SharePreferencesHelper.getInstance().getCommonPreferences(RuntimeEnvironment.getApplication(), 0, "data", key, "");
    }

    @Test
    public void consentLinksOpenTheAgreementPagesWhichCloseOnGoback() throws Exception {
        driver.launch();
        driver.settle(300);
        TextView message = driver.topDialog().findViewById(id("dw_private_message"));
        // The consent text's clickable spans; the loop expects the first to open the agreement
        // page and the second the privacy page.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        String[] pages = {"http://127.0.0.1:8765/sdk/agreement.html", "http://127.0.0.1:8765/sdk/privacy.html"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(message);
            driver.settle(100);
            Activity page = driver.current;
            assertEquals(pages[i], shadowOf((WebView) page.findViewById(id("webview_content"))).getLastLoadedUrl());
            driver.step("tap:返回");
            // Tapping 返回 on the page must finish that page activity.
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void agreementDialogsFetchBothTextsSwitchTabsAndAnswerTheButtons() throws Exception {
        // Storage is granted before the shell starts, and the service dialog is reached by tapping
        // 服务条款 after init.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.startShell(driver);
        driver.settle(2500);
        driver.step("tap:服务条款");
        driver.settle(300);
        final List<String> taps = new ArrayList<>();
        // The positive callback records "exit" and the negative "sure"; the clicks at the end show
        // the exit button calls the positive callback and the sure button the negative one.
        Dialog agreement = DwNewAgreement.getInstance(driver.current, new DwNewAgreement.OnDialogAgreementListener() {
            public void onPositiveButtonClick(Dialog d) {
                taps.add("exit");
            }

            public void onNegativeButtonClick(Dialog d) {
                taps.add("sure");
            }
        });
        // Both dialogs are checked the same way: both texts come from the server with their
        // expected openings, and each tab button shows its own text and hides the other.
        for (Dialog d : new Dialog[]{TestSupport.showing(DwNewService.class), agreement}) {
            d.show();
            driver.settle(300);
            assertTrue(((TextView) d.findViewById(id("user_agreement_tv"))).getText().toString().startsWith("用户协议：本游戏"));
            assertTrue(((TextView) d.findViewById(id("privacy_policy_tv"))).getText().toString().startsWith("隐私政策：我们"));
            d.findViewById(id("privacy_policy_top_btn")).performClick();
            assertTrue(d.findViewById(id("privacy_policy_tv")).isShown() && !d.findViewById(id("user_agreement_tv")).isShown());
            d.findViewById(id("user_agreement_top_btn")).performClick();
            assertTrue(d.findViewById(id("user_agreement_tv")).isShown() && !d.findViewById(id("privacy_policy_tv")).isShown());
        }
        agreement.findViewById(id("dw_newservice_agreement_exit_bt")).performClick();
        agreement.findViewById(id("dw_newservice_agreement_sure_bt")).performClick();
        assertEquals(List.of("exit", "sure"), taps);
    }

    /** Starts the shell, whose SDK init shows the intro video on a first start; the results from then on. */
    private void initAgain() throws Exception {
        // Zeroing the last-init time lets init run again within the same test.
        TestSupport.setField(DWSDK.getInstance(), "mLastInitTime", 0L);
        DWSDK.getInstance().init(driver.current);
        driver.settle(300);
    }

    @Test
    public void introVideoPlaysTwoTapsSkipItAndTheGameGetsCode1Once() throws Exception {
        List<Object[]> results = TestSupport.startShell(driver);
        driver.settle(300);
        DwPlayVideoActivity video = TestSupport.showing(DwPlayVideoActivity.class);
        MediaPlayer player = ReflectionHelpers.getField(video, "mediaPlayer");
        // On a first start init shows the video and its player is already started.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        View surface = video.findViewById(id("dw_play_video_view"));
        surface.performClick();
        assertEquals("再次点击跳过", ShadowToast.getTextOfLatestToast());
        assertTrue(video.isShowing());
        // After one tap the video stays up with a toast, and the game has no code 1 yet, so init's
        // result waits for the video.
        assertTrue(TestSupport.codes(results).isEmpty());
        surface.performClick();
        assertFalse(video.isShowing());
        // The second tap closes it and marks is_play_vedio "1"; code 1 then arrives after
        // settling.
        assertEquals("1", pref("is_play_vedio"));
        driver.settle(1500);
        assertEquals(List.of(1), TestSupport.codes(results));

        initAgain();
        // With the video marked played, a later init shows no video and still reports code 1.
        assertNull(TestSupport.showing(DwPlayVideoActivity.class));
        assertEquals(List.of(1, 1), TestSupport.codes(results));
    }

    @Test
    public void videoEndMarksItPlayedAnErrorOrAMissingAssetClosesItOnce() throws Exception {
        List<Object[]> results = TestSupport.startShell(driver);
        driver.settle(2000);
        // Here the video runs to its end within the settle, which marks it played just as skipping
        // does.
        assertNull(TestSupport.showing(DwPlayVideoActivity.class));
        assertEquals("1", pref("is_play_vedio"));
        assertEquals(List.of(1), TestSupport.codes(results));

        // a player error closes it once, unmarked
        SharePreferencesHelper.getInstance().setCommonPreferences(RuntimeEnvironment.getApplication(), 0, "data", "is_play_vedio", "0");
        initAgain();
        MediaPlayer player = ReflectionHelpers.getField(TestSupport.showing(DwPlayVideoActivity.class), "mediaPlayer");
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        driver.settle(1500);
        assertNull(TestSupport.showing(DwPlayVideoActivity.class));
        assertEquals("0", pref("is_play_vedio"));
        assertEquals(List.of(1, 1), TestSupport.codes(results));

        // The init response now names video 9, which is saved to the preferences; no video is
        // shown and code 1 still comes once.
        server.setInitData("vedio_id", "9");
        initAgain();
        assertEquals("9", pref("vedio_id"));
        assertNull(TestSupport.showing(DwPlayVideoActivity.class));
        assertEquals(List.of(1, 1, 1), TestSupport.codes(results));
        // its surface may come up after it closed, with no player left
        SurfaceView surface = ReflectionHelpers.getField(ReflectionHelpers.getField(DWSDK.getInstance(), "dwPlayVideoActivity"), "surfaceView");
        // Calling surfaceCreated on the closed video's surface, with its player gone, must not
        // throw; the test fails on any exception here.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    @Test
    public void showLogoEndsInOnFinishedForTheBundledAndAGivenImage() throws Exception {
        // A local image server on a free port (0) serves the bundled splash PNG at /logo.png for
        // the given-image case.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] png = Files.readAllBytes(Paths.get("src/main/assets/melsano_splash.png"));
        images.createContext("/logo.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        images.start();
        driver.current = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> done = new ArrayList<>();
        String given = "http://127.0.0.1:" + images.getAddress().getPort() + "/logo.png";
        DWSDK.getInstance().showLogo(driver.current, 1, (src, type) -> done.add(src + " " + type));
        driver.settle(300);
        // The bundled logo is an ImageView in a dialog, and the callback only fires after the
        // dialog goes, about 1500 ms later.
        assertTrue(((ViewGroup) driver.topDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        assertTrue(done.isEmpty());
        driver.settle(1500);
        assertNull(driver.topDialog());
        DWSDK.getInstance().showLogo(driver.current, given, 2, (src, type) -> done.add(src + " " + type));
        driver.settle(500);
        assertNotNull(driver.topDialog());
        driver.settle(1500);
        // A source that cannot load ends with no dialog left within 100 ms, yet onFinished is
        // still called; done must list each source and type once, in call order.
        DWSDK.getInstance().showLogo(driver.current, "none.png", 3, (src, type) -> done.add(src + " " + type));
        driver.settle(100);
        images.stop(0);
        assertNull(driver.topDialog());
        assertEquals(List.of("melsano_splash.png 1", given + " 2", "none.png 3"), done);
    }

    /** The notch screen's window flags for that maker and API level, on a fresh activity. */
    private String notch(String maker, int sdk) {
        // FLAG_FULLSCREEN is cleared first so the result shows whether setUseNotchScreen set it.
        Window w = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ShadowBuild.setManufacturer(maker);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            DWUserNotchScreen.getInstance().setUseNotchScreen((Activity) w.getContext());
        } finally {
            // Restored in finally so a failing call cannot leave the faked API level for later
            // tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        WindowManager.LayoutParams lp = w.getAttributes();
        // Returns "fullscreen-flag ui-visibility cutout-mode", e.g. "true <full> 1".
        return ((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) + " " + w.getDecorView().getSystemUiVisibility()
                + " " + lp.layoutInDisplayCutoutMode;
    }

    @Test
    public void notchScreenAppliesFullScreenFlagsByApiAndBrand() {
        int full = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // At API 35 all immersive flags and cutout mode 1 (short edges) are set; at 25 and 27 the
        // same flags but cutout mode 0.
        assertEquals("true " + full + " 1", notch("Google", 35));
        assertEquals("true " + full + " 0", notch("Google", 25));
        assertEquals("true " + full + " 0", notch("Google", 27));
        // At API 27 these two maker strings get no flags at all unless the OPPO heteromorphism
        // feature is present.
        assertEquals("false 0 0", notch("HUAWEI", 27));
        assertEquals("false 0 0", notch("OPPO", 27));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // With that feature the immersive flags are set but FLAG_FULLSCREEN is not.
        assertEquals("false " + full + " 0", notch("OPPO", 27));
    }
}
