package cn.bravoto.publicclass.dw.crash;

import android.content.Context;

import java.util.SortedMap;
import java.util.TreeMap;

import cn.bravoto.framework.plugin.DWCrashPlugin;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.publicclass.dw.event.DwUpdataEventCls;

/**
 * The crash handler: reports an uncaught exception as a "crash" event, then hands it on to the
 * handler that was there before (which normally ends the process).
 */
public class CatchExceptionManager implements Thread.UncaughtExceptionHandler {

    /** How many stack frames the report carries. */
    private static final int STACK_LINES = 8;
    /** Time given to the report's request before the crash is handed on. */
    private static final long UPLOAD_WAIT_MS = 1000;

    private static CatchExceptionManager instance;
    private static byte[] lock = new byte[0];

    private Thread.UncaughtExceptionHandler mPrevious;
    private boolean mStarted = false;

    private CatchExceptionManager() {
    }

    public static CatchExceptionManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CatchExceptionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Installs this handler as the default one; later calls do nothing.
     */
    public synchronized void startCatchException(Context context) {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mPrevious = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        DWLogUtil.d("CatchExceptionManager started");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            SortedMap<String, String> params = new TreeMap<String, String>();
            params.put("message", String.valueOf(e));
            params.put("stack", stackHead(e));
            params.put("thread", thread.getName());
            params.put("scene", String.valueOf(DWCrashPlugin.getInstance().getUserSceneTag()));
            params.put("init", String.valueOf(DwBuriedPointConstant.DW_INIT_SUCCESS));
            params.put("create_role", String.valueOf(DwBuriedPointConstant.DW_CREATE_ROLE_SUCCESS));
            params.put("enter_game", String.valueOf(DwBuriedPointConstant.DW_ENTER_GAME_SUCCESS));
            DWLogUtil.e("crash: " + params);
            DwUpdataEventCls.trackEventForParam("crash", params);
            Thread.sleep(UPLOAD_WAIT_MS);
        } catch (Throwable reportError) {
            DWLogUtil.e("crash report failed: " + reportError);
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, e);
        }
    }

    private static String stackHead(Throwable e) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] frames = e.getStackTrace();
        for (int i = 0; i < frames.length && i < STACK_LINES; i++) {
            sb.append(frames[i]).append('\n');
        }
        return sb.toString();
    }
}
