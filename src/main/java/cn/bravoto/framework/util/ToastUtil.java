package cn.bravoto.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.bravoto.framework.utils.x;

/**
 * Short toasts for the player. Callable from any thread: off the main thread the toast is posted
 * to the main looper. Empty messages are not shown.
 */
public class ToastUtil {

    public static void showToast(Context context, final String msg) {
        if (StringUtil.isEmpty(msg)) {
            return;
        }
        // Chosen before posting, so the main-thread runnable uses the same context.
        final Context ctx = context != null ? context : x.app();
        // Toast needs a looper thread. The main looper is the one that is always available.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
