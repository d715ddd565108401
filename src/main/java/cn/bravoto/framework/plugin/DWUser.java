/*
 * Routes the SDK's user-account calls to one pluggable IUserPlugin held by a process-wide
 * singleton. The plugin is built by DWFactory.newPlugin, either from the PlatformConfig entry
 * "LOGINJAR" in init or from an explicit name in setPlugin, and the other methods only forward to
 * it. Login, logout, the update checks, enter-game, role creation, role level-up and
 * initChannelSDK are posted to the main thread through DWSDK.runOnMainThread. Activity lifecycle,
 * floating-window and customer-service calls run on the caller's thread. Until init or setPlugin
 * has produced a plugin, the forwarding methods only log an error, so one of those two must be
 * called first.
 */
package cn.bravoto.framework.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.factory.DWFactory;
import cn.bravoto.framework.util.AppUtil;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.FileUtilEx;
import cn.bravoto.framework.util.PlatformConfig;
import cn.bravoto.openapi.DWSDK;

public class DWUser {
    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static DWUser instance;
    /**
     * Zero-length arrays used only as monitors: lock guards the creation of instance, and
     * lockPlugin guards the creation or replacement of userPlugin.
     */
    private static byte[] lock = new byte[0];
    private static byte[] lockPlugin = new byte[0];

    /**
     * Receives every forwarded call; it stays null until init or setPlugin assigns it, and each
     * method checks it before use.
     */
    private IUserPlugin userPlugin = null;

    private DWUser() {

    }

    /**
     * Double-checked locking: the outer test skips synchronization once the instance exists, and
     * the inner test under lock stops two threads that both saw null from creating two instances.
     */
    public static DWUser getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DWUser();
                }
            }
        }
        return instance;
    }

    public void attachBaseContext(Context base) {
        if (userPlugin != null) {
            userPlugin.attachBaseContext(base);
        } else {
            DWLogUtil.e("attachBaseContext no instance for userPlugin");
        }
    }

    public void applicationOnCreate(Context context) {
        if (userPlugin != null) {
            userPlugin.applicationOnCreate(context);
        } else {
            DWLogUtil.e("applicationOnCreate no instance for userPlugin");
        }
    }

    /**
     * Creates the plugin only once, so a later call keeps the existing plugin, including one
     * installed by setPlugin. The class name comes from PlatformConfig key "LOGINJAR", with ""
     * when the key is absent. The factory result is cast to IUserPlugin, so an object of another
     * type throws ClassCastException here.
     */
    public void init() {
        if (userPlugin == null) {
            synchronized (lockPlugin) {
                if (userPlugin == null) {
                    userPlugin = (IUserPlugin) DWFactory.newPlugin(PlatformConfig.getInstance().getData("LOGINJAR", ""));
                }
            }
        }
        DWLogUtil.d("DWUser init");
    }

    /**
     * Unlike init, this always replaces the current plugin with a new one built from name, whether
     * or not one already exists.
     */
    public void setPlugin(String name) {
        synchronized (lockPlugin) {
            userPlugin = (IUserPlugin) DWFactory.newPlugin(name);
        }
        DWLogUtil.d("DWUser setPlugin");
    }

    /**
     * Records whether a user config file is already present, then asks the plugin to start the
     * channel SDK on the main thread. With no plugin it only sets that flag and logs no error.
     */
    public void initChannelSDK() {
        DWLogUtil.d("DWUser initChannelSDK");
        // "1" when a local config file from an earlier login exists, "0" otherwise
        if (DWSDKConfig.DW_SEXISTUSER == null || DWSDKConfig.DW_SEXISTUSER.equals("-1")) {
            // Computed only when the flag is unset or "-1", so a value already set to "0" or "1"
            // is kept across repeated calls.
            DWSDKConfig.DW_SEXISTUSER = FileUtilEx.isExist(AppUtil.CONFIG_FILE) ? "1" : "0";
        }

        if (userPlugin != null) {
            DWSDK.getInstance().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    // Checked again inside the runnable because the field is read when the main
                    // thread runs it, not when the runnable was posted.
                    if (userPlugin != null) {
                        userPlugin.initChannelSDK();
                    } else {
                        DWLogUtil.e("initChannelSDK no instance for userPlugin");
                    }
                }
            });
        }
    }

    /**
     * The null check happens before posting, and the runnable reads userPlugin again when it runs.
     * A plugin swapped in by setPlugin in the meantime is therefore the one that receives login.
     * The methods below, down to roleUpLevel, follow the same pattern.
     */
    public void login() {
        if (userPlugin != null) {
            DWSDK.getInstance().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    userPlugin.login();
                }
            });
        } else {
            DWLogUtil.e("login no instance for userPlugin");
        }
    }

    public void logout() {
        if (userPlugin != null) {
            DWSDK.getInstance().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    userPlugin.logout();
                }
            });
        } else {
            DWLogUtil.e("logout no instance for userPlugin");
        }
    }

    public void CheckUpdateStart() {
        if (userPlugin != null) {
            DWSDK.getInstance().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    userPlugin.CheckUpdateStart();
                }
            });
        } else {
            DWLogUtil.e("CheckUpdateStart no instance for userPlugin");
        }
    }

    public void CheckUpdateFinish() {
        if (userPlugin != null) {
            DWSDK.getInstance().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    userPlugin.CheckUpdateFinish();
                }
            });
        } else {
            DWLogUtil.e("CheckUpdateFinish no instance for userPlugin");
        }
    }

    public void ClickEnterGameButton() {
        if (userPlugin != null) {
            DWSDK.getInstance().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    userPlugin.ClickEnterGameButton();
                }
            });
        } else {
            DWLogUtil.e("ClickEnterGameButton no instance for userPlugin");
        }
    }

    public void createRole() {
        if (userPlugin != null) {
            DWSDK.getInstance().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    userPlugin.createRole();
                }
            });
        } else {
            DWLogUtil.e("createRole no instance for userPlugin");
        }
    }

    public void enterGame() {
        if (userPlugin != null) {
            DWSDK.getInstance().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    userPlugin.enterGame();
                }
            });
        } else {
            DWLogUtil.e("enterGame no instance for userPlugin");
        }
    }

    public void roleUpLevel() {
        if (userPlugin != null) {
            DWSDK.getInstance().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    userPlugin.roleUpLevel();
                }
            });
        } else {
            DWLogUtil.e("roleUpLevel no instance for userPlugin");
        }
    }

    /**
     * From here on, calls are forwarded synchronously on the caller's thread, so they reach the
     * plugin in the same order the host Activity delivers them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (userPlugin != null) {
            userPlugin.onActivityResult(requestCode, resultCode, data);
        } else {
            DWLogUtil.e("onActivityResult no instance for userPlugin");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (userPlugin != null) {
            userPlugin.onCreate(savedInstanceState);
        } else {
            DWLogUtil.e("onCreate no instance for userPlugin");
        }
    }

    public void onStart() {
        if (userPlugin != null) {
            userPlugin.onStart();
        } else {
            DWLogUtil.e("onStart no instance for userPlugin");
        }
    }

    public void onPause() {
        if (userPlugin != null) {
            userPlugin.onPause();
        } else {
            DWLogUtil.e("onPause no instance for userPlugin");
        }
    }

    public void onResume() {
        if (userPlugin != null) {
            userPlugin.onResume();
        } else {
            DWLogUtil.e("onResume no instance for userPlugin");
        }
    }

    public void onNewIntent(Intent intent) {
        if (userPlugin != null) {
            userPlugin.onNewIntent(intent);
        } else {
            DWLogUtil.e("onNewIntent no instance for userPlugin");
        }
    }

    public void onStop() {
        if (userPlugin != null) {
            userPlugin.onStop();
        } else {
            DWLogUtil.e("onStop no instance for userPlugin");
        }
    }

    public void onDestroy() {
        if (userPlugin != null) {
            userPlugin.onDestroy();
        } else {
            DWLogUtil.e("onDestroy no instance for userPlugin");
        }
    }

    public void onRestart() {
        if (userPlugin != null) {
            userPlugin.onRestart();
        } else {
            DWLogUtil.e("onRestart no instance for userPlugin");
        }
    }

    /**
     * Returns the plugin's answer; with no plugin it returns false.
     */
    public boolean onBackPressed() {
        if (userPlugin != null) {
            return userPlugin.onBackPressed();
        }
        DWLogUtil.e("onBackPressed no instance for userPlugin");
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (userPlugin != null) {
            userPlugin.onSaveInstanceState(outState);
        } else {
            DWLogUtil.e("onSaveInstanceState no instance for userPlugin");
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (userPlugin != null) {
            userPlugin.onConfigurationChanged(newConfig);
        } else {
            DWLogUtil.e("onConfigurationChanged no instance for userPlugin");
        }
    }

    /**
     * Unlike login, this runs directly on the caller's thread; nothing here moves it to the main
     * thread.
     */
    public void showFloat() {
        if (userPlugin != null) {
            userPlugin.showFloat();
        } else {
            DWLogUtil.e("showFloat no instance for userPlugin");
        }
    }

    public void closeFloat() {
        if (userPlugin != null) {
            userPlugin.closeFloat();
        } else {
            DWLogUtil.e("closeFloat no instance for userPlugin");
        }
    }

    public void openCustomerserviceCenter() {
        if (userPlugin != null) {
            userPlugin.openCustomerserviceCenter();
        } else {
            DWLogUtil.e("openCustomerserviceCenter no instance for userPlugin");
        }
    }
}
