package cn.bravoto.publicclass.dw;

import cn.bravoto.DwUserInfo;

import com.dw.sdk.model.DwUserModel;

/**
 * What the plugins may ask of the official login.
 */
public class DwPluginProxy {

    /**
     * The logged-in user, or null.
     */
    public static DwUserInfo getLoginUserInfo() {
        return DwUserModel.getLoginUserInfo();
    }
}
