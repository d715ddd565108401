package cn.bravoto.publicclass.dw.event;

import java.util.SortedMap;

import cn.melsano.dw.plugin.util.EventUtil;

/**
 * The SDK screens' event reports; both hand on to EventUtil.uploadSDKEventLog (dropped while the
 * network is down, sent with the current user and role).
 */
public class DwUpdataEventCls {

    public static void trackEvent(String eventId, SortedMap<String, String> params) {
        EventUtil.uploadSDKEventLog(eventId, params);
    }

    public static void trackEventForParam(String eventId, SortedMap<String, String> params) {
        EventUtil.uploadSDKEventLog(eventId, params);
    }
}
