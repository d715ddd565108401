// Stand-in for the UC/Gism tracking SDK, which no registry serves: builds plain event records.
package com.gism.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a {@link GismEvent}: one of the on...Event() starts, the value setters, then build().
 * One builder serves every event kind; each setter records its value under its own name.
 */
public final class GismEventBuilder {
    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<>();

    private GismEventBuilder(String name) {
        this.name = name;
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("register");
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("pay");
    }

    public static GismEventBuilder onRoleEVent() {
        return new GismEventBuilder("createRole");
    }

    public static GismEventBuilder onUpgradeEvent() {
        return new GismEventBuilder("upgrade");
    }

    public GismEventBuilder isRegisterSuccess(boolean value) {
        return put("isRegisterSuccess", value);
    }

    public GismEventBuilder registerType(String value) {
        return put("registerType", value);
    }

    public GismEventBuilder isPaySuccess(boolean value) {
        return put("isPaySuccess", value);
    }

    public GismEventBuilder payAmount(float value) {
        return put("payAmount", value);
    }

    public GismEventBuilder contentName(String value) {
        return put("contentName", value);
    }

    public GismEventBuilder contentID(long value) {
        return put("contentID", value);
    }

    public GismEventBuilder contentNum(int value) {
        return put("contentNum", value);
    }

    public GismEventBuilder payChannelName(String value) {
        return put("payChannelName", value);
    }

    public GismEventBuilder moneyType(String value) {
        return put("moneyType", value);
    }

    public GismEventBuilder level(int value) {
        return put("level", value);
    }

    public GismEvent build() {
        return new GismEvent(name, values);
    }

    private GismEventBuilder put(String key, Object value) {
        values.put(key, value);
        return this;
    }
}
