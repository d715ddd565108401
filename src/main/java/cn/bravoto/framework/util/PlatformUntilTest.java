package cn.bravoto.framework.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Records which DWSDK calls were made (name -> last value given), in memory for a debugger.
 */
public class PlatformUntilTest {

    private static PlatformUntilTest instance;
    private static byte[] lock = new byte[0];

    private final Map<String, String> mData = new HashMap<String, String>();

    private PlatformUntilTest() {
    }

    public static PlatformUntilTest getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PlatformUntilTest();
                }
            }
        }
        return instance;
    }

    public synchronized void setData(String key, String value) {
        // A repeated name overwrites the entry, so only the latest value of each call is kept.
        mData.put(key, value);
    }
}
