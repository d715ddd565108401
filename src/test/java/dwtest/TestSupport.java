package dwtest;

import android.app.Dialog;

import cn.bravoto.framework.util.dwHttp;
import cn.bravoto.openapi.DWSDK;
import cn.bravoto.framework.callback.DWResultCallback;
import dwplatform.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: the platform stand-in on a free port, the result codes the game gets, the
 * server's log, and a field set for the state a job needs a fresh start from (each test class runs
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
