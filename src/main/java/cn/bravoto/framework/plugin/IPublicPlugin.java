package cn.bravoto.framework.plugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.bravoto.framework.bean.DWPayParam;

import org.json.JSONObject;

/**
 * A public plugin: DWPublicPlugin hands it every SDK step and lifecycle call. Each method does
 * nothing here; a plugin overrides the ones it needs.
 */
public class IPublicPlugin {

    /** The /sdk/init answer, once init succeeded. */
    public void initSuccessData(JSONObject data) {
    }

    /** The user object of a successful login. */
    public void loginSuccess(JSONObject data) {
    }

    /** DWSDK.init was called (before its checks). */
    public void initstart() {
    }

    /** DWSDK.init passed its checks; channel SDKs start here. */
    public void initChannel() {
    }

    public void login() {
    }

    public void logout() {
    }

    /**
     * Every plugin gets the same DWPayParam object, so a change one plugin makes is seen by the
     * plugins after it.
     */
    public void pay(DWPayParam payParam) {
    }

    /** A game call that the SDK has no method for: its name and its arguments. */
    public void ExtendedFunctions(String type, String params) {
    }

    /**
     * Every plugin gets every result; check requestCode before acting on it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
