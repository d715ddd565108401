package dwtest;

import android.app.Dialog;
import android.content.Intent;

import cn.bravoto.framework.util.CheckDoubleClick;
import cn.bravoto.framework.util.dwHttp;
import cn.bravoto.openapi.DWSDK;
import cn.bravoto.framework.callback.DWResultCallback;
import dwhost.AppDriver;
import dwplatform.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: the platform stand-in on a free port, the result codes the game gets, the
 * server's log, and a field set for the state a test needs a fresh start from (each test class runs
 * in a JVM of its own, its methods share the SDK's singletons).
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the platform stand-in on a free port and points the SDK at it. */
    public static PlatformServer startServer() {
        PlatformServer server = PlatformServer.start(0);
        dwHttp.SDK_BASE_HOST = "http://127.0.0.1:" + server.port();
        return server;
    }

    /** One [code, data] per result the game gets from now on; the game's own callback still gets them. */
    public static List<Object[]> recordResults() throws Exception {
        final List<Object[]> results = new ArrayList<>();
        Field field = DWSDK.class.getDeclaredField("resultCallback");
        field.setAccessible(true);
        final DWResultCallback game = (DWResultCallback) field.get(DWSDK.getInstance());
        DWSDK.getInstance().setResultCallback(new DWResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                results.add(new Object[]{code, data});
                if (game != null) {
                    game.onResult(code, data);
                }
            }
        });
        return results;
    }

    /**
     * The shell (game activity) starts anew, by the action the splash starts it with, the init and
     * login debounce cleared: init, code 1, the game's login; the results it gets from then on.
     */
    public static List<Object[]> startShell(AppDriver driver) throws Exception {
        if (driver.current != null) {
            DWSDK.getInstance().onDestroy();
        }
        setField(DWSDK.getInstance(), "mLastInitTime", 0L);
        setField(DWSDK.getInstance(), "mLastLoginTime", 0L);
        driver.start(new Intent("com.privomex.jiuzhou.m.dkm.mubao"));
        return recordResults();
    }

    /** Logs in on the phone login screen shown, with the code the stand-in sent to the phone. */
    public static void phoneLogin(AppDriver driver, PlatformServer server, String phone) throws Exception {
        driver.step("type:请输入手机号=" + phone);
        setField(CheckDoubleClick.class, "lastClickTime", 0L);
        driver.step("tap:获取验证码");
        driver.settle(1000);
        driver.step("type:请输入验证码=" + server.lastCode(phone));
        setField(CheckDoubleClick.class, "lastClickTime", 0L);
        driver.step("tap:登录");
        driver.settle(1000);
    }

    /** The data of the last result the game got, which must have this code. */
    public static JSONObject lastData(List<Object[]> results, int code) {
        Object[] last = results.get(results.size() - 1);
        org.junit.Assert.assertEquals(code, last[0]);
        return (JSONObject) last[1];
    }

    /** The codes in a recorded result list, in order. */
    public static List<Integer> codes(List<Object[]> results) {
        List<Integer> codes = new ArrayList<>();
        for (Object[] r : results) {
            codes.add((Integer) r[0]);
        }
        return codes;
    }

    /** One of the server's logs (init, events, roles, orders, users). */
    public static JSONArray serverLog(PlatformServer server, String name) throws Exception {
        return new JSONObject(server.log()).getJSONArray(name);
    }

    /** The event ids the server has kept, in order. */
    public static List<String> eventIds(PlatformServer server) throws Exception {
        JSONArray events = serverLog(server, "events");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            ids.add(events.getJSONObject(i).optString("event_id"));
        }
        return ids;
    }

    /** Sets a field (static when target is a Class), e.g. to clear a debounce time or a singleton. */
    public static void setField(Object target, String name, Object value) throws Exception {
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    /** The dialog of that type shown last and still showing, or null. */
    public static <T extends Dialog> T showing(Class<T> type) {
        List<Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }
}
