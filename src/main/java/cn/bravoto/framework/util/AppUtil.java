package cn.bravoto.framework.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's data paths and the accounts saved on the device. The paths start under external
 * storage; ProxyCopyDataPlugin.setPath may point them at the app's private folder.
 */
public class AppUtil {

    /**
     * These paths are plain static fields built once from ROOT_PATH at class load. Reassigning
     * ROOT_PATH later moves none of them unless each one is reassigned too.
     */
    public static String ROOT_PATH = Environment.getExternalStorageDirectory() + "/Android/data/dwGameSdk/";
    public static String USER_DATA_PATH = ROOT_PATH + "UserData/";
    public static String CONFIG_PATH = ROOT_PATH + "Config/";
    public static String DOWNLOAD_PATH = ROOT_PATH + "downs/";
    /**
     * The last logged-in account; its presence tells DWUser that this device has logged in before.
     */
    public static String CONFIG_FILE = CONFIG_PATH + "dwsdk.cfg";

    private static final String USERS_FILE = "users.json";

    /**
     * The saved accounts, most recent first; empty when none are saved or the file is unreadable.
     */
    public static synchronized ArrayList<UserData> getAllUserData(Context context) {
        ArrayList<UserData> users = new ArrayList<UserData>();
        String text = readFile(USER_DATA_PATH + USERS_FILE);
        if (StringUtil.isEmpty(text)) {
            return users;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString gives "" for a missing key, so an entry lacking a field still loads,
                // with that field empty.
                users.add(new UserData(item.optString("uid"), item.optString("user_name"), item.optString("token")));
            }
        } catch (JSONException e) {
            DWLogUtil.e("getAllUserData: " + e);
        }
        return users;
    }

    /**
     * Puts the account first, replacing a saved one with the same user name, and writes it as the
     * last user to CONFIG_FILE.
     */
    public static synchronized void saveUserData(Context context, UserData user) {
        ArrayList<UserData> users = getAllUserData(context);
        JSONArray array = new JSONArray();
        // The given account goes first and the rest keep their saved order, so index 0 is always
        // the latest.
        array.put(toJson(user));
        for (UserData old : users) {
            // Accounts match by user name only. A saved entry with the same name but a different
            // uid or token is dropped.
            if (!old.getUserName().equals(user.getUserName())) {
                array.put(toJson(old));
            }
        }
        // The account list is written before the last-user file, and each write stands on its own.
        saveLocalConfigData(USER_DATA_PATH + USERS_FILE, "users", array.toString());
        saveLocalConfigData(CONFIG_FILE, "config", toJson(user).toString());
    }

    /**
     * Writes data to the file at path, making its folders; name only labels the log line.
     */
    public static void saveLocalConfigData(String path, String name, String data) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream empties an existing file, so the new data replaces the old and is
            // not appended.
            out = new FileOutputStream(file);
            out.write(data.getBytes("UTF-8"));
            DWLogUtil.d("saveLocalConfigData " + name + " -> " + path);
        } catch (Exception e) {
            // A failed write is only logged. The caller is not told, and the file may be left
            // empty or partial.
            DWLogUtil.e("saveLocalConfigData " + name + " failed: " + e);
        } finally {
            close(out);
        }
    }

    private static JSONObject toJson(UserData user) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", user.getUid());
            json.put("user_name", user.getUserName());
            json.put("token", user.getSdkToken());
        } catch (JSONException e) {
            DWLogUtil.e("toJson: " + e);
        }
        return json;
    }

    /**
     * The file's text, or "" when it is missing or unreadable.
     */
    private static String readFile(String path) {
        if (!FileUtilEx.isExist(path)) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // read gives -1 at the end of the file, so the loop stops there.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            // Decoded as UTF-8, the same encoding saveLocalConfigData writes.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            DWLogUtil.e("readFile " + path + " failed: " + e);
            return "";
        } finally {
            close(in);
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                // A failing close is ignored, because the data has already been read or written by
                // then.
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
