package cn.bravoto;

/**
 * The logged-in user as the plugins see it.
 */
public class DwUserInfo {

    private String userId;
    private String userName;

    /**
     * Both values are kept exactly as given, including null.
     */
    public DwUserInfo(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
