package cn.bravoto.framework.plugin;

import android.content.Context;

import cn.bravoto.publicclass.dw.crash.CatchExceptionManager;

/**
 * Keeps the scene the player is in (DWSDK sets 1001 login, 1002 logout, 1003 pay, 1100 resumed),
 * which every crash report carries.
 */
public class DWCrashPlugin {

    private static DWCrashPlugin instance;
    private static byte[] lock = new byte[0];

    /**
     * 0 until DWSDK sets a scene; the last value set wins.
     */
    private int mUserSceneTag = 0;

    private DWCrashPlugin() {
    }

    public static DWCrashPlugin getInstance() {
        if (instance == null) {
            synchronized (lock) {
                // Checked again inside the lock, so threads racing on the first call create one
                // instance.
                if (instance == null) {
                    instance = new DWCrashPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * Makes sure the crash handler is installed (once, by CatchExceptionManager).
     */
    public void initCreash(Context context) {
        CatchExceptionManager.getInstance().startCatchException(context);
    }

    public void setUserSceneTag(int tag) {
        mUserSceneTag = tag;
    }

    public int getUserSceneTag() {
        return mUserSceneTag;
    }
}
