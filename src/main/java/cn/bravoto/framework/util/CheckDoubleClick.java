package cn.bravoto.framework.util;

/**
 * Drops a second tap that comes too soon after the last accepted one.
 */
public class CheckDoubleClick {

    private static final long MIN_INTERVAL = 1000;
    private static long lastClickTime = 0;

    /**
     * True when less than 1000 ms have passed since the last accepted click; otherwise this click
     * is accepted (its time kept) and false is returned.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // A rejected tap does not move lastClickTime. Steady tapping is therefore accepted once a
        // second.
        if (now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
