/*
 * Holds one saved account; AppUtil builds it from each users.json entry and writes it back through
 * toJson. Its fields are set only in the constructor and have no setters.
 */
package cn.bravoto.framework.util;

/**
 * One saved account: what the token login needs.
 */
public class UserData {

    private String uid;
    private String userName;
    private String sdkToken;

    public UserData(String uid, String userName, String sdkToken) {
        this.uid = uid;
        this.userName = userName;
        this.sdkToken = sdkToken;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getSdkToken() {
        return sdkToken;
    }
}
