package cn.bravoto.publicclass.dw.event;

import java.util.SortedMap;

import cn.melsano.dw.plugin.util.EventUtil;

/**
 * The SDK's event reports, handed on to EventUtil: trackEvent to uploadSDKEventLog (dropped while
 * the network is down), trackEventForParam to EventUtil.trackEventForParam (sent at once).
 */
public class DwUpdataEventCls {

    public static void trackEvent(String eventId, SortedMap<String, String> params) {
        EventUtil.uploadSDKEventLog(eventId, params);
    }

    public static void trackEventForParam(String eventId, SortedMap<String, String> params) {
        EventUtil.trackEventForParam(eventId, params);
    }
}
