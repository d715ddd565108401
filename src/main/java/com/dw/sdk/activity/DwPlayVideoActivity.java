/*
 * Shows a full-screen dialog that plays a splash video from the app's assets and reports through
 * OnDialogPlayVideoListener when it closes. Once the dialog is showing, initView reads preference
 * flags and a platform config value. From these it closes at once, plays the video, or starts an
 * intent whose action is the app package name. playVideo opens "<vedio_id>.mp4" from the asset
 * root, and its prepared, error and completion listeners start and close playback. Closing goes
 * through onNoPlay, which calls the listener, dismisses the dialog and releases the player. The
 * "is_play_vedio" preference becomes "1" after completion or a double tap, and later plays are
 * then skipped.
 */
package com.dw.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bravoto.framework.recharge.DWBaseActivity;
import cn.bravoto.framework.util.AppInfo;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.PlatformConfig;
import cn.bravoto.framework.util.ResourcesUtil;
import cn.bravoto.framework.util.SharePreferencesHelper;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.utils.x;
import cn.bravoto.publicclass.dw.event.DwUpdataEventCls;

import java.io.IOException;

/**
 * @describe：短视频页面
 */
public class DwPlayVideoActivity extends DWBaseActivity {

    /**
     * Counts taps on the video surface; the second tap skips. DwonDestroy resets it to 0.
     */
    private int tapCount = 0;//点击两次才能退出

    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;

    private Context mContext;
    /**
     * Must be non-null, because onNoPlay calls it without a check.
     */
    private OnDialogPlayVideoListener playVideoListener;

    //视频包名判断
    private static  final String DW_WELCOME_UID = "DW_WELCOME_UID";

    public DwPlayVideoActivity(Context context,OnDialogPlayVideoListener listener) {
        super(context);
        mContext = context;
        playVideoListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DWLogUtil.d("onCreate in");
        // The window is stretched to MATCH_PARENT in both directions so the video surface can fill
        // the screen.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dw_play_video_page"));
        // Started once the dialog is showing, so that an onNoPlay straight away can dismiss it.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                initView();
                setListener();
            }
        });
    }



    /**
     * 初始化
     */
    protected void initView() {
        DWLogUtil.d("initView in");
        surfaceView = findViewById(ResourcesUtil.getViewID(mContext,"dw_play_video_view"));
        surfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap only shows the "tap again" toast; the second stops the player and
                // closes.
                tapCount++;
                if (tapCount == 2) {

                    if(mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    // Marking the video as played makes playVideo close straight away if this
                    // screen is shown again.
                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "is_play_vedio", "1");//防止后面切换页面回来，在播放放视频
                    onNoPlay();

                } else {
                    Toast.makeText(mContext, "再次点击跳过", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Defaults to "" when the preference was never written.
        String is_change_vedio = SharePreferencesHelper.getInstance().
                getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "is_change_vedio", "");

        // Closes without playing when the preference is empty and DW_VIDIO_FIRST_PLAY is "false",
        // which is also its default. For example, with no preference and no config entry, the
        // dialog closes at once.
        if( StringUtil.isEmpty(is_change_vedio) && "false".equals(PlatformConfig.getInstance().getData("DW_VIDIO_FIRST_PLAY", "false")) ){
            onNoPlay();
            return;
        }

        // Example: "" with DW_VIDIO_FIRST_PLAY "true" plays; "1" takes the intent branch instead.
        boolean is_play = !"1".equals(is_change_vedio);//不等于1表示需要立即播放
        DWLogUtil.d("is_change_vedio boolean = "+is_play);
        if(is_play) {
            playVideo();
            DWLogUtil.d("dwVideoView.playVideo");
            // Sent after playVideo returns, whichever way it ended.
            DwUpdataEventCls.trackEvent("video_splash_start",null);
        }else{
            // Implicit intent whose action is the app package name. FLAG_ACTIVITY_NEW_TASK lets it
            // start from a context that is not an Activity. This branch neither calls onNoPlay nor
            // dismisses the dialog.
            Intent dwVideoIntent = new Intent();
            dwVideoIntent.setAction(AppInfo.getAppPackage());
            dwVideoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(dwVideoIntent);

            DWLogUtil.d("is_change_vedio is shut down");
        }

        DWLogUtil.d("initView out");
    }

    /**
     * 销毁
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }



    /**
     * 播放失败，记录启动目标并上报
     */
    private void onPlayError() {

        // Reads the DW_WELCOME_UID meta-data; a missing key or bundle ends in the catch and falls
        // back to the package name.
        String action = "";
        try {
            action = x.app().getPackageManager().getApplicationInfo(AppInfo.getAppPackage(),
                    PackageManager.GET_META_DATA).metaData.getString(DW_WELCOME_UID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: with no DW_WELCOME_UID entry, the action becomes the app package name.
        if(StringUtil.isEmpty(action)){
            action = AppInfo.getAppPackage();
        }
        DWLogUtil.d("action = " + action);

        // Reports the failure as the video_splash_error event.
        DwUpdataEventCls.trackEvent("video_splash_error",null);

    }

    /**
     * 关闭视频框并回调
     */
    private void onNoPlay() {
        DWLogUtil.d("onNoPlay关闭视频框--------------------");
        //接口回调
        playVideoListener.onSuccess();

        // Both dismiss and cancel are called, so any cancel listener set by the caller also runs.
        dismiss();
        cancel();
        //清除上次缓存的信息
        DwonDestroy();

        DWLogUtil.d("onNoPlay关闭视频框--------------------2");
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        String is_play_vedio = SharePreferencesHelper.getInstance().
                getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "is_play_vedio", "0");//查询是否是否播放完成
        DWLogUtil.d("is_play_vedio:" + is_play_vedio);
        // "1" means an earlier run finished or skipped the video, so it closes at once. The
        // default "0" lets it play.
        if (is_play_vedio.equals("1")) {//播放完成了，就别播放
            onNoPlay();
            return;
        }
        AssetManager am = mContext.getAssets();
        // The surface callback is registered before prepare; the display is only attached once
        // surfaceCreated fires.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SHCallBack());

        mediaPlayer = new MediaPlayer();
        // With no stored vedio_id, the asset name is "1.mp4".
        String vedio_id = SharePreferencesHelper.getInstance().
                getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "vedio_id", "1");
        DWLogUtil.d("vedio_id:" + vedio_id);

        try {
            AssetFileDescriptor afd = null;
            // The existence check lets a missing asset close the dialog instead of throwing from
            // openFd.
            if (isFileExists(vedio_id + ".mp4")) {
                afd = am.openFd(vedio_id + ".mp4");
            }else{
                onNoPlay();
                return;
            }

            // Offset and length are passed because an asset descriptor points into the packaged
            // file. Closing afd right after setDataSource does not affect the player.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            //准备完成
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    DWLogUtil.d("onPrepared-----------------");
                    //准备播放
                    mediaPlayer.start();
                }
            });

            //出错处理
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    onNoPlay();
                    DWLogUtil.d("onError-----------------");
                    // Returning true keeps MediaPlayer from also calling the completion listener,
                    // so onNoPlay runs once.
                    return true;
                }
            });

            //播放完成后的监听回调
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //已经播完了，立即不在播放

                    SharePreferencesHelper.getInstance().
                            setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "is_play_vedio", "1");
                    onNoPlay();
                }
            });
            // prepare is synchronous, so it runs after the listeners are set and the prepared
            // listener starts playback.
            mediaPlayer.prepare();

        } catch (Exception e) {
            // Any failure while setting the data source or preparing closes the dialog through
            // onNoPlay.
            e.printStackTrace();
            onNoPlay();
        }

    }

    /**
     * Assets中文件是否存在
     *
     * @param fileName
     * @return
     */
    private boolean isFileExists(String fileName) {
        AssetManager aManager = mContext.getAssets();
        String[] names;
        try {
            // Only the asset root is listed, so a video in an asset subfolder is reported as
            // missing. The name is trimmed before comparing, and an IOException counts as not
            // found.
            names = aManager.list("");
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(fileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 销毁
     */
    protected void DwonDestroy() {

        // The player is released (which also stops it, in any state) before the reference is
        // dropped.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reset so that a later showing needs two new taps to skip.
        tapCount = 0;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    public void setListener() {

    }

    /**
     * Ties the player's display to the SurfaceView once its surface exists.
     */
    private class SHCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // mediaPlayer is set before the callback is added in playVideo, but becomes null after
            // DwonDestroy, so a surface created after closing has no player to show.
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
            DWLogUtil.d("surfaceCreated");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            DWLogUtil.d(   "surfaceDestroyed");
        }

    }

    /**
     * 视频播放接口回调
     */
    public interface OnDialogPlayVideoListener {
        /**
         * Called by onNoPlay whether the video finished, failed, was skipped, or never started.
         */
        void onSuccess();
    }

}
