package com.dw.sdk.aidl;

import android.app.Activity;

import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.PlatformUntilTest;

/**
 * Process-wide holder of the game activity and the SDK start time, and the place where the ReYun
 * tracking SDK would start. ReYun is not part of this project, so initReYun only records that it ran.
 */
public class AidlManager {

    private static AidlManager sInstance;
    /**
     * A zero-length array used only as the lock object for getInstance.
     */
    private static byte[] lock = new byte[0];

    private Activity mActivity;
    /**
     * This stays 0 until setmInitTime is called, and it is never set inside this class.
     */
    private long mInitTime = 0;
    private boolean mInited = false;

    private AidlManager() {
    }

    public static AidlManager getInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new AidlManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 热云初始化: records the call (PlatformUntilTest "initReYun").
     */
    public void initReYun() {
        PlatformUntilTest.getInstance().setData("initReYun", "true");
        DWLogUtil.d("AidlManager initReYun");
    }

    /**
     * Runs once per process (DWSDK.init calls it on its first init); later calls do nothing.
     */
    public void init() {
        // Nothing in this class clears the flag, so only the first call logs.
        if (mInited) {
            return;
        }
        mInited = true;
        DWLogUtil.d("AidlManager init");
    }

    public void setActivity(Activity activity) {
        // Holds the activity until it is replaced. setActivity(null) clears it.
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setmInitTime(long initTime) {
        mInitTime = initTime;
    }

    public long getmInitTime() {
        return mInitTime;
    }
}
