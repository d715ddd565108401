/*
 * Puts the activity window into full screen and, where a display notch is found, lets content lay
 * out around it. setUseNotchScreen picks the path by API level and device brand. Below Android O
 * it applies the generic full-screen flags, from O up to below P it calls the vendor routine for
 * the brand DeviceBrandTools reports, and from P on it uses the platform cutout mode. Each vendor
 * routine first probes for a notch through that vendor's hidden class, system property, package
 * feature or resource, and does nothing when the probe fails. The Vivo probe caches its reflected
 * class and method in this singleton.
 */
package com.zalmevan.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DWUserNotchScreen {

    /**
     * Cached reflection handles for the Vivo probe, filled on the first successful lookup and
     * reused by later calls.
     */
    private Method mMethod;
    private Class mClass;

    private static DWUserNotchScreen instance;

    public static DWUserNotchScreen getInstance(){
        if(instance ==null){
            instance = new DWUserNotchScreen();
        }
        return instance;

    }
    //common method to set useNotch
    public void setUseNotchScreen(Activity activity){
        // Example: API 27 on a device DeviceBrandTools reports as Vivo takes the O branch and then
        // calls setVIVOFullScreenWithSystemUi with keepSetUiFlag false. API 28 or later goes to
        // fullPhoneScreenUseStatus whatever the brand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setPhoneFullScreenWithSystemUi(activity.getWindow(), false);
        }
        else {
            DeviceBrandTools deviceBrandTools = DeviceBrandTools.getInstance();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Brands are tested in this order, so a device matching more than one takes the
                // first match, and an unmatched brand falls back to the generic flags.
                if (deviceBrandTools.isHuaWei()) {
                    setHUAWEIFullScreenWindowLayoutInDisplayCutout(activity.getWindow());
                } else if (deviceBrandTools.isMiui()) {
                    setMIUIfullScreenUseStatus(activity);
                } else if (deviceBrandTools.isVivo()) {
                    setVIVOFullScreenWithSystemUi(activity.getWindow(), false);
                } else if (deviceBrandTools.isOppo()) {
                    setOPPOFullScreenWithSystemUi(activity.getWindow(), false);
                } else if (deviceBrandTools.isSamsung()) {
                    setSamsungfullScreenUseStatus(activity);
                } else {
                    setPhoneFullScreenWithSystemUi(activity.getWindow(), false);
                }
            } else {
                if (deviceBrandTools.isHuaWei()) {
                    fullPhoneScreenUseStatus(activity);
                }
                else {
                    fullPhoneScreenUseStatus(activity);
                }
            }
        }
    }

    //HUAWEI PHone
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    public boolean isHUAWEINotchScreen(Window activityWindow){
        boolean ret = false;
        try {
            ClassLoader cl = activityWindow.getContext().getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Reflection lets this run on devices without the Huawei class, and any failure leaves
            // ret false.
            ret = (boolean)get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.d("dkmh5", "hasNotchInScreen ClassNotFoundException");
        }catch (NoSuchMethodException e) {
            Log.d("dkmh5", "hasNotchInScreen NoSuchMethodException");
        }catch (Exception e) {
            Log.d("dkmh5", "hasNotchInScreen Exception");
        } finally {
            // Returning from finally makes the method return ret whatever was thrown, including
            // errors not caught above.
            return ret;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setHUAWEIFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null) {
            return;
        }


        // The notch flag is applied only when the Huawei probe reports a notch; otherwise the
        // window is left unchanged.
        if(isHUAWEINotchScreen(window)) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            try {
                Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
                // Wraps the window's current layout params and adds the notch flag through the
                // wrapper's addHwFlags method.
                Object layoutParamsExObj = con.newInstance(layoutParams);
                Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
                method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
            } catch (ClassNotFoundException e) {
                Log.e("dkmh5", "hw add notch screen flag api error");
            } catch (NoSuchMethodException e) {
                Log.e("dkmh5", "hw add notch screen flag api error");
            } catch (IllegalAccessException e) {
                Log.e("dkmh5", "hw add notch screen flag api error");
            } catch (InstantiationException e) {
                Log.e("dkmh5", "hw add notch screen flag api error");
            } catch (InvocationTargetException e) {
                Log.e("dkmh5", "hw add notch screen flag api error");
            } catch (Exception e) {
                Log.e("dkmh5", "other Exception");
            }
        }
    }

    //XiaoMi Phone
    public boolean isMIUINotchScreen(Window window){
        SystemProperties systemProperties = SystemProperties.getInstance();
        // Reads the ro.miui.notch system property through SystemProperties; only the exact value
        // "1" counts as a notch, so a missing or different value returns false.
        if ("1".equals(systemProperties.get("ro.miui.notch"))) {
            return true;
        } else {
            return false;
        }
    }

    public void setMIUIfullScreenUseStatus(Activity activity) {
        // Both this version check and the notch probe must pass, so below O the method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isMIUINotchScreen(activity.getWindow())) {
                return;
            }

            try {
                // addExtraFlags is looked up by name on Window and made accessible before the
                // combined flags are applied, and any reflection failure is printed and ignored.
                Method method = Window.class.getMethod("addExtraFlags", int.class);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                method.invoke(activity.getWindow(), 0x00000100 | 0x00000400 | 0x00000200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //OPPO
    public boolean isOPPONotchScreen(Window window) {
        if(window==null) return false;
        PackageManager packageManager = window.getContext().getPackageManager();
        // The notch is reported through a package-manager system feature, so no reflection is
        // needed.
        return packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public void setOPPOFullScreenWithSystemUi(final Window window,
                                              boolean keepSetUiFlag){
        if(!isOPPONotchScreen(window)){
            return;
        }
        // Only system UI visibility flags are set here; unlike setPhoneFullScreenWithSystemUi, the
        // window's FLAG_FULLSCREEN is left alone.
        int uiVisibility = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(uiVisibility);

        if (keepSetUiFlag) {
            // When the system bars come back (visibility 0), the flags are reapplied with
            // keepSetUiFlag false, so no further listener is registered and the first one stays
            // installed on the decor view.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility == 0) {
                        setOPPOFullScreenWithSystemUi(window, false);
                    }
                }
            });
        }
    }

    //VIVO
    public boolean isVIVONotchScreen(Window window){
        if(window==null) return false;
        ClassLoader cl = window.getContext().getClassLoader();
        // The first call loads the class and method and caches them; if the class is missing,
        // mClass stays null and the next call tries again.
        if(mClass == null){
            try {
                mClass = cl.loadClass("android.util.FtFeature");
                mMethod = mClass.getMethod("isFeatureSupport", int.class);
                int FLAG_NOTCH_SUPPORTS = 0x00000020;
                return (boolean) mMethod.invoke(mClass, FLAG_NOTCH_SUPPORTS);
            }catch (ClassNotFoundException e){
                return false;
            }catch (NoSuchMethodException e){
                return false;
            }catch (IllegalAccessException e){
                return false;
            }catch(InvocationTargetException e){
                return false;
            }
        }
        else{
            // Reached when an earlier call found the class but not the method, so the method
            // lookup is retried.
            if (mMethod == null) {
                try {
                    mMethod = mClass.getMethod("isFeatureSupport", int.class);
                } catch (NoSuchMethodException e) {
                    return false;
                }
            }
            try {
                // Uses the same feature id as the first branch and invokes the cached method with
                // the class as receiver.
                int FLAG_NOTCH_SUPPORTS = 0x00000020;
                return (boolean) mMethod.invoke(mClass, FLAG_NOTCH_SUPPORTS);
            } catch (IllegalAccessException e) {
                return false;
            } catch (InvocationTargetException e) {
                return false;
            }
        }
    }

    public void setVIVOFullScreenWithSystemUi(final Window window,
                                              boolean keepSetUiFlag) {
        if(!isVIVONotchScreen(window)){
            return;
        }
        int uiVisibility = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(uiVisibility);

        if (keepSetUiFlag) {
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility == 0) {
                        setVIVOFullScreenWithSystemUi(window, false);
                    }
                }
            });
        }
    }

    //Common
    public static void setPhoneFullScreenWithSystemUi(final Window window, boolean keepSetUiFlag) {
        //设置全屏
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Unlike the Oppo and Vivo variants, this also sets FLAG_FULLSCREEN on the window
        // attributes before the system UI flags, and being static it can be used without the
        // singleton.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(layoutParams);
        int uiVisibility = 0;
        // Example: on API 19 or later all four hide and layout flags plus immersive-sticky are
        // combined, so the bars stay hidden and reappear only as a transient swipe overlay; on API
        // 16 to 18 only the four flags are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(uiVisibility);
        //系统栏重新显示时再次隐藏
        if (keepSetUiFlag) {
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility == 0) {
                        setPhoneFullScreenWithSystemUi(window, false);
                    }
                }
            });
        }
    }
    // Samsung Phone
    public boolean isSamsungNotchScreen(Window window){
        if(window==null) return false;
        boolean ret = false;
        try {
            Resources res = window.getContext().getResources();
            // getIdentifier returns 0 when the platform has no such resource, which leaves spec
            // null and the result false.
            int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = res.getString(resourceId);
            }
            // A non-empty cutout spec string counts as a notch, and any exception while reading it
            // also yields false.
            if (spec == null || TextUtils.isEmpty(spec)) {
            } else {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public void setSamsungfullScreenUseStatus(Activity activity) {
        if (!isSamsungNotchScreen(activity.getWindow())) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            // The field is reached by reflection, so on a build without it getField throws, the
            // exception is printed and the window is left unchanged.
            Field layoutInDisplayCutoutModeField = layoutParams.getClass().getField("layoutInDisplayCutoutMode");
            layoutInDisplayCutoutModeField.setAccessible(true);
            layoutInDisplayCutoutModeField.setInt(layoutParams, 1);
            window.setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //API>=28
    @TargetApi(Build.VERSION_CODES.P)
    public boolean isPhoneNotchScreen(Window window) {
        // getRootWindowInsets returns null while the decor view is not attached, which gives
        // false.
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return false;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return false;
        }
        // A cutout with a non-null bounding-rect list counts as a notch.
        if (displayCutout.getBoundingRects() != null) {
            return true;
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.P)
    public void fullPhoneScreenUseStatus(Activity activity) {
        //设置全屏
        setPhoneFullScreenWithSystemUi(activity.getWindow(),false);

        isPhoneNotchScreen(activity.getWindow());
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // SHORT_EDGES lets the window draw into the cutout area along the short edges of the
        // screen, and it is applied after the generic full-screen flags.
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(params);
    }
}
