/*
 * Keeps one shared web view and a loading spinner for the game. getWebView builds a
 * DWGameSystemWebView bound to an activity and stores it. The lifecycle, cache, history and
 * loading methods then cast that stored view back and forward each call to it, so getWebView must
 * run before them. createDialog creates and shows the spinner dialog on the activity's UI thread,
 * and dismissDlg closes it.
 */
package com.zalmevan.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.bravoto.framework.util.DWLogUtil;

public class DWGameWebViewManager {

    /**
     * Created lazily by getInstance, so every caller shares its web view and dialog.
     */
    private static DWGameWebViewManager instance;
    public static int DKM_WEB_HIDE_BG_DELAY_TIME = 3;

    /**
     * Null until getWebView runs, and the delegating methods other than loadUrl cast it without a
     * null check.
     */
    private ViewGroup mWebView;

    private Activity mActivity;

    private boolean isX5Init = false;

    public static DWGameWebViewManager getInstance(){
        if(instance == null){
            instance = new DWGameWebViewManager();
        }
        return instance;
    }

    public void clearCache(boolean includeDiskFiles)
    {
        ((DWGameSystemWebView) this.mWebView).clearCache(includeDiskFiles);
    }

    public void clearHistory()
    {
        ((DWGameSystemWebView) this.mWebView).clearHistory();
    }

    /**
     * Shared across activities; createDialog rebuilds it when the owner activity changes.
     */
    private ProgressDialog mLoadingDLg;
    public void createDialog(final Activity activity)
    {
        // Creating and showing the dialog must happen on the UI thread, so the whole body is
        // posted there and the method returns before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            public void run()
            {
                // The dialog is built once per activity and reused while that activity calls
                // again; a call from another activity builds a new one bound to it.
                if (mLoadingDLg == null || mLoadingDLg.getOwnerActivity() != activity)
                {
                    mLoadingDLg = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
                    mLoadingDLg.setOwnerActivity(activity);
                    mLoadingDLg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    Window window = mLoadingDLg.getWindow();
                    WindowManager.LayoutParams attributes = null;
                    if (window != null)
                    {
                        attributes = window.getAttributes();
                    }

                    if (attributes != null)
                    {
                        // Makes the dialog window 90% opaque.
                        attributes.alpha = 0.9F;
                    }

                    if (window != null)
                    {
                        window.setAttributes(attributes);
                    }

                    mLoadingDLg.setMessage("加载中，请等待...");
                    // The back key can dismiss the spinner, but touches outside it cannot.
                    mLoadingDLg.setCancelable(true);
                    mLoadingDLg.setCanceledOnTouchOutside(false);
                }

                // Keeps show from being called twice when createDialog runs again while the same
                // dialog is already up.
                if (!mLoadingDLg.isShowing())
                {
                    mLoadingDLg.show();
                }
            }
        });
    }

    public void destroy()
    {
        ((DWGameSystemWebView)this.mWebView).destroy();
    }
    public void onPause()
    {
        ((DWGameSystemWebView) this.mWebView).onPause();
    }
    public void onResume()
    {
        ((DWGameSystemWebView) this.mWebView).onResume();
    }
    public void dismissDlg()
    {
        // Runs on the calling thread rather than being posted to the UI thread, and does nothing
        // if createDialog never ran.
        if (this.mLoadingDLg != null)
        {
            this.mLoadingDLg.dismiss();
        }
    }

    public ViewGroup getWebView(Activity activity)
    {
        // Each call replaces the stored activity and view, so later delegating calls go only to
        // the newest view.
        this.mActivity = activity;

        DWLogUtil.i("start getWebView, isX5Init:"+isX5Init);
        this.mWebView = new DWGameSystemWebView(this.mActivity, null);
        DWLogUtil.i("getWebView => GameSystemWebView");
        return mWebView;
    }

    public boolean isX5Init() {
        return isX5Init;
    }

    public void loadDataWithBaseURL(Object baseUrl, String data, String mimeType, String encoding, Object historyUrl)
    {
        ((DWGameSystemWebView) this.mWebView).loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }

    public void loadUrl(String url)
    {
        // A load requested before getWebView is logged and ignored.
        if (this.mWebView == null) {
            DWLogUtil.e("mWebView is NULL , load url failed!");
            return;
        }
        DWLogUtil.i("getWebView => GameSystemWebView,start loadUrl : "+url);
        ((DWGameSystemWebView) mWebView).loadUrl(url);
    }

    public void reload()
    {
        ((DWGameSystemWebView) this.mWebView).reload();
    }
    public void stopLoading()
    {
        ((DWGameSystemWebView) this.mWebView).stopLoading();
    }

    /**
     * Returns the stored view without building a new one, so it is null before getWebView.
     */
    public ViewGroup getWebview(){
        return mWebView;
    }
}
