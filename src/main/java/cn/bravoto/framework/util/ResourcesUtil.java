package cn.bravoto.framework.util;

import android.content.Context;

/**
 * Resource ids by name (the SDK has no R class): getIdentifier in the context's own package. 0 and
 * an error line when there is no such resource.
 */
public class ResourcesUtil {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewID(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    private static int getId(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // getIdentifier gives 0 for an unknown name. 0 is never a valid id, so callers must check
        // for it before use.
        if (id == 0) {
            DWLogUtil.e("ResourcesUtil: no " + type + " named " + name);
        }
        return id;
    }
}
