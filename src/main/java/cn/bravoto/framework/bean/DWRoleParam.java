/*
 * Holds one game role as plain mutable fields with getters and setters and no checks; the string
 * fields start empty and roleLevel at zero, so an unreported field reads as "" or 0 rather than
 * null.
 */
package cn.bravoto.framework.bean;

/**
 * The game role that the game reports (create, enter, level up); the SDK keeps the last ones in
 * DWSDKConfig and sends them with events.
 */
public class DWRoleParam {

    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    /**
     * Both times are kept as strings exactly as given; nothing here parses or checks their format.
     */
    private String roleCreateTime = "";
    private String roleLevelTime = "";
    /**
     * Level starts at 0 and accepts any int, negative included.
     */
    private int roleLevel;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getRoleLevelTime() {
        return roleLevelTime;
    }

    public void setRoleLevelTime(String roleLevelTime) {
        this.roleLevelTime = roleLevelTime;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    @Override
    public String toString() {
        // Every field is printed, with roleLevel placed before the two times; an empty field shows
        // as nothing after its '='.
        return "DWRoleParam{serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", roleCreateTime=" + roleCreateTime
                + ", roleLevelTime=" + roleLevelTime + "}";
    }
}
