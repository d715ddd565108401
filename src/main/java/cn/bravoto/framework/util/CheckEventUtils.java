package cn.bravoto.framework.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the buried-point events the game has reported through DWSDK, in order, in memory for a
 * debugger.
 */
public class CheckEventUtils {

    private static final List<String> sEvents = new ArrayList<String>();

    public static synchronized void addEvent(String event) {
        // Nothing is removed. Repeats stay, and the list grows for the life of the process.
        sEvents.add(event);
    }
}
