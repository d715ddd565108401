/*
 * Checks what the SDK reports to the platform server as the game goes on: role create, enter and
 * level-up records, progress events sent once or on every call, and EventUtil's two upload calls.
 * setUp attaches a plain Robolectric activity to the SDK singleton and logs a guest in, asserting
 * that sNewUid got filled, so each test starts with a logged-in user. The tests make their calls,
 * settle so the requests finish, then read the server's roles and events logs.
 */
package dwtest;

import android.app.Activity;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.openapi.DWSDK;
import cn.melsano.dw.plugin.util.EventUtil;
import com.dw.sdk.model.DwUserModel;
import dwhost.AppDriver;
import dwplatform.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** What the game reports as it goes: roles and progress events, and EventUtil's two uploads. */
@RunWith(RobolectricTestRunner.class)
public class RoleEventsTest {

    private PlatformServer server;
    /**
     * Used only to settle, letting the asynchronous reports reach the server.
     */
    private final AppDriver driver = new AppDriver();

    /** A guest logged in through the SDK's own login call. */
    @Before
    public void setUp() {
        server = TestSupport.startServer();
        Activity activity = Robolectric.setupActivity(Activity.class);
        DWSDK.getInstance().setActivity(activity);
        // Emptied first so the assertion below proves the guest login itself filled it.
        DWSDKConfig.sNewUid = "";
        DwUserModel.SdkGuestlogin(activity);
        driver.settle(500);
        assertFalse(DWSDKConfig.sNewUid.isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Server and role ids are fixed and only the level varies, so the level decides which reports
     * go out.
     */
    private static DWRoleParam role(int level) {
        DWRoleParam role = new DWRoleParam();
        role.setServerId("s1");
        role.setRoleId("r9");
        role.setRoleName("剑客");
        role.setRoleLevel(level);
        return role;
    }

    @Test
    public void roleReportsCarryTheUserAndRoleAndLevelUpsOnlyEvery5() throws Exception {
        DWSDK sdk = DWSDK.getInstance();
        sdk.createRole(role(1));
        sdk.enterGame(role(1));
        sdk.roleUpLevel(role(12));
        // Of the two level-ups only level 15 is logged: three records in all and the levelup
        // record carries 15, so level 12 is not reported.
        sdk.roleUpLevel(role(15));
        driver.settle(500);

        // the reports go out side by side, so the server may keep them in any order
        JSONArray roles = TestSupport.serverLog(server, "roles");
        assertEquals(3, roles.length());
        // Keyed by type because the order is not fixed; three records with three distinct types
        // means each report arrived exactly once.
        Map<String, JSONObject> byType = new HashMap<>();
        for (int i = 0; i < roles.length(); i++) {
            JSONObject r = roles.getJSONObject(i);
            byType.put(r.getString("type"), r);
            assertEquals(DwUserModel.getLoginUserInfo().getUserId(), r.getString("uid"));
            assertEquals(DWSDKConfig.sUserName, r.getString("user_name"));
            assertEquals("r9", r.getString("role_id"));
            assertEquals("剑客", r.getString("role_name"));
        }
        assertEquals(new HashSet<>(Arrays.asList("create", "enter", "levelup")), byType.keySet());
        assertEquals("15", byType.get("levelup").getString("role_level"));
    }

    @Test
    public void progressEventsUpdateAndUnzipOnceTheOthersEachTimeWithUserAndRole() throws Exception {
        DWSDK sdk = DWSDK.getInstance();
        sdk.enterGame(role(3));
        // Every call runs twice: the update and unzip events must reach the server once, the enter
        // button and server select twice.
        for (int i = 0; i < 2; i++) {
            sdk.CheckUpdateStart();
            sdk.CheckUpdateFinish();
            sdk.UnzipResStart();
            sdk.UnzipResFinish();
            sdk.ClickEnterGameButton();
            sdk.GameServerSelect();
        }
        driver.settle(500);
        List<String> ids = TestSupport.eventIds(server);
        for (String once : Arrays.asList("CheckUpdateStart", "CheckUpdateFinish", "UnzipResStart", "UnzipResFinish")) {
            assertEquals(once, 1, Collections.frequency(ids, once));
        }
        assertEquals(2, Collections.frequency(ids, "ClickEnterGameButton"));
        assertEquals(2, Collections.frequency(ids, "GameServerSelect"));
        JSONArray events = TestSupport.serverLog(server, "events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            // Only the progress events are checked for user and role; any other event in the log
            // is skipped.
            if (e.getString("event_id").matches("CheckUpdate.*|UnzipRes.*|ClickEnterGameButton|GameServerSelect")) {
                assertEquals(DWSDKConfig.sNewUid, e.getString("uid"));
                assertEquals("r9", e.getString("role_id"));
            }
        }
    }

    @Test
    public void eventUtilSkipsOfflineFillsTheLoginUserAndTrackSendsTheCachedOne() throws Exception {
        String uid = DwUserModel.getLoginUserInfo().getUserId();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("k", "v");
        DWSDKConfig.isNetwork = false;
        // With isNetwork false this upload must not reach the server at all.
        EventUtil.uploadSDKEventLog("offline", params);
        DWSDKConfig.isNetwork = true;
        DWSDKConfig.sNewUid = "";
        // sNewUid is emptied before this upload and afterwards equals the login user's id, so
        // uploadSDKEventLog refills it from the logged-in user.
        EventUtil.uploadSDKEventLog("online", params);
        driver.settle(300);
        assertEquals(uid, DWSDKConfig.sNewUid);
        DWSDKConfig.sNewUid = "";
        // sNewUid is emptied again; trackEventForParam sends it as it stands, so the tracked
        // event's uid is "".
        EventUtil.trackEventForParam("tracked", params);
        driver.settle(300);

        JSONArray events = TestSupport.serverLog(server, "events");
        Map<String, JSONObject> byId = new HashMap<>();
        for (int i = 0; i < events.length(); i++) {
            byId.put(events.getJSONObject(i).getString("event_id"), events.getJSONObject(i));
        }
        assertFalse(byId.containsKey("offline"));
        assertEquals(uid, byId.get("online").getString("uid"));
        assertEquals("", byId.get("tracked").getString("uid"));
        // The event's own parameters arrive nested under "params".
        assertEquals("v", byId.get("tracked").getJSONObject("params").getString("k"));
    }
}
