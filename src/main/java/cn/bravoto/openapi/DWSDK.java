/*
 * Serves as the one entry point the game calls: a lazily created singleton that passes application
 * setup, Activity lifecycle events, login, logout, payment, role events and funnel events on to
 * the user, pay, public-plugin, update and statistics singletons. Setup is expected in order:
 * attachBaseContext builds the HTTP client and loads config, applicationOnCreate starts statistics
 * and records the init time, and init checks the network and game id before asking for permissions
 * or going straight to dwInit. dwInit sends the server init request and, on success, stores the
 * response in DWSDKConfig and reports code 1 through the DWResultCallback. Throttle timestamps
 * drop repeat calls to init, login, logout and pay within mTimeOut. Static flags make some funnel
 * events reach the server only once per process.
 */
package cn.bravoto.openapi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.bravoto.framework.Broadcast.IntenterBoradCastReceiver;
import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.BravoToManager;
import cn.bravoto.framework.bean.DWPayParam;
import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.framework.callback.DWResultCallback;
import cn.bravoto.framework.callback.IShowLogoCallBack;
import okhttp3.OkHttpClient;
import cn.bravoto.framework.httputil.Intercepter.RetryIntercepter;
import cn.bravoto.framework.httputil.OkHttpUtils;
import cn.bravoto.framework.plugin.DWCrashPlugin;
import cn.bravoto.framework.plugin.DWPay;
import cn.bravoto.framework.plugin.DWPublicPlugin;
import cn.bravoto.framework.plugin.DWStatistics;
import cn.bravoto.framework.plugin.DWUpdate;
import cn.bravoto.framework.plugin.DWUser;
import cn.bravoto.framework.update.pluginCheckUpdate;
import cn.bravoto.framework.updateplugin.export.CompReceiver;
import cn.bravoto.framework.util.AppInfo;
import cn.bravoto.framework.util.AppUtil;
import cn.bravoto.framework.util.CheckEventUtils;
import cn.bravoto.framework.util.DWBuriedPointTypeConstant;
import cn.bravoto.framework.util.DWHttpUtil;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.DeviceUtil;
import cn.bravoto.framework.util.PlatformConfig;
import cn.bravoto.framework.util.PlatformUntilTest;
import cn.bravoto.framework.util.SharePreferencesHelper;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.util.checkOrderId;
import cn.bravoto.framework.util.dwHttp;
import cn.bravoto.framework.utils.x;
import cn.bravoto.publicclass.dw.crash.CatchExceptionManager;

import com.dw.sdk.activity.DwPlayVideoActivity;
import com.dw.sdk.aidl.AidlManager;
import com.dw.sdk.aidl.AidlPluginImp;
import com.dw.sdk.plugin.tips.TipsBroadcastReceiver;
import com.dw.sdk.receiver.NoticePluginReceiver;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is one instance per process, obtained through getInstance; it holds the current Activity,
 * the per-call throttle times and the receivers it registers.
 */
public class DWSDK {

    /**
     * Holds the Activity last passed to init or setActivity. Dialogs, the permission request and
     * every receiver registration and unregistration go through it, so init or setActivity has to
     * run before onCreate registers receivers.
     */
    private Activity mActivity;

    private static DWSDK instance;

    /**
     * A zero-length array used only as the monitor for the second null check in getInstance.
     */
    private static byte[] lock = new byte[0];

    /**
     * Set on the first init and never cleared, so AidlManager.init runs once per process;
     * applicationOnCreate reads it to add AidlPluginImp only while no init has happened yet.
     */
    private static boolean initflag = false;
    /**
     * Set true by dwInit once the permission guard passes, just before the init request is sent;
     * it is not reset when that request fails.
     */
    public static boolean persionInitflag = false;
    /**
     * Each of these four flags guards one funnel event, so its server report goes out at most once
     * per process, while CheckEventUtils.addEvent still records it on every call.
     */
    private static boolean checkUpdateStartFlag = false;
    private static boolean checkUpdateFinishFlag = false;
    private static boolean unzipResStartFlag = false;
    private static boolean unzipResFinishFlag = false;

    private DwPlayVideoActivity dwPlayVideoActivity;

    private DWResultCallback resultCallback;

    /**
     * Throttle window in milliseconds for init, login, logout and pay, and also the delay before a
     * failed dwInit request is retried. Example: login at t=10000 stores 10000; a call at 11500
     * gives 1500 < 2000 and returns, while one at 12000 gives 2000 and passes.
     */
    private long mTimeOut = 2000;
    /**
     * Set in applicationOnCreate and copied into AidlManager; getmInitTime returns it and it stays
     * 0 until applicationOnCreate runs.
     */
    private long mInitTime = 0;
    /**
     * These last-call times start at 0, so the first call of each throttled method always passes,
     * because the current time minus 0 is far above 2000.
     */
    private long mLastInitTime = 0;
    private long mLastLoginTime = 0;
    private long mLastLogoutTime = 0;
    private long mLastPayTime = 0;
    /**
     * Created on the main looper in the constructor, so runOnMainThread and the dwInit retry post
     * to the UI thread whichever thread first built the singleton.
     */
    private Handler mainThreadHandler;

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static DWSDK getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new DWSDK();
                }
            }
        }
        return instance;
    }


    private DWSDK() {
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * First step of setup. It installs the shared OkHttp client, with a RetryIntercepter built
     * with 3 and 30-second connect and read timeouts, before loading config and base URLs, and
     * then initializes the public plugin, user and pay singletons before DWUser receives the base
     * context.
     */
    public void attachBaseContext(Context base, Application owner) {
        x.Ext.init(owner);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetryIntercepter(3))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        OkHttpUtils.initClient(client);
        DWSDKConfig.getInstance().loadConfig(base);
        dwHttp.initURL();

        DWPublicPlugin.getInstance().initPlugin();
        DWUser.getInstance().init();
        DWPay.getInstance().init();
        DWUser.getInstance().attachBaseContext(base);
        PlatformUntilTest.getInstance().setData("attachBaseContext", "true");
    }


    /**
     * Adds AidlPluginImp to DWPublicPlugin only while initflag is false, which holds before the
     * first init. A repeat call after init skips that step but still re-initializes statistics and
     * overwrites mInitTime.
     */
    public void applicationOnCreate(Context base, Application owner) {
        if (!initflag) {
            AidlManager.getInstance().initReYun();//实例化热云初始化
            DWPublicPlugin.getInstance().addPlugin(AidlPluginImp.getInstance());
        }
        DWStatistics.getInstance().init(owner);
        DWStatistics.getInstance().initStatisticsSDK(owner);
        DWUser.getInstance().applicationOnCreate(base);

        // The same timestamp goes into AidlManager, so both sides share one start time.
        mInitTime = System.currentTimeMillis();
        AidlManager.getInstance().setmInitTime(mInitTime);

        PlatformUntilTest.getInstance().setData("applicationOnCreate", "true");
        DeviceUtil.initDeviceInfo(base);
    }

    /**
     * Each call sets the Activity on AidlManager and runs initstart even when throttled; only the
     * steps after the mTimeOut check are rate limited. After that, the order is: network check,
     * game id check, channel setup, and then either dwInit or the permission request.
     */
    public void init(final Activity activity) {
        DWLogUtil.d("初始化-----------  init");
        mActivity = activity;


        // Because initflag is static and never cleared, AidlManager.init runs on the first init
        // only, even across Activities.
        if (!initflag) {
            initflag = true;
            AidlManager.getInstance().init();
        }
        AidlManager.getInstance().setActivity(activity);

        DWPublicPlugin.getInstance().initstart();

        // Example: init at t=5000 stores 5000, and a second init at 6000 gives 1000 < 2000, so it
        // returns after refreshing the Activity and calling initstart.
        if (System.currentTimeMillis() - mLastInitTime < mTimeOut) {
            DWLogUtil.d(mTimeOut / 1000 + "秒钟之内调用过该init接口，无法继续调用 initDW ");
            return;
        }
        mLastInitTime = System.currentTimeMillis();


        //网络未连接
        if (!AppInfo.isNetworkAvailable(mActivity)) {
            // While offline, a connectivity receiver is registered and a dialog offers settings or
            // exit. This call returns without channel setup or dwInit; the receiver is removed
            // again by a successful dwInit or by onDestroy.
            BroadcastReceiverRegister();
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("网络未连接,请设置网络");
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    // Opens the system settings screen with request code 0, using the stored
                    // Activity.
                    mActivity.startActivityForResult(intent, 0);
                }
            });
            builder.setNegativeButton("退出",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ends the whole process straight from the dialog; no lifecycle
                            // forwarding runs.
                            System.exit(0);
                        }


                    });
            builder.show();
            return;
        } else if (PlatformConfig.getInstance().getData("DW_GAMEID", "").equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("获取GameId为空,应用没初始化,请继承DwApplication,");

            builder.setNegativeButton("退出",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }


                    });
            builder.show();
            return;
        }


        DWUser.getInstance().initChannelSDK();
        DWPublicPlugin.getInstance().initChannel();
        DWSDKConfig.getInstance().Setstyle();

        // Reads the Permission flag from the "data" preferences, defaulting to "NO". Only the
        // exact value "YES" skips the runtime permission request.
        String Permission = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "Permission", "NO");

        DWLogUtil.d("dw_permission-Permission:" + Permission);

        //已申请过权限
        if (Permission.equals("YES")) {
            // Setting the flag first lets dwInit pass its permission guard instead of asking
            // again.
            Ispermission = true;
            dwInit();

        } else {//第一次申请
            dw_permission();
        }

        // Runs whichever branch was taken, after dwInit or the permission request has been
        // started.
        checkOrderId.removeMoreThanoneDayOrder();

    }

    /**
     * An instance field set only by init's YES branch or by the permission result; dwInit reads it
     * to decide between asking for permissions and sending the init request.
     */
    private boolean Ispermission = false;

    /**
     * Writes Permission as YES before the request is made, so the next init takes the direct
     * branch whatever the user answered. RxPermissions emits one Boolean for the two permissions
     * together; onNext sets Ispermission and calls dwInit without reading that value, and errors
     * and completion are ignored.
     */
    private void dw_permission() {
        DWLogUtil.d("初始化-----------  dw_permission");

        //读取手机状态权限+读取SDCr其他权限申请
        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "Permission", "YES");
        RxPermissions rxPermissions = new RxPermissions(mActivity);
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        Ispermission = true;
                        dwInit();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Public and also re-entered from the failure retry. If Ispermission is still false it starts
     * the permission request and returns, and the result calls back here with the flag set, so the
     * server request is only sent once the flag is true.
     */
    public void dwInit() {
        DWLogUtil.d("初始化-----------  dwInit 1");

        CatchExceptionManager.getInstance().startCatchException(x.app());

        DWCrashPlugin.getInstance().initCreash(x.app());


        // Loads the ad SDK class and its static Init(Application, boolean) by name, so this code
        // runs whether or not that library is packaged. A missing class or method, or a failure
        // inside Init, lands in the catch and only prints the stack trace.
        try {
            Class<?> adApiClass = Class.forName("com.tencent.gameadsdk.sdk.TencentGameADAPI");
            Method initMethod = adApiClass.getMethod("Init",Application.class,boolean.class);
            initMethod.invoke(null,x.app(),false);
        } catch (Exception e){
            e.printStackTrace();
        }

        // The return value of getOAID is only logged. The identifier arrives through OnIdsAvalid
        // and is stored in dwHttp.OAID only when non-empty, so an empty reply keeps any earlier
        // value.
        DWLogUtil.d("OAIDUtil.code = " + OAIDUtil.getOAID(x.app(), new OAIDUtil.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String oaid) {


                if (!StringUtil.isEmpty(oaid)) {
                    dwHttp.OAID = oaid;
                    DWLogUtil.d("OAIDUtil.getOAID = " + dwHttp.OAID);
                }
            }
        }));

        if (!Ispermission) {
            DWLogUtil.d("初始化-----------  无网络");
            dw_permission();
            return;
        }

        DWLogUtil.d("初始化-----------  dwInit");
        // Marked before the request, so it reads true even while the request is still pending or
        // after it has failed.
        persionInitflag = true;
        // On success, the whole response is stored in DW_INITDATA, the video flags are saved, the
        // sdk_info and update sections are read, update checks run, and code 1 is reported with
        // initInfo either after the video or at once.
        DWHttpUtil.init(new DWHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {

                    DWLogUtil.e("dwInit:" + object.toString());

                    DWSDKConfig.DW_INITDATA = object;

                    // optInt falls back to 0 when the key is missing, which leaves the video
                    // enabled; the value is saved as a string such as "0" or "1".
                    int is_change_vedio = object.optInt("is_change_vedio", 0);
                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "is_change_vedio", is_change_vedio + "");//是否关闭静态化视频 0：不关闭    1：关闭
                    int vedio_id = object.optInt("vedio_id", 0);
                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "vedio_id", vedio_id + "");//静态化时指定视频id

                    DWSDKConfig.getInstance().SetInitData(object);

                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "BravoToSdkData", "BravoToSdkInstall", "0");

                    // A missing sdk_info or update key becomes an empty object, so the lookups
                    // below fall back to "" or 0. If the key is present but is not an object,
                    // getJSONObject throws, and the outer catch then skips everything after this
                    // line, including the result callback.
                    JSONObject sdk_info = object.has("sdk_info") ? object.getJSONObject("sdk_info") : new JSONObject();

                    JSONObject update_info = object.has("update") ? object.getJSONObject("update") : new JSONObject();

                    DWSDKConfig.license_url = sdk_info.has("license_url") ? sdk_info.getString("license_url") : "";
                    DWSDKConfig.CustomQQ = sdk_info.has("mobile") ? sdk_info.getString("mobile") : "";
                    String str_update_url = sdk_info.has("update_url") ? sdk_info.getString("update_url") : "";
                    int int_update_type = sdk_info.has("update_type") ? sdk_info.getInt("update_type") : 0;
                    // A missing floating_window leaves Floating_window null, which skips the local
                    // save below.
                    DWSDKConfig.IS_SMS_MEDIA = object.has("is_sms_media") ? object.getInt("is_sms_media") : 0;
                    DWSDKConfig.Floating_window = object.has("floating_window") ? object.getJSONObject("floating_window") : null;

                    if (DWSDKConfig.Floating_window != null) {
                        // Builds the file name from the game id and package. Example: id "100" and
                        // package "g1" give "floating_window100g1", saved at CONFIG_PATH +
                        // "dwfloating_window100g1.cfg".
                        String FileName = "floating_window" + PlatformConfig.getInstance().getData("DW_GAMEID", "") + PlatformConfig.getInstance().getData("DW_GAME_PKG", "");
                        AppUtil.saveLocalConfigData(AppUtil.CONFIG_PATH + "dw" + FileName + ".cfg", FileName, DWSDKConfig.Floating_window.toString());//保存浮标本地数据
                    }
                    // Passes in the Activity before checkUpdate runs, so the update flow uses the
                    // Activity current at the time of success.
                    DWUpdate.getInstance().setActivity(mActivity);
                    DWUpdate.getInstance().checkUpdate(update_info);


                    // Both update checks receive the same update section; it is an empty object
                    // when the server sent none.
                    pluginCheckUpdate.CheckUpdate(update_info);

                    // Declared final because the video listener below captures it and reports it
                    // later.
                    final JSONObject initInfo = new JSONObject();
                    try {
                        initInfo.put("game_id", DWSDKConfig.DW_GAMEID);
                        initInfo.put("partner_id", DWSDKConfig.DW_PARTNERID);
                        initInfo.put("channel_id", DWSDKConfig.DW_CHANNEL_ID);
                        initInfo.put("game_pkg", PlatformConfig.getInstance().getData("DW_GAME_PKG", ""));
                        DWLogUtil.d("DWSDK INIT SUCCESS");


                        String is_play_vedio = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "is_play_vedio", "0");//是否播放演示视频 0：未播放   1：播放完成

                        DWLogUtil.d("is_play_vedio:" + is_play_vedio);

                        // The video plays only when the server did not disable it (is_change_vedio
                        // 0) and the stored is_play_vedio is still "0". Example: is_change_vedio=1
                        // gives an immediate callback; 0 with a stored "1" also reports at once.
                        if ((is_change_vedio == 0) && is_play_vedio.equals("0")) {
                            dwPlayVideoActivity = new DwPlayVideoActivity(mActivity, new DwPlayVideoActivity.OnDialogPlayVideoListener() {
                                @Override
                                public void onSuccess() {
                                    // The game receives code 1 only when the video listener fires,
                                    // then the dialog is dismissed.
                                    getResultCallback().onResult(1, initInfo);
                                    dwPlayVideoActivity.dismiss();
                                }
                            });
                            dwPlayVideoActivity.show();
                        } else {
                            getResultCallback().onResult(1, initInfo);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // After a successful init, the connectivity receiver from the offline path is
                    // no longer needed and is unregistered below.
                    DWSDKConfig.isNetwork = true;
                    DWSDKConfig.getInstance().Setstyle();

                    //停止網絡檢測
                    BroadcastReceiverOnDestroy();

                } catch (JSONException e) {
                    DWLogUtil.d("dwInit-JSONException:");
                    e.printStackTrace();
                }
            }

            // A failed request calls dwInit() again after mTimeOut (2000 ms), repeating the crash,
            // ad and OAID setup each time, until the server answers.
            @Override
            public void onFaile(String msg) {
                DWLogUtil.d("dwInit-onFaile:" + msg);
                // Posted on the main-looper handler, so the retry runs on the UI thread whatever
                // thread delivered the failure.
                mainThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dwInit();
                    }
                }, mTimeOut);
            }
        });

        DWLogUtil.d("dwInit-end-----");

        PlatformUntilTest.getInstance().setData("init", "true");

    }


    /**
     * The handler is always created in the constructor, so the Activity fallback only matters if
     * that field were null.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setResultCallback(DWResultCallback callback) {
        resultCallback = callback;
    }


    /**
     * Returns a do-nothing callback when none is set, so callers can invoke onResult without a
     * null check; any result reported before setResultCallback is dropped.
     */
    public DWResultCallback getResultCallback() {
        if (null == resultCallback) {
            DWLogUtil.e("DWResultCallback is null");
            return new DWResultCallback() {
                @Override
                public void onResult(int resultCode, JSONObject jsonObject) {

                }
            };
        }
        return resultCallback;
    }

    /**
     * Forwards to the user plugin first and then to the public plugin, with the same arguments.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DWUser.getInstance().onActivityResult(requestCode, resultCode, data);
        DWPublicPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
        DWLogUtil.d("onActivityResult");

        PlatformUntilTest.getInstance().setData("onActivityResult", "true");

    }

    /**
     * After forwarding, registers the tips, comp and notice receivers on mActivity; onDestroy
     * unregisters them.
     */
    public void onCreate(Bundle savedInstanceState) {
        DWUser.getInstance().onCreate(savedInstanceState);
        DWPublicPlugin.getInstance().onCreate(savedInstanceState);
        DWLogUtil.d("DWSDK-onCreate");
        PlatformUntilTest.getInstance().setData("onCreate", "true");

        DWStatistics.getInstance().onCreate(savedInstanceState);

        BroadcastReceiverRegisterOther();
    }


    private BroadcastReceiver tipsReceiver = null;
    private BroadcastReceiver noticeReceiver = null;
    private BroadcastReceiver compReceiver = null;

    /**
     * Each receiver is registered and its action is then broadcast at once, so the new receiver
     * gets a first intent right away. An exception at any step skips the registrations after it,
     * and the catch only prints the stack trace.
     */
    private void BroadcastReceiverRegisterOther() {
        try {

            //注册Tips
            tipsReceiver = new TipsBroadcastReceiver();
            IntentFilter tipsfilter = new IntentFilter();
            tipsfilter.addAction("dwsdk.action.ON_TIPS_START");
            mActivity.registerReceiver(tipsReceiver, tipsfilter);

            Intent tipsintent = new Intent();
            tipsintent.setAction("dwsdk.action.ON_TIPS_START");//伪隐式意图跟意图字符串(Action)，再发送广播
            mActivity.sendBroadcast(tipsintent);//发送广播


            //注册Comp
            compReceiver = new CompReceiver();
            IntentFilter compfilter = new IntentFilter();
            compfilter.addAction("dwsdk.action.comp");
            mActivity.registerReceiver(compReceiver, compfilter);

            Intent compintent = new Intent();
            compintent.setAction("dwsdk.action.comp");//伪隐式意图跟意图字符串(Action)，再发送广播
            mActivity.sendBroadcast(compintent);//发送广播


            //注册通知插件
            noticeReceiver = new NoticePluginReceiver();
            IntentFilter noticefilter = new IntentFilter();
            noticefilter.addAction("com.dw.sdk.receiver.NoticePluginReceiver");
            mActivity.registerReceiver(noticeReceiver, noticefilter);

            Intent noticeintent = new Intent();
            noticeintent.setAction("com.dw.sdk.receiver.NoticePluginReceiver");//伪隐式意图跟意图字符串(Action)，再发送广播
            mActivity.sendBroadcast(noticeintent);//发送广播


            DWLogUtil.d("注册广播");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Forwards onStart to the user, update and public plugins in that order, then to statistics.
     */
    public void onStart() {
        DWUser.getInstance().onStart();
        DWUpdate.getInstance().onStart();
        DWPublicPlugin.getInstance().onStart();
        DWLogUtil.d("onStart");
        PlatformUntilTest.getInstance().setData("onStart", "true");

        DWStatistics.getInstance().onStart();
    }

    public void onPause() {
        DWUser.getInstance().onPause();
        DWUpdate.getInstance().onPause();
        DWPublicPlugin.getInstance().onPause();
        DWLogUtil.d("onPause");
        PlatformUntilTest.getInstance().setData("onPause", "true");
        DWStatistics.getInstance().onPause();
    }

    /**
     * Order-id checking on resume runs only when DWSDKConfig.IscheckOrderonResume is set.
     */
    public void onResume() {
        DWCrashPlugin.getInstance().setUserSceneTag(1100);
        DWUser.getInstance().onResume();
        DWUpdate.getInstance().onResume();
        DWPublicPlugin.getInstance().onResume();
        DWLogUtil.d("onResume");
        PlatformUntilTest.getInstance().setData("onResume", "true");
        DWStatistics.getInstance().onResume();

        if (DWSDKConfig.IscheckOrderonResume) {
            checkOrderId.checkOrderonResume();
        }
    }

    public void onNewIntent(Intent intent) {
        DWUser.getInstance().onNewIntent(intent);
        DWUpdate.getInstance().onNewIntent(intent);
        DWPublicPlugin.getInstance().onNewIntent(intent);
        DWLogUtil.d("onNewIntent");
        PlatformUntilTest.getInstance().setData("onNewIntent", "true");
    }

    public void onStop() {
        DWUser.getInstance().onStop();
        DWUpdate.getInstance().onStop();
        DWPublicPlugin.getInstance().onStop();
        DWLogUtil.d("onStop");
        PlatformUntilTest.getInstance().setData("onStop", "true");
        DWStatistics.getInstance().onStop();
    }

    /**
     * Unregisters the receivers first, while mActivity still refers to the Activity they were
     * registered on, and only then forwards onDestroy.
     */
    public void onDestroy() {
        BroadcastReceiverOnDestroy();

        BroadcastReceiverTipsCompOnDestroy();

        DWUser.getInstance().onDestroy();
        DWUpdate.getInstance().onDestroy();
        DWPublicPlugin.getInstance().onDestroy();
        DWLogUtil.d("onDestroy");
        PlatformUntilTest.getInstance().setData("onDestroy", "true");
        DWStatistics.getInstance().onDestroy();

        DWLogUtil.d("注销广播");
    }

    /**
     * Each receiver is nulled after it is unregistered, so a second call skips it. An exception
     * from one unregistration skips the ones after it.
     */
    private void BroadcastReceiverTipsCompOnDestroy() {
        try {


            if (tipsReceiver != null && mActivity != null) {
                mActivity.unregisterReceiver(tipsReceiver);
                tipsReceiver = null;
            }

            if (compReceiver != null && mActivity != null) {
                mActivity.unregisterReceiver(compReceiver);
                compReceiver = null;
            }

            if (noticeReceiver != null && mActivity != null) {
                mActivity.unregisterReceiver(noticeReceiver);
                noticeReceiver = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRestart() {
        DWUser.getInstance().onRestart();
        DWUpdate.getInstance().onRestart();
        DWPublicPlugin.getInstance().onRestart();
        DWLogUtil.d("onRestart");
        PlatformUntilTest.getInstance().setData("onRestart", "true");
        DWStatistics.getInstance().onRestart();
    }

    public void onSaveInstanceState(Bundle bundle) {
        DWUser.getInstance().onSaveInstanceState(bundle);
        DWPublicPlugin.getInstance().onSaveInstanceState(bundle);
        DWLogUtil.d("onSaveInstanceState");
        PlatformUntilTest.getInstance().setData("onSaveInstanceState", "true");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        DWUser.getInstance().onConfigurationChanged(newConfig);
        DWPublicPlugin.getInstance().onConfigurationChanged(newConfig);
        DWLogUtil.d("onConfigurationChanged");
        PlatformUntilTest.getInstance().setData("onConfigurationChanged", "true");
    }

    /**
     * Returns DWUser's answer unchanged; the caller decides from it whether the back press was
     * handled.
     */
    public boolean onBackPressed() {
        boolean isExited = DWUser.getInstance().onBackPressed();
        DWLogUtil.d("onBackPressed : " + isExited);
        return isExited;
    }


    public void setPermissonCode(int requestCode, JSONObject result) {

    }


    /**
     * Setstyle runs before the throttle check, so even a dropped call refreshes the style; the
     * user and public plugins are called only when the call passes the check.
     */
    public void login() {
        DWCrashPlugin.getInstance().setUserSceneTag(1001);
        DWLogUtil.d("login----");

        DWSDKConfig.getInstance().Setstyle();
        if (System.currentTimeMillis() - mLastLoginTime < mTimeOut) {
            DWLogUtil.d(mTimeOut / 1000 + "秒钟之内调用过该login接口，无法继续调用");
            return;
        }
        mLastLoginTime = System.currentTimeMillis();
        DWUser.getInstance().login();
        DWPublicPlugin.getInstance().login();
        PlatformUntilTest.getInstance().setData("login", "true");
    }


    /**
     * Once the throttle check passes, the plugins log out first and then the cached account, uid
     * and user name are cleared to "".
     */
    public void logout() {
        DWCrashPlugin.getInstance().setUserSceneTag(1002);
        DWLogUtil.d("logout");
        if (System.currentTimeMillis() - mLastLogoutTime < mTimeOut) {
            DWLogUtil.d(mTimeOut / 1000 + "秒钟之内调用过该login接口，无法继续调用");
            return;
        }
        mLastLogoutTime = System.currentTimeMillis();
        DWUser.getInstance().logout();
        DWPublicPlugin.getInstance().logout();
        DWSDKConfig.sAccount = "";
        DWSDKConfig.sNewUid = "";
        DWSDKConfig.sUid = "";
        DWSDKConfig.sUserName = "";
        PlatformUntilTest.getInstance().setData("logout", "true");
    }

    /**
     * The first call reports to the server and sets the flag; later calls in the same process only
     * add the local event and test mark.
     */
    public void CheckUpdateStart() {
        //"CheckUpdateStart":"用于资源更新游戏开始检测"
        if (!checkUpdateStartFlag) {
            DWHttpUtil.sendEventInfo("event", "", DWBuriedPointTypeConstant.CHECK_UPDATE_START);
            checkUpdateStartFlag = true;
        }
        CheckEventUtils.addEvent(DWBuriedPointTypeConstant.CHECK_UPDATE_START);
        PlatformUntilTest.getInstance().setData("CheckUpdateStart", "true");
    }

    public void CheckUpdateFinish() {
        //"CheckUpdateFinish":"用于资源更新比较结束"
        if (!checkUpdateFinishFlag) {
            DWHttpUtil.sendEventInfo("event", "", DWBuriedPointTypeConstant.CHECK_UPDATE_FINISH);
            checkUpdateFinishFlag = true;
        }
        CheckEventUtils.addEvent(DWBuriedPointTypeConstant.CHECK_UPDATE_FINISH);
        PlatformUntilTest.getInstance().setData("CheckUpdateFinish", "true");
    }

    /**
     * Has no once-only flag, so every call reports the event to the server.
     */
    public void ClickEnterGameButton() {
        //"ClickEnterGameButton":点击进入游戏
        DWHttpUtil.sendEventInfo("event", "", DWBuriedPointTypeConstant.CLICK_ENTER_GAME_BUTTON);
        CheckEventUtils.addEvent(DWBuriedPointTypeConstant.CLICK_ENTER_GAME_BUTTON);
        PlatformUntilTest.getInstance().setData("ClickEnterGameButton", "true");
    }


    public void UnzipResStart() {
        //"UnzipResStart":"用于开始释放游戏包内压缩文件"
        if (!unzipResStartFlag) {
            DWHttpUtil.sendEventInfo("event", "", DWBuriedPointTypeConstant.UNZIP_RES_START);
            unzipResStartFlag = true;
        }
        CheckEventUtils.addEvent(DWBuriedPointTypeConstant.UNZIP_RES_START);
        PlatformUntilTest.getInstance().setData("UnzipResStart", "true");
    }


    public void UnzipResFinish() {
        //"UnzipResFinish":"用于压缩文件释放完成"
        if (!unzipResFinishFlag) {
            DWHttpUtil.sendEventInfo("event", "", DWBuriedPointTypeConstant.UNZIP_RES_FINISH);
            unzipResFinishFlag = true;
        }
        CheckEventUtils.addEvent(DWBuriedPointTypeConstant.UNZIP_RES_FINISH);
        PlatformUntilTest.getInstance().setData("UnzipResFinish", "true");
    }

    public void GameServerSelect() {
        //"GameServerSelect":"客户端显示服务器列表"
        DWHttpUtil.sendEventInfo("event", "", DWBuriedPointTypeConstant.GAME_SERVER_SELECT);
        CheckEventUtils.addEvent(DWBuriedPointTypeConstant.GAME_SERVER_SELECT);
        PlatformUntilTest.getInstance().setData("GameServerSelect", "true");
    }

    /**
     * roleInfo must not be null, since toString is called outside the try. A failure while sending
     * play info is caught, so the cached role, the plugin call and statistics still run. The role
     * is also stored as onEnterRoleInfo, so code reading the entered role sees it.
     */
    public void createRole(DWRoleParam roleInfo) {
        DWLogUtil.d("createRole :" + roleInfo.toString());

        PlatformUntilTest.getInstance().setData("createRole", roleInfo.toString());

        try {
            DWSDKConfig.sServerId = roleInfo.getServerId();
            DWSDKConfig.sRoleName = roleInfo.getRoleName();
            dwcreateRole(roleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DWSDKConfig.onCreateRoleInfo = roleInfo;
        DWSDKConfig.onEnterRoleInfo = roleInfo;
        DWUser.getInstance().createRole();

        JSONObject object = new JSONObject();
        try {
            // The JSON is filled from onCreateRoleInfo, which was just set to roleInfo, so it
            // reflects the same values.
            object.put("serverId", DWSDKConfig.onCreateRoleInfo.getServerId());
            object.put("serverName", DWSDKConfig.onCreateRoleInfo.getServerName());
            object.put("roleId", DWSDKConfig.onCreateRoleInfo.getRoleId());
            object.put("roleName", DWSDKConfig.onCreateRoleInfo.getRoleName());
            object.put("roleCreateTime", DWSDKConfig.onCreateRoleInfo.getRoleCreateTime());
            object.put("roleLevelTime", DWSDKConfig.onCreateRoleInfo.getRoleLevelTime());
            object.put("roleLevel", DWSDKConfig.onCreateRoleInfo.getRoleLevel());

            AidlPluginImp.getInstance().createRole(object);//设置reyun角色接口

        } catch (JSONException e) {
            e.printStackTrace();
        }


        DWStatistics.getInstance().setGameEvent(roleInfo, "createRole");
        DWStatistics.getInstance().setEvent("createRole");
    }

    /**
     * Same flow as createRole, but it updates only onEnterRoleInfo and sends play info of type
     * "enter".
     */
    public void enterGame(DWRoleParam roleInfo) {
        DWLogUtil.d("enterGame :" + roleInfo.toString());
        PlatformUntilTest.getInstance().setData("enterGame", roleInfo.toString());

        try {
            DWSDKConfig.sServerId = roleInfo.getServerId();
            DWSDKConfig.sRoleName = roleInfo.getRoleName();
            dwenterGame(roleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DWSDKConfig.onEnterRoleInfo = roleInfo;
        DWUser.getInstance().enterGame();

        JSONObject object = new JSONObject();
        try {
            object.put("serverId", DWSDKConfig.onEnterRoleInfo.getServerId());
            object.put("serverName", DWSDKConfig.onEnterRoleInfo.getServerName());
            object.put("roleId", DWSDKConfig.onEnterRoleInfo.getRoleId());
            object.put("roleName", DWSDKConfig.onEnterRoleInfo.getRoleName());
            object.put("roleCreateTime", DWSDKConfig.onEnterRoleInfo.getRoleCreateTime());
            object.put("roleLevelTime", DWSDKConfig.onEnterRoleInfo.getRoleLevelTime());
            object.put("roleLevel", DWSDKConfig.onEnterRoleInfo.getRoleLevel());
            AidlPluginImp.getInstance().enterGame(object);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        DWStatistics.getInstance().setGameEvent(roleInfo, "enterGame");
        DWStatistics.getInstance().setEvent("enterGame");

    }

    /**
     * Updates both the level-up and the entered role. The play-info report is further limited by
     * dwroleUpLevel, while the plugin and statistics calls run at every level.
     */
    public void roleUpLevel(DWRoleParam roleInfo) {
        DWLogUtil.d("roleUpLevel :" + roleInfo.toString());

        PlatformUntilTest.getInstance().setData("roleUpLevel", roleInfo.toString());
        try {
            DWSDKConfig.sServerId = roleInfo.getServerId();
            DWSDKConfig.sRoleName = roleInfo.getRoleName();
            dwroleUpLevel(roleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DWSDKConfig.onLevelUpRoleInfo = roleInfo;
        DWSDKConfig.onEnterRoleInfo = roleInfo;
        DWUser.getInstance().roleUpLevel();
        JSONObject object = new JSONObject();
        try {
            object.put("serverId", DWSDKConfig.onLevelUpRoleInfo.getServerId());
            object.put("serverName", DWSDKConfig.onLevelUpRoleInfo.getServerName());
            object.put("roleId", DWSDKConfig.onLevelUpRoleInfo.getRoleId());
            object.put("roleName", DWSDKConfig.onLevelUpRoleInfo.getRoleName());
            object.put("roleCreateTime", DWSDKConfig.onLevelUpRoleInfo.getRoleCreateTime());
            object.put("roleLevelTime", DWSDKConfig.onLevelUpRoleInfo.getRoleLevelTime());
            object.put("roleLevel", DWSDKConfig.onLevelUpRoleInfo.getRoleLevel());


            AidlPluginImp.getInstance().roleUpLevel(object);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        DWStatistics.getInstance().setGameEvent(roleInfo, "roleUpLevel");
        DWStatistics.getInstance().setEvent("roleUpLevel");
    }

    /**
     * Sends play info of type "create" for this role.
     */
    public void dwcreateRole(DWRoleParam roleInfo) {
        DWHttpUtil.sendPlayInfo(roleInfo, "create");
    }

    public void dwenterGame(DWRoleParam roleInfo) {
        DWHttpUtil.sendPlayInfo(roleInfo, "enter");
    }

    public void dwroleUpLevel(DWRoleParam roleInfo) {
        // Only every fifth level is reported. Example: level 10 gives 10 % 5 = 0 and is sent;
        // level 7 gives 2 and returns.
        if (roleInfo.getRoleLevel() % 5 != 0) {
            return;
        }

        DWHttpUtil.sendPlayInfo(roleInfo, "levelup");
    }


    /**
     * Throttled like login; a call that passes goes to DWPay first and then to the public plugin.
     */
    public void pay(DWPayParam payInfo) {
        DWCrashPlugin.getInstance().setUserSceneTag(1003);
        DWLogUtil.d("pay :" + payInfo.toString());

        if (System.currentTimeMillis() - mLastPayTime < mTimeOut) {
            DWLogUtil.d(mTimeOut / 1000 + "秒钟之内调用过该pay接口，无法继续调用");
            return;
        }
        mLastPayTime = System.currentTimeMillis();
        DWPay.getInstance().pay(payInfo);
        DWPublicPlugin.getInstance().pay(payInfo);
        PlatformUntilTest.getInstance().setData("pay", payInfo.toString());
    }


    /**
     * Any exception from the plugin is caught, and then the test record for this call is skipped.
     */
    public void ExtendedFunctions(String type, String params) {
        try {
            DWPublicPlugin.getInstance().ExtendedFunctions(type, params);
            PlatformUntilTest.getInstance().setData("ExtendedFunctions", "func:" + type + "\nargs:" + params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The getters below read platform config: the game id, key and package default to "", while
     * the partner, channel and sub-channel ids default to "0".
     */
    public String getGameId() {
        return PlatformConfig.getInstance().getData("DW_GAMEID", "");
    }

    public String getGameKey() {
        return PlatformConfig.getInstance().getData("DW_SECRECTKEY", "");
    }

    public String getSdkPartnerid() {
        return PlatformConfig.getInstance().getData("DW_PARTNERID", "0");
    }

    public String getChannelId() {
        return PlatformConfig.getInstance().getData("DW_CHANNEL_ID", "0");
    }

    public String getSubChannelId() {
        PlatformUntilTest.getInstance().setData("getSubChannelId", "true");
        return PlatformConfig.getInstance().getData("DW_SUB_CHANNELID", "0");
    }

    public String getGamePkg() {
        return PlatformConfig.getInstance().getData("DW_GAME_PKG", "");
    }


    /**
     * Confirming finishes the Activity and then ends the process; cancelling only closes the
     * dialog.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(mActivity).setTitle("退出游戏").setMessage("您确定要退出游戏么?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


    public boolean isLogin() {
        return DWSDKConfig.getInstance().isLogin();
    }

    public boolean isInit() {
        return DWSDKConfig.getInstance().isInit();
    }

    /**
     * Uses the bundled splash image "melsano_splash.png"; the overload below takes a
     * caller-supplied source.
     */
    public void showLogo(Activity context, int screentype, IShowLogoCallBack callBack) {
        BravoToManager.showLogo(context, screentype, "melsano_splash.png", callBack);
    }

    public void showLogo(Activity context, String srcUrl, int screentype, IShowLogoCallBack callBack) {
        BravoToManager.showLogo(context, screentype, srcUrl, callBack);
    }


    public void showFloat() {
        DWUser.getInstance().showFloat();
    }


    public void closeFloat() {
        DWUser.getInstance().closeFloat();
    }

    /**
     * Stores the flag in static DWSDKConfig, where it applies to every later reader in the
     * process.
     */
    public void setIsCpExitGame(boolean isCpExitGame) {
        DWSDKConfig.isCpExitGame = isCpExitGame;
    }


    public void openCustomerserviceCenter() {
        DWUser.getInstance().openCustomerserviceCenter();
        PlatformUntilTest.getInstance().setData("openCustomerserviceCenter", "true");
    }

    public long getmInitTime() {
        return mInitTime;
    }


    /**
     * Holds only the connectivity receiver from the offline init path; a successful dwInit and
     * onDestroy both clear it.
     */
    private BroadcastReceiver mReceiver = null;

    /**
     * Listens for connectivity changes while init is blocked offline. A second offline init
     * unregisters the earlier receiver before it registers a new one.
     */
    private void BroadcastReceiverRegister() {
        try {
            BroadcastReceiverOnDestroy();
            //注册广播
            mReceiver = new IntenterBoradCastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mActivity.registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Can be called repeatedly: after the first unregistration the field is null, so later calls
     * do nothing.
     */
    private void BroadcastReceiverOnDestroy() {

        try {
            //注销广播
            if (mReceiver != null && mActivity != null) {
                mActivity.unregisterReceiver(mReceiver);
                mReceiver = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns "" when the key is missing or the read throws.
     */
    public String GetServiceFlag() {
        String ServiceFlag = "";
        try {
            ServiceFlag = PlatformConfig.getInstance().getData("DW_SERVICE_FLAG", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ServiceFlag;
    }

}
