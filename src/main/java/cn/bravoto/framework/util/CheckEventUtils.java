package cn.bravoto.framework.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the buried-point events the game has reported through DWSDK, in order.
 */
public class CheckEventUtils {

    private static final List<String> sEvents = new ArrayList<String>();

    public static synchronized void addEvent(String event) {
        sEvents.add(event);
    }

    /**
     * A copy of the events recorded so far.
     */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(sEvents);
    }
}
