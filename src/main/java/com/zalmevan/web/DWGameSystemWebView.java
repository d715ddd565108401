/*
 * Hosts the game's web pages in a WebView and exposes a JavaScript object named dwopenapi, through
 * which page scripts call the DWSDK singleton for login, role reports, payment and config queries.
 * The constructor configures settings and installs that bridge, then attaches the client objects
 * held in fields. Those clients show a progress overlay when a page starts and hide it at 100%,
 * swap in an error view on load errors, and send links off the SDK host to the system. A static
 * flag set through setSmallWebViewEnabled decides whether window-open requests get a child
 * WebView. Prompts from pages whose URL starts with local_js_bridge:: go to SecurityJsBridgeBundle
 * entries registered through addJavascriptBridge.
 */
package com.zalmevan.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.bravoto.framework.bean.DWPayParam;
import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.framework.callback.IShowLogoCallBack;
import cn.bravoto.framework.util.AppInfo;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.ResourcesUtil;
import cn.bravoto.framework.util.dwHttp;
import cn.bravoto.framework.utilsweb.SecurityJsBridgeBundle;
import cn.bravoto.framework.utilsweb.WebProgressBarUtil;
import cn.bravoto.framework.utilsweb.WebViewJavaScriptFunction;
import cn.bravoto.openapi.DWSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context given to either constructor must be an Activity, because it is cast to Activity and
 * used later for UI-thread work and to look up views.
 */
public class DWGameSystemWebView extends WebView{

    private Context mCtx = null;
    private boolean finishLoad = false;
    private Activity mAct = null;
    /**
     * Static, so one setting covers every instance; it is false until setSmallWebViewEnabled(true)
     * is called, and onCreateWindow reads it on each popup request.
     */
    private static boolean isSmallWebViewDisplayed;

    /**
     * The client fields are initialized after super() returns and before this body runs, so they
     * are non-null when passed to the setters below.
     */
    public DWGameSystemWebView(Context context) {
        super(context);
        this.mCtx = context;
        mAct = (Activity)context;
        initWebView(context);
        this.setWebViewClient(webViewClient);
        this.setWebChromeClient(chromeClient);
    }

    /**
     * Same setup as the one-argument constructor, used when the view is inflated from a layout
     * with attributes.
     */
    public DWGameSystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        mAct = (Activity)context;
        initWebView(context);
        this.setWebViewClient(webViewClient);
        this.setWebChromeClient(chromeClient);
    }

    private void initWebView(Context context) {
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        initWebViewSettings(context);
        // Page scripts reach these methods as dwopenapi.name(...), and only methods marked
        // @JavascriptInterface are exposed on modern Android. They run on the WebView's JavaScript
        // thread, not the UI thread.
        this.addJavascriptInterface(new WebViewJavaScriptFunction() {
            @Override
            public void onJsFunctionCalled(String tag) {

            }

            @JavascriptInterface
            public void login() {
                DWLogUtil.d("JS - login---------------------");
                DWSDK.getInstance().login();
            }
            @JavascriptInterface
            public void logout() {
                // After the SDK logout, the activity singleton's open-URL state is set to false.
                DWSDK.getInstance().logout();
                DWsdkactivityweb.getInstance().setOpenUrl(false);
            }

            @JavascriptInterface
            public void createrole(String jsonUserInfo) {
                // Missing keys fall back to defaults: roleid "1", rolelevel 1, and empty strings
                // for the rest. A rolelevel that is present but not numeric becomes 0 through
                // optInt. Malformed JSON is only logged, and createRole is not called.
                try {
                    JSONObject object = new JSONObject(jsonUserInfo);
                    String serverId = object.has("serverid") ? object.optString("serverid") : "";
                    String serverName = object.has("servername") ? object.optString("servername") : "";
                    String roleId = object.has("roleid") ? object.optString("roleid") : "1";
                    String roleName = object.has("rolename") ? object.optString("rolename") : "";
                    String roleCreateTime = object.has("rolecreatetime") ? object.optString("rolecreatetime") : "";
                    int roleLevel = object.has("rolelevel") ? object.optInt("rolelevel") : 1;

                    DWRoleParam role = new DWRoleParam();
                    role.setRoleId(roleId);
                    role.setRoleName(roleName);
                    role.setRoleLevel(roleLevel);
                    role.setServerId(serverId);
                    role.setRoleCreateTime(roleCreateTime);
                    role.setServerName(serverName);
                    DWSDK.getInstance().createRole(role);
                } catch (JSONException e) {
                    DWLogUtil.d("createRole出错!");
                }
            }

            /**
             * 进入游戏
             * @param jsonRole JSON格式的角色信息
             */
            @JavascriptInterface
            public void entergame(String jsonRole) {
                try {
                    // Parses the same role keys and defaults as createrole, but reports the role
                    // through enterGame.
                    JSONObject object = new JSONObject(jsonRole);
                    String serverId = object.has("serverid") ? object.optString("serverid") : "";
                    String serverName = object.has("servername") ? object.optString("servername") : "";
                    String roleId = object.has("roleid") ? object.optString("roleid") : "1";
                    String roleName = object.has("rolename") ? object.optString("rolename") : "";
                    String roleCreateTime = object.has("rolecreatetime") ? object.optString("rolecreatetime") : "";
                    int roleLevel = object.has("rolelevel") ? object.optInt("rolelevel") : 1;

                    DWRoleParam role = new DWRoleParam();
                    role.setRoleId(roleId);
                    role.setRoleName(roleName);
                    role.setRoleLevel(roleLevel);
                    role.setServerId(serverId);
                    role.setRoleCreateTime(roleCreateTime);
                    role.setServerName(serverName);
                    DWSDK.getInstance().enterGame(role);
                } catch (JSONException e) {
                    DWLogUtil.d("enterGame出错!");
                }
            }

            /**
             * 角色升级
             * @param jsonRole JSON格式的角色信息
             */
            @JavascriptInterface
            public void roleuplevel(String jsonRole) {
                try {
                    // Parses the same role keys and defaults again; the only difference is that
                    // the result goes to roleUpLevel.
                    JSONObject object = new JSONObject(jsonRole);
                    String serverId = object.has("serverid") ? object.optString("serverid") : "";
                    String serverName = object.has("servername") ? object.optString("servername") : "";
                    String roleId = object.has("roleid") ? object.optString("roleid") : "1";
                    String roleName = object.has("rolename") ? object.optString("rolename") : "";
                    String roleCreateTime = object.has("rolecreatetime") ? object.optString("rolecreatetime") : "";
                    int roleLevel = object.has("rolelevel") ? object.optInt("rolelevel") : 1;

                    DWRoleParam role = new DWRoleParam();
                    role.setRoleId(roleId);
                    role.setRoleName(roleName);
                    role.setRoleLevel(roleLevel);
                    role.setServerId(serverId);
                    role.setRoleCreateTime(roleCreateTime);
                    role.setServerName(serverName);
                    DWSDK.getInstance().roleUpLevel(role);
                } catch (JSONException e) {
                    DWLogUtil.d("roleUpLevel出错!");
                }
            }

            @JavascriptInterface
            public void pay(String jsonPayInfo) {
                try {
                    DWLogUtil.i("pay: ->" + jsonPayInfo);

                    // Every field except price is read leniently. Price uses getDouble, so a
                    // missing price becomes 1.00f, a numeric string such as "6" parses to 6.0, and
                    // a non-numeric string throws, which abandons the whole payment in the catch
                    // below.
                    JSONObject object = new JSONObject(jsonPayInfo);

                    // cp订单号
                    String cpbill = object.has("cpbill") ? object.optString("cpbill") : "";

                    // 商品ID
                    String productId = object.has("productid") ? object.optString("productid") : "";
                    // 商品名称
                    String productName = object.has("productname") ? object.optString("productname") : "";
                    // 商品描述
                    String productDesc = object.has("productdesc") ? object.optString("productdesc") : "";

                    // 区服ID
                    String serverId = object.has("serverid") ? object.optString("serverid") : "";
                    // 区服名字
                    String serverName = object.has("servername") ? object.optString("servername") : "";

                    // 角色ID
                    String roleId = object.has("roleid") ? object.optString("roleid") : "1";
                    // 角色名字
                    String roleName = object.has("rolename") ? object.optString("rolename") : "";
                    // 角色等级
                    int roleLevel = object.has("rolelevel") ? object.optInt("rolelevel") : 1;

                    // 价格
                    float price = object.has("price") ? (float) object.getDouble("price") : 1.00f;

                    // 额外信息
                    String extension = object.has("extension") ? object.optString("extension") : "";

                    // The parsed values are copied one-to-one into the payment bean before it is
                    // handed to the SDK.
                    DWPayParam pay = new DWPayParam();
                    pay.setCpBill(cpbill);
                    pay.setProductId(productId);
                    pay.setProductName(productName);
                    pay.setProductDesc(productDesc);
                    pay.setServerId(serverId);
                    pay.setServerName(serverName);
                    pay.setRoleId(roleId);
                    pay.setRoleName(roleName);
                    pay.setRoleLevel(roleLevel);
                    pay.setPrice(price);
                    pay.setExtension(extension);
                    DWSDK.getInstance().pay(pay);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DWLogUtil.d("支付订单出错!");
                }
            }


            @JavascriptInterface
            public void showlogo(String type) {
                // Passes the activity singleton, the page-supplied type string and 1000 to
                // showLogo; the completion callback ignores its result.
                DWSDK.getInstance().showLogo(DWsdkactivityweb.getInstance(), type, 1000, new IShowLogoCallBack() {
                    @Override
                    public void onFinished(String s, int i) {

                    }
                });
            }

            @JavascriptInterface
            public void opencustomerservicecenter() {
                DWSDK.getInstance().openCustomerserviceCenter();
            }


            /**
             * 获取游戏初始化包名
             */
            @JavascriptInterface
            public String getpkg() {
                // This getter and those below return SDK init values straight to the calling
                // script as strings, synchronously.
                return DWSDK.getInstance().getGamePkg();
            }
            /**
             * 获取游戏初始化游戏ID
             */
            @JavascriptInterface
            public String getgameid() {
                return DWSDK.getInstance().getGameId();
            }

            /**
             * 获取游戏初始化游戏KEY
             */
            @JavascriptInterface
            public String getgamekey() {
                return DWSDK.getInstance().getGameKey();
            }

            /**
             * 获取游戏初始化接入ID
             */
            @JavascriptInterface
            public String getsdkpartnerid() {
                return DWSDK.getInstance().getSdkPartnerid();
            }

            /**
             * 获取游戏初始化渠道ID
             */
            @JavascriptInterface
            public String getchannelid() {
                return DWSDK.getInstance().getChannelId();
            }

            /**
             * 获取apk版本名字
             */
            @JavascriptInterface
            public String getappversion() {
                // "1.0.0" is returned when the package lookup fails.
                String appVersion = "1.0.0";
                try {
                    Activity activity = DWsdkactivityweb.getInstance();
                    appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return appVersion;
            }

            /**
             * 获取apk版本号
             */
            @JavascriptInterface
            public String getbuildversion() {
                String buildVersion = "0";
                try {
                    Activity activity = DWsdkactivityweb.getInstance();
                    // versionCode is turned into a decimal string, e.g. 12 becomes "12"; "0" is
                    // returned if the lookup fails.
                    buildVersion = ""+activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return buildVersion;
            }

            /**
             * 游戏检查更新开始提示
             */
            @JavascriptInterface
            public void checkupdatestart() {
                // This method and the next two only forward the page's progress signals to the
                // SDK.
                DWSDK.getInstance().CheckUpdateStart();
            }

            /**
             * 游戏检查更新完成提示
             */
            @JavascriptInterface
            public void checkupdatefinish() {
                DWSDK.getInstance().CheckUpdateFinish();
            }

            /**
             * 游戏点击开始游戏提示
             */
            @JavascriptInterface
            public void clickentergamebutton() {
                DWSDK.getInstance().ClickEnterGameButton();
            }

        }, "dwopenapi");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings(Context context) {
        // Called from initWebView before the bridge is added, so settings are in place before any
        // page loads.
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }

        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        // Turns off WebView password saving; enables the application cache and DOM storage so
        // pages can keep local state.
        webSettings.setSavePassword(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setGeolocationEnabled(true);
        // Sets no practical size limit on the application cache.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and up, an HTTPS page may not load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The suffix is appended with no separator, so a user agent ending in "Safari/537.36"
        // becomes "...Safari/537.36dwopenapi-1.0".
        webSettings.setUserAgentString(webSettings.getUserAgentString()+"dwopenapi-1.0");
        this.setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    /**
     * Handles navigation, page lifecycle and load errors; holds the error view and its flag as its
     * own state.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        // Ensures the error view is inserted only once until the retry button clears this flag.
        boolean mIsErrorPage;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closes the overlay opened in onPageStarted, whatever URL finished.
            closeLoadingDialog();
            DWLogUtil.e("onPageFinished-url:" + url);

            //如果网址不包含abgame=1就隐藏当前WebView
            if(!url.contains("abgame=1")){
                DWLogUtil.d("abgame=1");
                // The view stays hidden until the delayed runnable below shows it again, which
                // happens only when the page reported 100% progress.
                setVisibility(GONE);
            }

            // Both the re-show and the background hiding happen only when the page finished at
            // 100%; other finishes leave the view as it is.
            if(view.getProgress() == 100){
                // onPageFinished runs on the UI thread, so this Handler posts to the main looper
                // and the view is made visible again 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getVisibility() == GONE){
                            setVisibility(VISIBLE);
                        }

                    }
                }, 2000);

                //加延迟 等webview加载完成之后关掉那个遮盖的图片
                DWLogUtil.d("webview:"+System.currentTimeMillis()+"onPageFinished");
                // A new Timer is created for every qualifying page finish. It first fires after
                // 1000 ms, then every 1000 ms, and decrements timeValue on the timer thread, while
                // the check runs on the UI thread. With a delay constant of 3, the ticks leave 2,
                // 1, 0 and then -1, so hideBg runs at about 4 s and the timer is cancelled.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask(){

                    int timeValue = DWGameWebViewManager.DKM_WEB_HIDE_BG_DELAY_TIME;
                    @Override
                    public void run() {
                        timeValue--;
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(timeValue<0){
                                    timer.cancel();
                                    DWLogUtil.d("webview:"+System.currentTimeMillis()+"hideBg");
                                    DWsdkactivityweb.getInstance().hideBg();
                                }
                            }
                        });
                    }
                }, 1000,1000);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every navigation start reopens the overlay and resets its text to 0%.
            showLoadingDialog();
        }

        // For a URL whose host matches the host of dwHttp.SDK_BASE_HOST, ignoring case, the checks
        // fall through to the .apk test. Any other URL becomes an ACTION_VIEW intent, and true is
        // returned so this view never loads it.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the SDK host's pages load in this view, as they reach the dwopenapi bridge;
            // any other address goes to the system, like a non-http one.
            if (!(url.startsWith("http") || url.startsWith("https")) || !isSdkPage(url)) {
                // 当url是taobao://xxx时会崩溃，因此要加一层try-catch
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the external handler start in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    // 没有应用能处理该协议时忽略
                }
                return true;
            }

            // The suffix test is exact, so a link ending in ".apk?x=1" does not match and is
            // loaded in this view instead.
            if (url.endsWith(".apk")){
                closeLoadingDialog();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mAct.startActivity(intent);
                return true;
            }
            // Loads the URL here and returns true, so WebView's own default handling is bypassed.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any error reported through this callback replaces the page area with the network
            // error view.
            showErrorPage();
        }

        // Looks up the LinearLayout dwweb_act in the activity and removes children from the front
        // until one remains. It then puts the error view first, filling the parent: with three
        // children, two are removed and the error view sits before the last. Any exception, such
        // as a missing layout, is only printed.
        protected void showErrorPage() {
            try {
                if (!mIsErrorPage) {
                    LinearLayout webView = mAct.findViewById(ResourcesUtil.getViewID(mAct, "dwweb_act"));
                    initErrorPage();
                    while (webView.getChildCount() > 1) {
                        webView.removeViewAt(0);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    webView.addView(mErrorView, 0, params);
                    mIsErrorPage = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private View mErrorView;
        // The error view is inflated lazily once and reused for later errors.
        protected void initErrorPage() {
            try {
                if (mErrorView == null) {
                    mErrorView = View.inflate(mCtx, ResourcesUtil.getLayoutId(mCtx, "dwweb_neterror"), null);
                    RelativeLayout onlineErrorRetry =
                            mErrorView.findViewById(ResourcesUtil.getViewID(mCtx, "dw_online_error_retry"));
                    onlineErrorRetry.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                	// Retry asks the manager to reload, removes the error view
                                	// from the same container and clears the flag so a later error
                                	// can show it again.
                                	DWGameWebViewManager.getInstance().reload();
                                	LinearLayout webView = mAct.findViewById(ResourcesUtil.getViewID(mAct, "dwweb_act"));
                                    webView.removeView(mErrorView);
                                    mIsErrorPage = false;
                                }
                            }
                    );
                    // Setting even a null click listener marks the view clickable, so taps on the
                    // error screen are consumed and do not reach views beneath it.
                    mErrorView.setOnClickListener(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles popups, JavaScript dialogs and prompts, progress updates and full-screen video
     * teardown.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        View myNormalView;
        CustomViewCallback callback;
        // 视频全屏用View
        View myVideoView;
        @Override
        public void onHideCustomView() {
            // The custom view callback is notified once, then cleared so a second hide call does
            // nothing.
            if (callback != null) {
                callback.onCustomViewHidden();
                callback = null;
            }
            if (myVideoView != null) {
                ViewGroup parent = (ViewGroup) myVideoView.getParent();
                parent.removeView(myVideoView);
                parent.addView(myNormalView);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);

        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // With the flag on, a 400 by 600 pixel child WebView is centered inside this view and
            // given to the transport. Sending the message completes the popup, and the returned
            // flag tells WebView whether a window was made.
            if (isSmallWebViewDisplayed) {
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                WebView newWebView = new WebView(getContext()) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        // Draws a green label at (10, 10) over the child's own content.
                        super.onDraw(canvas);
                        Paint paint = new Paint();
                        paint.setColor(Color.GREEN);
                        paint.setTextSize(15);
                        canvas.drawText("新建窗口", 10, 10, paint);
                    }
                };

                newWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // 处理多窗口跳转
                        view.loadUrl(url);
                        return true;
                    }
                });
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(400, 600);
                layoutParams.gravity = Gravity.CENTER;

                DWGameSystemWebView.this.addView(newWebView, layoutParams);
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
            }
            return isSmallWebViewDisplayed;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(DWGameSystemWebView.this.getContext(), ResourcesUtil.getStyleId(DWGameSystemWebView.this.getContext(), "myCorDialog"));
            } else {
                builder = new AlertDialog.Builder(DWGameSystemWebView.this.getContext());
            }
            builder.setTitle(AppInfo.getAppName());
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            // The alert is confirmed right away, so the script continues without waiting for the
            // user to press the button.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (isMsgPrompt(url)) {
                if (DWGameSystemWebView.this.onJsPrompt(message, defaultValue)) {
                    result.confirm();
                    return true;
                } else {
                    return false;
                }
            }

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                closeLoadingDialog();
            } else {
                LoadingDialogChange(newProgress+"%");
                DWLogUtil.e("newProgress:" + newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    };

    /**
     * Takes effect for every instance on the next popup request, since the flag is static.
     */
    public static void setSmallWebViewEnabled(boolean enabled) {
        isSmallWebViewDisplayed = enabled;
    }

    private void showLoadingDialog() {
        // Uses the SDK's activity rather than mAct, so the overlay appears wherever the SDK's
        // activity is.
        WebProgressBarUtil.showProgressBar(DWSDK.getInstance().getActivity());
        WebProgressBarUtil.setProgressChange("正在进入0%");
    }

    private void LoadingDialogChange(String progress){
        WebProgressBarUtil.setProgressChange("正在进入"+progress);
    }

    private void closeLoadingDialog() {
        WebProgressBarUtil.hideProgressBar(DWSDK.getInstance().getActivity());
    }

    /**
     * A null URL is never a bridge prompt.
     */
    private boolean isMsgPrompt(String url) {
        if (url == null) {
            return false;
        }

        if (url.startsWith("local_js_bridge::")) {
            return true;
        }

        return false;
    }

    /**
     * The hosts of the SDK base URL and the candidate URL must both exist and match ignoring case;
     * a URL with no host, or an unparsable base host, returns false.
     */
    private boolean isSdkPage(String url) {
        String host = Uri.parse(dwHttp.SDK_BASE_HOST).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * The key is built in the same format as in addJavascriptBridge: method "show" in block "ui"
     * becomes "blockui-methodshow". On a match the bundle's onCallMethod runs and true is
     * returned; otherwise false.
     */
    private boolean onJsPrompt(String methodName, String blockName) {
        String blockKey = "block" + blockName + "-method" + methodName;
        if (mJsBridges != null && mJsBridges.containsKey(blockKey)) {
            SecurityJsBridgeBundle jsBridgeItem = (SecurityJsBridgeBundle) mJsBridges.get(blockKey);
            jsBridgeItem.onCallMethod();
            return true;
        }

        return false;
    }
    /**
     * Null until the first addJavascriptBridge call, so prompts before any registration match
     * nothing.
     */
    private Map<String, Object> mJsBridges;
    /**
     * A null bundle is ignored, though the map is still created. A second bundle with the same
     * block and method replaces the first.
     */
    public void addJavascriptBridge(SecurityJsBridgeBundle jsBridge) {
        if (mJsBridges == null) {
            mJsBridges = new HashMap<String, Object>(5);
        }

        if (jsBridge != null) {
            String blockKey = "block" + jsBridge.getJsBlockName() + "-method"
                    + jsBridge.getMethodName();
            mJsBridges.put(blockKey, jsBridge);
        }

    }


}
