package cn.bravoto.framework.callback;

import org.json.JSONObject;

/**
 * How the game hears the SDK's results: 1 init done, 2 network back, 3 login done, 4 login failed,
 * 5 pay done, 6 pay failed or not paid, 7 logged out, 8 account switched.
 */
public interface DWResultCallback {
    /**
     * data is never described beyond this. For code 2 the receiver passes an empty object.
     */
    void onResult(int resultCode, JSONObject data);
}
