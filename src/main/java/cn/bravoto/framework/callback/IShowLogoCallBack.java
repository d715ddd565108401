package cn.bravoto.framework.callback;

/**
 * Told when the logo shown by DWSDK.showLogo has gone.
 */
public interface IShowLogoCallBack {
    /**
     * BravoToManager passes the logo source as msg and its screentype as code.
     */
    void onFinished(String msg, int code);
}
