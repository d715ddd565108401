/*
 * Keeps one process-wide list of public plugins and sends each SDK step and lifecycle event out to
 * them. initPlugin fills the list from config by class name through DWFactory, and addPlugin takes
 * instances directly; both end up in mPlugins, which only lockPlugin guards. Every forwarding
 * method loops over a snapshot from plugins(), so a plugin added during a call misses that call
 * and receives the next one. No call is guarded: an exception from one plugin leaves the loop, and
 * the plugins after it miss that call.
 */
package cn.bravoto.framework.plugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;

import cn.bravoto.framework.bean.DWPayParam;
import cn.bravoto.framework.factory.DWFactory;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.PlatformConfig;

import org.json.JSONObject;

/**
 * The list of public plugins: the classes named by DW_PUBLIC_PLUGINS plus those that add
 * themselves. Every call below is handed to every plugin, in the order they were added.
 */
public class DWPublicPlugin {

    private static DWPublicPlugin instance;
    /**
     * Guards only the lazy creation in getInstance; lockPlugin alone guards mPlugins, so list work
     * never waits on this one.
     */
    private static byte[] lock = new byte[0];
    private static byte[] lockPlugin = new byte[0];

    /**
     * Insertion order is call order; entries are distinct by equals, and the list is read or
     * written only under lockPlugin.
     */
    private final ArrayList<IPublicPlugin> mPlugins = new ArrayList<IPublicPlugin>();

    private DWPublicPlugin() {
    }

    public static DWPublicPlugin getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DWPublicPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * Creates each class of the comma-separated DW_PUBLIC_PLUGINS config; a class already listed
     * is not created again.
     */
    public void initPlugin() {
        String names = PlatformConfig.getInstance().getData("DW_PUBLIC_PLUGINS", "");
        // An empty config splits to a single empty name, which the next check skips, so no plugin
        // is created.
        for (String name : names.split(",")) {
            name = name.trim();
            // Deduplicates by class name, also against plugins added directly: with "a.B,
            // c.D,,a.B" only a.B and c.D are created, once each.
            if (name.length() == 0 || hasPluginClass(name)) {
                continue;
            }
            Object plugin = DWFactory.newPluginNoParam(name);
            // A null result from DWFactory is passed over without a log; only an object of another
            // type is reported.
            if (plugin instanceof IPublicPlugin) {
                addPlugin((IPublicPlugin) plugin);
            } else if (plugin != null) {
                DWLogUtil.e("DWPublicPlugin: " + name + " is not an IPublicPlugin");
            }
        }
        DWLogUtil.d("DWPublicPlugin initPlugin: " + mPlugins.size() + " plugins");
    }

    /**
     * Ignores null and a plugin already listed.
     */
    public void addPlugin(IPublicPlugin plugin) {
        if (plugin == null) {
            return;
        }
        synchronized (lockPlugin) {
            // contains uses equals, so two separate instances of one class can both be listed
            // through this method, unlike through initPlugin.
            if (!mPlugins.contains(plugin)) {
                mPlugins.add(plugin);
                DWLogUtil.d("DWPublicPlugin addPlugin " + plugin.getClass().getName());
            }
        }
    }

    private boolean hasPluginClass(String name) {
        // Works on a snapshot, so lockPlugin is not held while the names are compared.
        for (IPublicPlugin plugin : plugins()) {
            if (plugin.getClass().getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy of the list, so a plugin may add another while a call is being handed round.
     */
    private ArrayList<IPublicPlugin> plugins() {
        synchronized (lockPlugin) {
            return new ArrayList<IPublicPlugin>(mPlugins);
        }
    }

    public void initSuccessData(JSONObject data) {
        for (IPublicPlugin plugin : plugins()) {
            plugin.initSuccessData(data);
        }
    }

    public void loginSuccess(JSONObject data) {
        for (IPublicPlugin plugin : plugins()) {
            plugin.loginSuccess(data);
        }
    }

    public void initstart() {
        for (IPublicPlugin plugin : plugins()) {
            plugin.initstart();
        }
    }

    public void initChannel() {
        for (IPublicPlugin plugin : plugins()) {
            plugin.initChannel();
        }
    }

    public void login() {
        for (IPublicPlugin plugin : plugins()) {
            plugin.login();
        }
    }

    public void logout() {
        for (IPublicPlugin plugin : plugins()) {
            plugin.logout();
        }
    }

    /**
     * Every plugin gets the same payParam object in turn, and no result is gathered here.
     */
    public void pay(DWPayParam payParam) {
        for (IPublicPlugin plugin : plugins()) {
            plugin.pay(payParam);
        }
    }

    public void ExtendedFunctions(String type, String params) {
        for (IPublicPlugin plugin : plugins()) {
            plugin.ExtendedFunctions(type, params);
        }
    }

    /**
     * Each plugin receives every result whatever its requestCode, including results meant for
     * another plugin.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IPublicPlugin plugin : plugins()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        for (IPublicPlugin plugin : plugins()) {
            plugin.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        for (IPublicPlugin plugin : plugins()) {
            plugin.onStart();
        }
    }

    public void onPause() {
        for (IPublicPlugin plugin : plugins()) {
            plugin.onPause();
        }
    }

    public void onResume() {
        for (IPublicPlugin plugin : plugins()) {
            plugin.onResume();
        }
    }

    public void onNewIntent(Intent intent) {
        for (IPublicPlugin plugin : plugins()) {
            plugin.onNewIntent(intent);
        }
    }

    public void onStop() {
        for (IPublicPlugin plugin : plugins()) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        for (IPublicPlugin plugin : plugins()) {
            plugin.onDestroy();
        }
    }

    public void onRestart() {
        for (IPublicPlugin plugin : plugins()) {
            plugin.onRestart();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (IPublicPlugin plugin : plugins()) {
            plugin.onSaveInstanceState(outState);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (IPublicPlugin plugin : plugins()) {
            plugin.onConfigurationChanged(newConfig);
        }
    }
}
