/*
 * Hosts a full-screen game web page in an Android activity and passes results from the DWSDK
 * singleton into that page. onCreate sets up the layout, immersive system-UI flags and a tips view
 * whose click either calls login or starts SDK setup; onStart then runs initsdk once if no web
 * view exists yet. initsdk registers a result callback before calling DWSDK init and onCreate, and
 * each result is posted to the web view: code 1 attaches the shared web view and calls login, code
 * 3 loads the game URL built from the returned user data, and the code and data are passed to the
 * page's dwresultcallback JavaScript function. The lifecycle overrides forward each event to DWSDK
 * and pause, resume or destroy the web view held by DWGameWebViewManager.
 */
package com.zalmevan.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bravoto.framework.callback.DWResultCallback;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.PlatformConfig;
import cn.bravoto.framework.util.ResourcesUtil;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.util.dwHttp;
import cn.bravoto.openapi.DWSDK;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DWsdkactivityweb extends Activity {
    /**
     * Created in onCreate on the main thread and used only to post mHideRunnable, so the bars are
     * hidden again each time they reappear.
     */
    private static Handler sHandler;
    private LinearLayout BtnLogin;
    /**
     * Becomes true once the user-specific URL is loaded for result code 3, and false again on
     * codes 7 and 8. It decides whether a tips click calls login and whether later results reach
     * the page.
     */
    private boolean isOpenUrl = false;
    public boolean isOpenUrl() {
        return isOpenUrl;
    }

    public void setOpenUrl(boolean isOpenUrl) {
        this.isOpenUrl = isOpenUrl;
    }

    private boolean isInitSuccess = false;

    /**
     * The most recent result code and data, stored inside the posted runnable in initsdk.
     */
    private int mCode = 0;
    private JSONObject mData = null;

    /**
     * Guards onInit so the start-up initsdk call is queued at most once per activity.
     */
    private boolean isInit = false;
    /**
     * Kept so that initsdk calls made after onCreate (tips click, onInit) get the same bundle that
     * onCreate received.
     */
    private Bundle mSavedInstanceState = null;

    /**
     * Null until initWebView obtains it from DWGameWebViewManager on the first code 1 result, and
     * set back to null in onDestroy.
     */
    private ViewGroup webView;
    private ViewGroup mViewParent;
    private ViewGroup mTips;
    private Toast toast;

    private AudioManager mAudioManager;
    private PowerManager mPowerManager;
    /**
     * Music stream volume read once in onCreate; it is only logged later, in onStop.
     */
    private int currentVolumeindex = -1;

    /**
     * Set in onCreate, so getInstance returns the activity that was created most recently.
     */
    private static DWsdkactivityweb instance;
    Handler handler;
    /**
     * Brightness level on a 0 to 255 scale, as last passed to SetLight; dispatchTouchEvent
     * compares it with 1.
     */
    float currentLight;
    float maxLight;
    long DenyTime = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // A numeric DW_WEB_HIDE_BG_DELAY config value replaces the manager's static delay. An
        // empty value is skipped, and a non-numeric one prints a stack trace and keeps the
        // previous delay.
        String delaytm = PlatformConfig.getInstance().getData("DW_WEB_HIDE_BG_DELAY","");
        if(!StringUtil.isEmpty(delaytm)){
            try {
                DWGameWebViewManager.DKM_WEB_HIDE_BG_DELAY_TIME = Integer.parseInt(delaytm);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        currentVolumeindex = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setContentView(ResourcesUtil.getLayoutId(this,"dwweb_fullscreen"));
        // The tips view is found by resource name. On click, if no URL is open and the SDK reports
        // init, login is called; in every other case, including an already open URL, initsdk runs
        // again.
        BtnLogin = findViewById(getResources()
                .getIdentifier("webTips","id",getPackageName()));
        if(BtnLogin!=null){
            BtnLogin.setClickable(true);
            BtnLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!isOpenUrl&&DWSDK.getInstance().isInit()){
                        DWSDK.getInstance().login();
                    }else{
                        initsdk(mSavedInstanceState);
                    }
                }
            });
        }
        // The runnable is posted once now and again on every system-UI visibility change, so bars
        // shown by a swipe are hidden again.
        sHandler = new Handler();
        sHandler.post(mHideRunnable);
        View decorView =  getWindow().getDecorView();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                public void onSystemUiVisibilityChange(int visibility) {
                    sHandler.post(mHideRunnable);
                }
            });
        }
        InitLightness();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        hideBottomUIMenu();
        DWUserNotchScreen.getInstance().setUseNotchScreen(this);
        DWSDK.getInstance().setActivity(this);
        // When the activity is re-created from saved state, SDK setup runs here at once and isInit
        // is set, so onInit in onStart does not queue a second run.
        this.mSavedInstanceState = savedInstanceState;
        if(this.mSavedInstanceState!=null){
            DWLogUtil.d("web-onCreate");
            initsdk(mSavedInstanceState);
            isInit = true;
        }
    }

    /**
     * Gets the web view from the manager once, takes it off any previous parent and adds it to the
     * full_web_webview container. The detach is needed because a view with a parent cannot be
     * added again. Note that removeAllViewsInLayout clears every child of the old parent, not only
     * the web view.
     */
    public void initWebView(){
        mViewParent = findViewById(ResourcesUtil.getViewID(this,"full_web_webview"));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        long startTime = System.currentTimeMillis();
        if(webView==null) {
            webView = DWGameWebViewManager.getInstance().getWebView(this);
        }
        long endTime = System.currentTimeMillis();
        DWLogUtil.d("webView：" + webView.toString());
        DWLogUtil.d("初始化webview时间：" + (endTime - startTime) + " ms");

        ViewGroup parent = (ViewGroup)webView.getParent();
        if(parent!=null) {
            parent.removeAllViewsInLayout();
        }
        // The web view fills the container in both directions.
        mViewParent.addView(webView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        DWLogUtil.i("mWebView added");
    }

    /**
     * Builds the play URL without user data. versionCode stays 0 if the package lookup fails, and
     * config values are appended without encoding.
     */
    public String getH5Url(){
        int versionCode= 0;
        try {
            PackageInfo packageInfo = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String urlParam = dwHttp.SDK_BASE_HOST + "/game/play/";
        // For example, with version 12 the query ends in "&game_version=12&openapp=1&time=" plus
        // the current milliseconds, so every call gives a distinct URL.
        urlParam += "?game_id=" + PlatformConfig.getInstance().getData("DW_GAMEID","")
                + "&game_pkg=" + PlatformConfig.getInstance().getData("DW_GAME_PKG","")
                + "&partner_id=" + PlatformConfig.getInstance().getData("DW_PARTNERID","")
                + "&game_version=" + versionCode
                + "&openapp=" + 1
                + "&time=" + System.currentTimeMillis();
        return urlParam;
    }

    /**
     * The token, user id and account are URL-encoded into the query. The uid argument is not used
     * in the URL.
     */
    public String getH5UrlforUserId(String uid,String userid,String account,String token){
        int versionCode= 0;
        try {
            PackageInfo packageInfo = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String urlParam = dwHttp.SDK_BASE_HOST + "/game/play/";

        // Only the three user fields go through Uri.encode; the game id, package and partner
        // values from config are appended as they are read.
        urlParam += "?dw_token=" + Uri.encode(token) + "&dw_userid=" + Uri.encode(userid)
                + "&dw_account=" + Uri.encode(account) + "&game_id="
                + PlatformConfig.getInstance().getData("DW_GAMEID","")
                + "&game_pkg=" + PlatformConfig.getInstance().getData("DW_GAME_PKG","")
                + "&partner_id=" + PlatformConfig.getInstance().getData("DW_PARTNERID","")
                + "&game_version=" + versionCode
                + "&openapp=" + 1
                + "&time=" + System.currentTimeMillis();

        return urlParam;
    }

    /**
     * The callback must be registered before init is called so that the first result reaches it.
     * It may be registered again by later tips clicks.
     */
    private void initsdk(final Bundle savedInstanceState) {
        DWSDK.getInstance().setResultCallback(new DWResultCallback() {
            @Override
            public void onResult(final int code, final JSONObject data) {
                // initWebView runs on the calling thread for code 1, before the null check. Any
                // other code that arrives before the first code 1 finds webView null and is
                // dropped, not forwarded to the page.
                if(1 == code){
                    initWebView();
                }

                if(null == webView){
                    return;
                }
                // Posting to the view runs the handling on the UI thread, after any pending layout
                // of the newly added view.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mCode = code;
                            mData = data;
                            DWLogUtil.d("web-initsdk-mCode:"+mCode);
                            switch (code) {
                                case 1:
                                    DWSDK.getInstance().login();
                                    break;
                                case 2:
                                    DWSDK.getInstance().init(DWsdkactivityweb.this);
                                    break;
                                case 3:
                                    // The game URL is loaded only once while isOpenUrl is false.
                                    // optString returns an empty string for a missing key, so
                                    // absent fields become empty query values. A null data here
                                    // throws, and the catch below prints it.
                                    if(!isOpenUrl) {
                                        String uid = data.optString("uid");
                                        String userid = data.optString("userid");
                                        String account = data.optString("account");
                                        String token = data.optString("token");
                                        String urlParam = getH5UrlforUserId(uid,userid,account,token);
                                        DWGameWebViewManager.getInstance().loadUrl(urlParam);
                                        isOpenUrl = true;
                                    }
                                    break;
                                case 4:
                                    DWSDK.getInstance().login();
                                    break;
                                // Codes 7 and 8 call login and clear isOpenUrl, so the next code 3
                                // loads the game URL again.
                                case 7:
                                case 8:
                                    DWSDK.getInstance().login();
                                    isOpenUrl = false;
                                    break;
                                default:
                                    break;
                            }

                            // With a URL open, every code except 3 reaches the page; before that,
                            // all codes do, including 3. For example, code 4 with data d loads
                            // "javascript:dwresultcallback(4," + d.toString() + ")". With null
                            // data, code 5 loads "javascript:dwresultcallback(5,)".
                            if(data!=null){
                                if(isOpenUrl){
                                    if(code!=3)
                                        DWGameWebViewManager.getInstance().loadUrl("javascript:dwresultcallback("+code+","+data.toString()+")");
                                }else{
                                    DWGameWebViewManager.getInstance().loadUrl("javascript:dwresultcallback("+code+","+data.toString()+")");
                                }
                            }else
                                DWGameWebViewManager.getInstance().loadUrl("javascript:dwresultcallback("+code+","+ ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Both calls run on every initsdk, including each retry from the tips view.
        DWSDK.getInstance().init(this);
        DWSDK.getInstance().onCreate(savedInstanceState);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onInit runs before DWSDK.onStart, so on the first start the setup runnable is queued
        // first.
        onInit();
        DWSDK.getInstance().onStart();
    }

    /**
     * SDK setup is queued only on the first onStart, and only while no web view exists. isInit is
     * set on every start (and by a re-created onCreate, which ran setup itself), so later restarts
     * never run setup again from here.
     */
    private void onInit() {
        // SDK init is queued only on the first onStart and only while no web view exists. isInit
        // is set on every start (and by a re-created onCreate, which ran init itself), so later
        // restarts never re-run init from here.
        if (!isInit && webView == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DWLogUtil.i("onInit 开始初始化sdk");
                    initsdk(mSavedInstanceState);
                    DWLogUtil.i("onInit 结束初始化sdk");
                }
            });
        }
        isInit = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        DWSDK.getInstance().onPause();
        stopSleepTask();
        // isInteractive is used on API 20 and above, isScreenOn below that. The web view is paused
        // only when the screen is off; leaving the app with the screen on keeps it running.
        boolean isScreenOn;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH){
            isScreenOn = mPowerManager.isInteractive();
        }else{
            isScreenOn = mPowerManager.isScreenOn();
        }
        DWLogUtil.d("isScreenOn = "+isScreenOn);
        if(!isScreenOn)
            DWGameWebViewManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DWSDK.getInstance().onResume();
        hideBottomUIMenu();
        startSleepTask();
        // The web view is resumed only if initWebView has already attached one.
        if(webView!=null) {
            DWGameWebViewManager.getInstance().onResume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The notch setting is applied again each time the window regains focus, before the base
        // handling.
        if (hasFocus) {
            DWUserNotchScreen.getInstance().setUseNotchScreen(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DWSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DWSDK.getInstance().onStop();
        DWLogUtil.d(currentVolumeindex+"STREAM_MUSIC");
    }

    @Override
    protected void onDestroy() {
        if(null != webView){
            // Empty HTML is loaded before the manager's view is destroyed, and the field is
            // cleared so that onResume and initsdk see no view. DWSDK.onDestroy runs after
            // super.onDestroy.
            DWGameWebViewManager.getInstance().loadDataWithBaseURL(null, "","text/html", "utf-8",null);
            DWGameWebViewManager.getInstance().destroy();
            webView = null;
        }
        super.onDestroy();
        DWSDK.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DWSDK.getInstance().onRestart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The SDK writes into the same bundle that comes back to onCreate, where a non-null bundle
        // starts initsdk at once.
        DWSDK.getInstance().onSaveInstanceState(outState);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch calls hideBottomUIMenu. startSleepTask is called only when the brightness is
        // at level 1, the value sleepWindowTask sets.
        hideBottomUIMenu();
        if(currentLight==1) startSleepTask();
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any exception from the base or SDK handling is caught and printed, so a configuration
        // change cannot crash the activity here.
        try {
            super.onConfigurationChanged(newConfig);
            DWSDK.getInstance().onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is cleared before the SDK is asked. The confirmation dialog appears only when
        // DWSDK.onBackPressed returns false, and confirming it ends the process through exitGame.
        DWSDK.getInstance().setIsCpExitGame(false);
        if (!DWSDK.getInstance().onBackPressed()) {
            new AlertDialog.Builder(this).setTitle("退出游戏").setMessage("您确定要退出游戏么?").
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitGame();
                        }
                    }).
                    setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * One Toast instance is reused, so a new message replaces the text of the current one instead
     * of queueing another toast.
     */
    private void showToast(String string) {
        if (toast == null) {
            toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(string);
        }
        toast.show();
    }

    private void exitGame() {
        // The activity is finished and then its own process is killed.
        finish() ;
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);//常规java、c#的标准退出法，返回值为0代表正常退出
    }

    protected void hideBottomUIMenu() {
    }

    /**
     * maxLight stores the window's screenBrightness at start. When the window sets no override,
     * this is BRIGHTNESS_OVERRIDE_NONE (-1).
     */
    private void InitLightness() {
        handler = new Handler(Looper.getMainLooper());
        maxLight = GetLightness(this);
    }
    /**
     * Converts a 0 to 255 level to the 0 to 1 window fraction. For example, 1 gives 1/255 ≈ 0.004
     * (nearly dark) and 255 gives 1.0.
     */
    void SetLight(Activity thisActivity,int lightnum) {
        currentLight = lightnum;
        WindowManager.LayoutParams lp = thisActivity.getWindow().getAttributes();
        lp.screenBrightness = currentLight/255.0f;
        thisActivity.getWindow().setAttributes(lp);
    }

    void startSleepTask(){
    }

    void stopSleepTask(){
    }

    /**
     * Dims the window to level 1, which is the value dispatchTouchEvent checks.
     */
    Runnable sleepWindowTask = new Runnable() {
        @Override
        public void run() {
            SetLight(DWsdkactivityweb.this,1);
        }
    };

    float GetLightness(Activity thisActivity) {
        WindowManager.LayoutParams lp = thisActivity.getWindow().getAttributes();
        return lp.screenBrightness;
    }

    /**
     * Looks up the tips view again by name and sets it to GONE, so it also stops taking up layout
     * space.
     */
    public void hideBg(){
        mTips = findViewById(ResourcesUtil.getViewID(this, "webTips"));
        if(mTips!=null)
            mTips.setVisibility(View.GONE);
    }

    /**
     * Flags are chosen by API level. Levels 19 to 28, including 28 because the first test uses <=,
     * get the full immersive-sticky set that hides both bars. The cutout branch therefore runs
     * only on 29 and above, where the navigation bar is not hidden. Below 19, only the navigation
     * bar is hidden.
     */
    Runnable mHideRunnable = new Runnable() {
        @SuppressLint({ "NewApi", "WrongConstant" })
        public void run() {
            int flag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            } else {
                // lower api
                flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    };

    /**
     * Returns null until an activity has run onCreate.
     */
    public static DWsdkactivityweb getInstance() {
        return instance;
    }

    @SuppressLint({ "NewApi", "WrongConstant" })
    public void openFullScreenModel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // The full-screen bits are ORed into the current visibility so that flags already set are
        // kept.
        int option = getWindow().getDecorView().getSystemUiVisibility();
        option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        option |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        option |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(option);
        // The color is applied by setStatusBarLightMode, and on its API 23 path that call sets the
        // system-UI flags again.
        setStatusBarLightMode(this, 0xFFEFEEB9);
    }

    //设置状态栏黑色字体图标，
    // 适配6.0及以上Android系统
    public void setStatusBarLightMode(Activity activity, int statusColor) {
        // On API 19 and above, the reflective flag is tried first. If it applies, the color is set
        // directly on API 21 and above, or through setStatusBarColor on 19 and 20. If it does not
        // apply, API 23 and above gets the light-status-bar flag; on 19 to 22 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //android4.4及以上版本
            if (MIUISetStatusBarLightMode(activity, true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //设置状态栏颜色
                    activity.getWindow().setStatusBarColor(statusColor);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setStatusBarColor(activity, statusColor);
                }
            }else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    //设置全屏并使用深色状态栏图标
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    //设置状态栏颜色
                    activity.getWindow().setStatusBarColor(statusColor);
                    ViewGroup mContentView = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
                    View mChildView = mContentView.getChildAt(0);
                    if (mChildView != null) {
                        ViewCompat.setFitsSystemWindows(mChildView, false);
                        ViewCompat.requestApplyInsets(mChildView);
                    }

                }
            }
        }
    }
    /**
     * Returns true only when the class named in the string, its EXTRA_FLAG_STATUS_BAR_DARK_MODE
     * field and the window's setExtraFlags method all resolve. Any reflection failure prints a
     * stack trace and returns false. Passing darkmode true sets the flag; false writes 0 under the
     * same mask, which clears it.
     */
    boolean MIUISetStatusBarLightMode(Activity activity, boolean darkmode) {
        Class clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    static void setStatusBarColor(Activity activity, int statusColor) {
        // View.VISIBLE is 0, so the setSystemUiVisibility call below clears every system-UI flag,
        // including the full-screen ones set by mHideRunnable.
        Window window = activity.getWindow();

        //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(statusColor);
        //设置系统状态栏处于可见状态
        window.getDecorView().setSystemUiVisibility(View.VISIBLE);
        //让view不根据系统窗口来调整自己的布局
        ViewGroup mContentView = window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Permission results go only to the base Activity; unlike the other callbacks in this
        // class, DWSDK is not told about them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
