/*
 * Splash screen that gates startup on a stored consent flag, then hands control to a welcome
 * screen chosen through an implicit intent. onCreate either proceeds straight to initView or first
 * shows a consent dialog whose accept path stores the flag and calls initView. Every branch of
 * initView starts another activity and finishes this one. playVideo, when used, plays a numbered
 * MP4 from the assets into the SurfaceView, with SHCallBack attaching the display. Its error and
 * completion listeners, plus the onDestroy release, share the single mediaPlayer field.
 */
package com.dw.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.bravoto.framework.privacy.DWSdkPrivacyActivity;
import cn.bravoto.framework.privacy.DWSdkUserAgreementActivity;
import cn.bravoto.framework.privacy.PrivateDialog;
import cn.bravoto.framework.util.AppInfo;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.PlatformConfig;
import cn.bravoto.framework.util.ResourcesUtil;
import cn.bravoto.framework.util.SharePreferencesHelper;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.utils.x;

import java.io.IOException;

/**
 * 视频启动页，再跳转到欢迎页
 */
public class DwVideoSplashActivity extends DwBaseActivity {
    /**
     * Meta-data key read from the app's own manifest to pick the intent action of the welcome
     * screen.
     */
    private static final String DW_WELCOME_UID = "DW_WELCOME_UID";
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;

    /**
     * Only ever reset to zero in onDestroy.
     */
    private int tapCount = 0;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        DWLogUtil.d("DwVideoSplashActivity-onCreate in");
        setContentView(ResourcesUtil.getLayoutId(mContext, "dwnew_vidio_page"));
        // Any stored value other than the exact string "YES", including the "NO" default on first
        // launch, sends the user to the consent dialog.
        String Agreement = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "Agreement", "NO");
        DWLogUtil.d("dw_permission-Agreement:" + Agreement);
        if (Agreement.equals("YES")) {
            initView();
            setListener();
        } else {
            PrivateDialog.getInstance().message("").sure("同意并继续").cancle("拒绝").setOnTipItemClickListener(new PrivateDialog.OnTipItemClickListener() {
                @Override
                public void cancleClick() {
                    // Refusing ends the whole process, not just this screen, so the app cannot
                    // continue without consent.
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
                    System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
                }

                @Override
                public void sureClick() {
                    // Storing "YES" before initView means later launches skip the dialog and go
                    // straight to initView.
                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "Agreement", "YES");
                    initView();
                    setListener();
                }

                @Override
                public void userClick() {
                    DWLogUtil.d("跳转至用户服务协议");
                    startActivity(new Intent(DwVideoSplashActivity.this, DWSdkUserAgreementActivity.class));
                }

                @Override
                public void termsClick() {
                    DWLogUtil.d("跳转至隐私政策");
                    startActivity(new Intent(DwVideoSplashActivity.this, DWSdkPrivacyActivity.class));
                }
            }).create(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setListener() {
    }

    protected void initView() {
        DWLogUtil.d("initView in");
        surfaceView = findViewById(ResourcesUtil.getViewID(mContext, "dw_vidoo_view"));
        // An empty string here means the value was never stored, which is what the next check
        // tests for.
        String is_change_vedio = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "is_change_vedio", "");
        if (StringUtil.isEmpty(is_change_vedio)) {
            // With the stored value absent and this config entry "false" (its default), the screen
            // leaves at once through onNoPlay.
            if ("false".equals(PlatformConfig.getInstance().getData("DW_VIDIO_FIRST_PLAY", "false"))) {
                onNoPlay();
                return;
            }
        }
        // flag is true for every value but "1". For example, an empty stored value with the config
        // set to "true" falls through here, gives flag true and also ends in onNoPlay.
        boolean flag = !"1".equals(is_change_vedio);
        DWLogUtil.d("is_change_vedio boolean = " + flag);
        if (flag) {
            onNoPlay();
            DWLogUtil.d("dwVideoView.playVideo");
        } else {
            // Only the stored value "1" reaches this branch, which launches the activity whose
            // action is the app's package name in a new task instead of using the manifest lookup.
            Intent intent = new Intent();
            intent.setAction(AppInfo.getAppPackage());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            DWLogUtil.d("is_change_vedio is shut down");
        }
        DWLogUtil.d("initView out");
    }

    /**
     * Same routing as onNoPlay, called when playback fails in playVideo or its error listener.
     */
    private void onPlayError() {
        String welcomeUid = "";
        try {
            // If the app has no meta-data, metaData is null and the chained call throws. The catch
            // below then leaves welcomeUid as "".
            welcomeUid = x.app().getPackageManager().getApplicationInfo(AppInfo.getAppPackage(), PackageManager.GET_META_DATA).metaData.getString(DW_WELCOME_UID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        DWLogUtil.d("action = " + (StringUtil.isEmpty(welcomeUid) ? AppInfo.getAppPackage() : welcomeUid));
        intent.setAction(StringUtil.isEmpty(welcomeUid) ? AppInfo.getAppPackage() : welcomeUid);
        startActivity(intent);
        finish();
    }

    private void onNoPlay() {
        // Resolves the welcome screen's action: the DW_WELCOME_UID meta-data value if non-empty,
        // otherwise the app package name. It then starts it and finishes this screen.
        String welcomeUid = "";
        try {
            welcomeUid = x.app().getPackageManager().getApplicationInfo(AppInfo.getAppPackage(), PackageManager.GET_META_DATA).metaData.getString(DW_WELCOME_UID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        DWLogUtil.d("action = " + (StringUtil.isEmpty(welcomeUid) ? AppInfo.getAppPackage() : welcomeUid));
        intent.setAction(StringUtil.isEmpty(welcomeUid) ? AppInfo.getAppPackage() : welcomeUid);
        startActivity(intent);
        finish();
    }

    public void playVideo() {
        // "1" is written by the completion listener below, so a video that once played to the end
        // is skipped from then on.
        String is_play_vedio = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "is_play_vedio", "0");
        DWLogUtil.d("is_play_vedio:" + is_play_vedio);
        if (is_play_vedio.equals("1")) {
            onNoPlay();
            return;
        }
        AssetManager am = getAssets();
        AssetFileDescriptor afd = null;
        surfaceHolder = surfaceView.getHolder();
        // The callback only sets the display when the surface is created. mediaPlayer is assigned
        // just below, before that callback can run on this thread.
        surfaceHolder.addCallback(new SHCallBack());

        mediaPlayer = new MediaPlayer();

        // With no stored id the default "1" selects the asset "1.mp4".
        String vedio_id = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "vedio_id", "1");
        DWLogUtil.d("vedio_id:" + vedio_id);

        try {
            // A missing asset is not treated as an error. It routes through onNoPlay rather than
            // onPlayError.
            if (isFileExists(vedio_id + ".mp4")) {
                afd = am.openFd(vedio_id + ".mp4");
            } else {
                onNoPlay();
                return;
            }

            // The offset and length are needed because the asset descriptor points into a region
            // of the APK file, not at a standalone file. The descriptor is closed right after the
            // player takes its data.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare() is synchronous, so the player is prepared before the listeners below are
            // attached.
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {//开始
                @Override
                public void onPrepared(MediaPlayer mp) {
                    DWLogUtil.d("onPrepared-----------------");
                    mediaPlayer.start();
                }
            });
            //失败
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    onPlayError();
                    DWLogUtil.d("onError-----------------");
                    // Returning true keeps MediaPlayer from also calling the completion listener,
                    // so the video is not marked as played.
                    return true;
                }
            });

            //结束
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Setting "1" makes playVideo skip the video on later launches, so it plays at
                    // most once to completion.
                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "is_play_vedio", "1");
                    finish();
                }
            });
        } catch (Exception e) {
            // Any failure while opening, setting the source or preparing falls back to the welcome
            // screen via onPlayError.
            e.printStackTrace();
            onPlayError();
        }
    }

    private class SHCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Binds video output to the new surface; without it playback would have no visible
            // picture.
            mediaPlayer.setDisplay(holder);
            DWLogUtil.d("surfaceCreated");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            DWLogUtil.d("surfaceDestroyed");
        }
    }

    // 判断一个文件是否存在
    private boolean isFileExists(String name) {
        AssetManager am = getAssets();
        try {
            // Lists only the top level of the assets folder, so names with a sub-path never match.
            String list[] = am.list("");
            for (int i = 0; i < list.length; i++) {
                // The comparison is exact and case-sensitive after trimming the input. For
                // example, " 1.mp4 " matches an asset named "1.mp4", but "1.MP4" does not.
                if (list[i].equals(name.trim())) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable asset listing is reported as "not found", which playVideo turns into
            // onNoPlay.
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released (which also stops it, in any state) and dropped here, so the
        // callbacks above never see it after this screen is destroyed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        tapCount = 0;
    }
}
