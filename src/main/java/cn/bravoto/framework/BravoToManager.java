package cn.bravoto.framework;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.bravoto.framework.callback.IShowLogoCallBack;
import cn.bravoto.framework.httputil.OkHttpUtils;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.StringUtil;

import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a logo image full-screen over the activity for a moment, then calls the callback. The
 * source is an asset name (e.g. "melsano_splash.png") or an http(s) address, which is loaded on a
 * background thread through OkHttpUtils' client. Any failure skips the image but still ends in
 * onFinished, always on the main thread; screentype is only handed back to the callback.
 */
public class BravoToManager {

    /**
     * Milliseconds the logo stays up before it is dismissed and the callback runs.
     */
    private static final long SHOW_TIME = 1500;

    public static void showLogo(final Activity activity, final int screentype, final String src,
                                final IShowLogoCallBack cb) {
        // Tied to the main looper whatever thread calls, so the callback and the views run there.
        final Handler main = new Handler(Looper.getMainLooper());
        // Even with nothing to show, the callback still runs. It is posted, never called inside
        // showLogo itself.
        if (activity == null || StringUtil.isEmpty(src)) {
            DWLogUtil.e("showLogo: no activity or no image");
            finish(main, src, screentype, cb);
            return;
        }
        if (src.startsWith("http://") || src.startsWith("https://")) {
            // Android does not allow network calls on the main thread, so the download runs on its
            // own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = loadUrl(src);
                    // Views must be built on the main thread.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            show(main, activity, bitmap, screentype, src, cb);
                        }
                    });
                }
            }).start();
        } else {
            // Assets are decoded on the calling thread. show is still posted, so the callback
            // comes later in both cases.
            final Bitmap bitmap = loadAsset(activity, src);
            main.post(new Runnable() {
                @Override
                public void run() {
                    show(main, activity, bitmap, screentype, src, cb);
                }
            });
        }
    }

    private static void show(Handler main, Activity activity, Bitmap bitmap, final int screentype,
                             final String src, final IShowLogoCallBack cb) {
        // The activity may have finished while the image loaded. The callback then runs without
        // any image.
        if (bitmap == null || activity.isFinishing() || activity.isDestroyed()) {
            DWLogUtil.e("showLogo: image not shown, " + src);
            finish(main, src, screentype, cb);
            return;
        }
        ImageView image = new ImageView(activity);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(bitmap);
        // The full-screen theme covers the activity. Because it cannot be cancelled, back does not
        // end the logo early.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(image);
        dialog.setCancelable(false);
        dialog.show();
        DWLogUtil.d("showLogo: " + src);
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // The activity may be gone already; the callback still runs.
                    e.printStackTrace();
                }
                // This already runs on the main thread, so the callback runs at once.
                finish(null, src, screentype, cb);
            }
        }, SHOW_TIME);
    }

    /**
     * Calls the callback on the main thread: now when main is null, else posted to it.
     */
    private static void finish(Handler main, final String src, final int screentype, final IShowLogoCallBack cb) {
        if (cb == null) {
            return;
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                cb.onFinished(src, screentype);
            }
        };
        if (main == null) {
            call.run();
        } else {
            main.post(call);
        }
    }

    private static Bitmap loadAsset(Activity activity, String name) {
        InputStream in = null;
        try {
            in = activity.getAssets().open(name);
            // decodeStream returns null for data that is not an image, and show then skips the
            // image.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            DWLogUtil.e("showLogo: asset " + name + " failed: " + e);
            return null;
        } finally {
            // Runs whether the open succeeded or threw.
            close(in);
        }
    }

    /**
     * Loads through the SDK's one OkHttp client (OkHttpUtils); null on any failure.
     */
    private static Bitmap loadUrl(String address) {
        Response response = null;
        try {
            response = OkHttpUtils.getClient().newCall(new Request.Builder().url(address).build()).execute();
            // An error status or an empty body gives null rather than an exception.
            if (!response.isSuccessful() || response.body() == null) {
                DWLogUtil.e("showLogo: " + address + " answered " + response.code());
                return null;
            }
            return BitmapFactory.decodeStream(response.body().byteStream());
        } catch (Exception e) {
            DWLogUtil.e("showLogo: " + address + " failed: " + e);
            return null;
        } finally {
            if (response != null) {
                // Closing releases the connection on every path, after decoding as well.
                response.close();
            }
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                // nothing left to do
            }
        }
    }
}
