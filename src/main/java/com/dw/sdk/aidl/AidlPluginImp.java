package com.dw.sdk.aidl;

import cn.bravoto.framework.plugin.IPublicPlugin;
import cn.bravoto.framework.util.DWLogUtil;

import org.json.JSONObject;

/**
 * Public plugin that takes the game's role events (DWSDK createRole/enterGame/roleUpLevel) and keeps
 * the current role, which the customer service screen shows. Logging out forgets the role.
 */
public class AidlPluginImp extends IPublicPlugin {

    private static AidlPluginImp sInstance;
    private static byte[] lock = new byte[0];

    /**
     * Null until the first role event, and null again after logout.
     */
    private JSONObject mRoleInfo;

    private AidlPluginImp() {
    }

    public static AidlPluginImp getInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new AidlPluginImp();
                }
            }
        }
        return sInstance;
    }

    public void createRole(JSONObject role) {
        setRole("createRole", role);
    }

    public void enterGame(JSONObject role) {
        setRole("enterGame", role);
    }

    public void roleUpLevel(JSONObject role) {
        setRole("roleUpLevel", role);
    }

    /**
     * The last role the game reported (serverId, serverName, roleId, roleName, roleLevel, ...), or
     * null when none since the last logout.
     */
    public JSONObject getRoleInfo() {
        return mRoleInfo;
    }

    @Override
    public void logout() {
        // Only the role is forgotten. The next createRole, enterGame or roleUpLevel sets it again.
        mRoleInfo = null;
        DWLogUtil.d("AidlPluginImp logout");
    }

    private void setRole(String event, JSONObject role) {
        // Each event replaces the whole object as passed. Fields that are missing from the new
        // role are not kept from the previous one.
        mRoleInfo = role;
        DWLogUtil.d("AidlPluginImp " + event + ": " + role);
    }
}
