package cn.bravoto.framework.httputil;

import okhttp3.OkHttpClient;

/**
 * Keeps the one OkHttpClient that dwHttp sends through (DWSDK.attachBaseContext builds it).
 */
public class OkHttpUtils {

    private static OkHttpClient sClient;
    private static byte[] lock = new byte[0];

    public static void initClient(OkHttpClient client) {
        synchronized (lock) {
            // Only calls made after this use the new client.
            sClient = client;
        }
    }

    /**
     * The client given to initClient, or a default one (kept) when none was given.
     */
    public static OkHttpClient getClient() {
        synchronized (lock) {
            // Created under the lock, so concurrent first calls share one default client.
            if (sClient == null) {
                sClient = new OkHttpClient();
            }
            return sClient;
        }
    }
}
