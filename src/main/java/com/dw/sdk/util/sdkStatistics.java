package com.dw.sdk.util;

import android.content.Context;

import cn.bravoto.framework.plugin.DWStatistics;
import cn.bravoto.framework.util.PlatformConfig;
import cn.bravoto.framework.util.StringUtil;

/**
 * The official SDK's door to the statistics plugin (DWStatistics).
 */
public class sdkStatistics {

    /**
     * Starts the statistics plugin with the config's DW_STAID; an empty channel id means the
     * config's one, as DWStatistics.initStatisticsSDK does.
     */
    public static void initWithKeyAndChannelId(Context context, String channelId) {
        // An empty or null channel id leaves both the key and the channel to the config.
        if (StringUtil.isEmpty(channelId)) {
            DWStatistics.getInstance().initStatisticsSDK(context);
        } else {
            // A missing DW_STAID is passed on as an empty key; the given channel id replaces the
            // config's.
            DWStatistics.getInstance().initWithKeyAndChannelId(context,
                    PlatformConfig.getInstance().getData("DW_STAID", ""), channelId);
        }
    }

    public static void exitSdk() {
        DWStatistics.getInstance().exitSdk();
    }
}
