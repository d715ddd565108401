package cn.bravoto.framework.factory;

import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.StringUtil;

/**
 * Creates the plugins named in the config by class name. Both return null, with an error line,
 * for an empty or unknown name or a failing constructor.
 */
public class DWFactory {

    /**
     * The plugins have no-arg constructors, so this is newPluginNoParam.
     */
    public static Object newPlugin(String name) {
        return newPluginNoParam(name);
    }

    /**
     * Uses the class's public no-arg constructor.
     */
    public static Object newPluginNoParam(String name) {
        // The name is trimmed, so " a.B " loads class a.B. Null or blank gives null.
        if (name == null || StringUtil.isEmpty(name.trim())) {
            DWLogUtil.e("DWFactory: no plugin class named");
            return null;
        }
        try {
            // Needs a public no-arg constructor; getConstructor does not find any other.
            return Class.forName(name.trim()).getConstructor().newInstance();
        } catch (Throwable e) {
            DWLogUtil.e("DWFactory: cannot create " + name + ": " + e);
            return null;
        }
    }
}
