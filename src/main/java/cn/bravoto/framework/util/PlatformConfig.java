package cn.bravoto.framework.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The key=value config that DWSDKConfig.loadConfig reads from the app's assets.
 */
public class PlatformConfig {

    private static PlatformConfig instance;
    private static byte[] lock = new byte[0];

    /**
     * Only reached through the synchronized getData and setData.
     */
    private final Map<String, String> mData = new HashMap<String, String>();

    private PlatformConfig() {
    }

    public static PlatformConfig getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PlatformConfig();
                }
            }
        }
        return instance;
    }

    /**
     * def when the key is absent or its value is empty.
     */
    public synchronized String getData(String key, String def) {
        String value = mData.get(key);
        // An empty stored value counts as absent, so setData(key, "") brings back the default.
        return StringUtil.isEmpty(value) ? def : value;
    }

    public synchronized void setData(String key, String value) {
        mData.put(key, value);
    }
}
