package cn.bravoto.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.framework.plugin.DWPublicPlugin;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.PlatformConfig;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.utils.x;
import cn.bravoto.openapi.DWSDK;

import org.json.JSONObject;

/**
 * The SDK's config and session state: the asset config, the init data, the logged-in user, the
 * last roles and the orientation that the SDK dialogs size themselves from.
 */
public class DWSDKConfig {

    /** The config file in the app's assets (key=value, '#' comments). */
    public static final String CONFIG_ASSET = "dwsdk_config.properties";

    /**
     * Set by loadConfig; empty until it runs.
     */
    public static String DW_GAMEID = "";
    public static String DW_PARTNERID = "";
    public static String DW_CHANNEL_ID = "";
    /** The answer of /sdk/init; null until init succeeded. */
    public static JSONObject DW_INITDATA = null;

    /**
     * A non-empty sUid is what isLogin counts as logged in.
     */
    public static String sUid = "";
    public static String sNewUid = "";
    public static String sAccount = "";
    public static String sUserName = "";
    public static String sServerId = "";
    public static String sRoleName = "";

    /** True once init reached the server; the connectivity receiver turns it off and on. */
    public static boolean isNetwork = false;
    public static JSONObject Floating_window;
    /** "1" when this device has logged in before, "0" when not, "-1" not yet checked. */
    public static String DW_SEXISTUSER = "-1";

    public static DWRoleParam onEnterRoleInfo;
    public static DWRoleParam onLevelUpRoleInfo;
    public static DWRoleParam onCreateRoleInfo;

    public static String license_url = "";
    public static String CustomQQ = "";
    public static boolean isCpExitGame = false;
    /** When on, DWSDK.onResume asks the server about the pending orders. */
    public static boolean IscheckOrderonResume = false;
    public static int IS_SMS_MEDIA = 0;
    /** Configuration.ORIENTATION_* of DWSDK's activity, recorded by Setstyle. */
    public static int sOrientation = Configuration.ORIENTATION_PORTRAIT;

    private static DWSDKConfig instance;
    /**
     * Guards getInstance.
     */
    private static byte[] lock = new byte[0];

    private DWSDKConfig() {
    }

    public static DWSDKConfig getInstance() {
        if (instance == null) {
            synchronized (lock) {
                // Checked again inside the lock, so threads racing on the first call create one
                // instance.
                if (instance == null) {
                    instance = new DWSDKConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the asset config into PlatformConfig (UTF-8, values trimmed) and sets the game,
     * partner and channel ids. A missing file is logged and leaves the config empty.
     */
    public void loadConfig(Context context) {
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_ASSET);
            // Read through a UTF-8 reader. Properties.load on a plain stream would read the file
            // as ISO-8859-1.
            props.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            DWLogUtil.e("loadConfig: cannot read " + CONFIG_ASSET + ": " + e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
        // When the read failed, props is empty: PlatformConfig keeps its data and the ids fall
        // back to the defaults below.
        for (String key : props.stringPropertyNames()) {
            // Trailing spaces are cut, so "DW_GAMEID = 123 " gives "123".
            PlatformConfig.getInstance().setData(key, props.getProperty(key).trim());
        }
        DW_GAMEID = PlatformConfig.getInstance().getData("DW_GAMEID", "");
        // Partner and channel default to "0", but the game id defaults to "".
        DW_PARTNERID = PlatformConfig.getInstance().getData("DW_PARTNERID", "0");
        DW_CHANNEL_ID = PlatformConfig.getInstance().getData("DW_CHANNEL_ID", "0");
        DWLogUtil.d("loadConfig game_id=" + DW_GAMEID + " partner_id=" + DW_PARTNERID + " channel_id=" + DW_CHANNEL_ID);
    }

    /**
     * Keeps the init data and hands it to the public plugins; the server answered, so the
     * plugins' uploads from initSuccessData go out.
     */
    public void SetInitData(JSONObject obj) {
        // Stored before the plugins are told, so isInit is already true when they run. Passing
        // null leaves isInit false.
        DW_INITDATA = obj;
        isNetwork = true;
        DWPublicPlugin.getInstance().initSuccessData(obj);
        // DWSDK.onCreate starts the tips and notice receivers before init has answered: start
        // them again now that the data they show is here.
        for (String action : new String[]{"dwsdk.action.ON_TIPS_START", "com.dw.sdk.receiver.NoticePluginReceiver"}) {
            // setPackage keeps both broadcasts inside this app.
            x.app().sendBroadcast(new Intent(action).setPackage(x.app().getPackageName()));
        }
    }

    /**
     * Records the orientation of DWSDK's activity; without an activity the last value stays.
     */
    public void Setstyle() {
        Activity activity = DWSDK.getInstance().getActivity();
        if (activity != null) {
            // Read from the resources at call time, so a later rotation needs another call.
            sOrientation = activity.getResources().getConfiguration().orientation;
        }
    }

    public boolean isLogin() {
        return !StringUtil.isEmpty(sUid);
    }

    public boolean isInit() {
        // True only after SetInitData was given a non-null object.
        return DW_INITDATA != null;
    }
}
