// Stand-in for the UC/Gism tracking SDK, which no registry serves.
package com.gism.sdk.callback;

/**
 * Gets the advertising id that GismSDK.getOaid answers with.
 */
public interface onOaidGetCallback {
    void onOaidGet(String oaid);
}
