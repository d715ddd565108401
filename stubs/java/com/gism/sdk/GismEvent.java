// Stand-in for the UC/Gism tracking SDK, which no registry serves: a plain event record.
package com.gism.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event sent to GismSDK: a name ("register", "pay", "createRole", "upgrade", "launchApp",
 * "exitApp") and its values in the order they were set.
 */
public final class GismEvent {
    private final String name;
    private final Map<String, Object> values;

    GismEvent(String name, Map<String, Object> values) {
        this.name = name;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** e.g. "pay {isPaySuccess=true, payAmount=6.0}". */
    @Override
    public String toString() {
        return name + " " + values;
    }
}
