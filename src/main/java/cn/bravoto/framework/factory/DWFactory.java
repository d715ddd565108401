package cn.bravoto.framework.factory;

import android.content.Context;

import java.lang.reflect.Constructor;

import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.utils.x;

/**
 * Creates the plugins named in the config by class name. Both return null, with an error line,
 * for an empty or unknown name or a failing constructor.
 */
public class DWFactory {

    /**
     * Uses the class's public (Context) constructor with x.app() when it has one, else its no-arg
     * one.
     */
    public static Object newPlugin(String name) {
        Class<?> cls = findClass(name);
        if (cls == null) {
            return null;
        }
        try {
            Constructor<?> withContext = cls.getConstructor(Context.class);
            return withContext.newInstance(x.app());
        } catch (NoSuchMethodException e) {
            return create(cls);
        } catch (Throwable e) {
            DWLogUtil.e("DWFactory: cannot create " + name + ": " + e);
            return null;
        }
    }

    /**
     * Uses the class's public no-arg constructor.
     */
    public static Object newPluginNoParam(String name) {
        Class<?> cls = findClass(name);
        return cls == null ? null : create(cls);
    }

    private static Class<?> findClass(String name) {
        if (name == null || StringUtil.isEmpty(name.trim())) {
            DWLogUtil.e("DWFactory: no plugin class named");
            return null;
        }
        try {
            return Class.forName(name.trim());
        } catch (Throwable e) {
            DWLogUtil.e("DWFactory: no plugin class " + name + ": " + e);
            return null;
        }
    }

    private static Object create(Class<?> cls) {
        try {
            return cls.getConstructor().newInstance();
        } catch (Throwable e) {
            DWLogUtil.e("DWFactory: cannot create " + cls.getName() + ": " + e);
            return null;
        }
    }
}
