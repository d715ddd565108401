package cn.bravoto.publicclass.calctime;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.publicclass.dw.event.DwUpdataEventCls;

/**
 * Times how long the player stays in a login screen: START when it shows, END when it is left;
 * the time is reported as a "login_module_time" event.
 */
public class TimeDifferenceCls {

    public static final int START = 10000;
    public static final int END = 10001;

    private static final Map<String, Long> sStarts = new HashMap<String, Long>();

    /**
     * START records the start for name; END with a recorded start removes it and reports
     * {module: name, time: ms}. Other codes are only logged.
     */
    public static synchronized void calcLoginModuleTime(String name, int code) {
        if (code == START) {
            sStarts.put(name, System.currentTimeMillis());
        } else if (code == END) {
            Long start = sStarts.remove(name);
            if (start != null) {
                SortedMap<String, String> params = new TreeMap<String, String>();
                params.put("module", name);
                params.put("time", String.valueOf(System.currentTimeMillis() - start));
                DwUpdataEventCls.trackEventForParam("login_module_time", params);
            }
        } else {
            DWLogUtil.e("calcLoginModuleTime: unknown code " + code + " for " + name);
        }
    }
}
