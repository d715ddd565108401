package cn.bravoto.framework.recharge;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import cn.bravoto.framework.DWSDKConfig;

/**
 * The SDK's Dialog base. onCreate sets the window up once for every SDK dialog: no title, a
 * transparent background (the layout draws its own), a dimmed screen behind, and a width taken
 * from DWSDKConfig.sOrientation (landscape about 60% of the screen width, portrait about 90%).
 */
public class DWBaseActivity extends Dialog {

    /**
     * The constructor's context; its display metrics size the window.
     */
    protected Context mContext;

    public DWBaseActivity(Context context) {
        super(context);
        mContext = context;
    }

    public DWBaseActivity(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window == null) {
            // Without a window nothing below is set and the theme's defaults stay.
            return;
        }
        // Installs the window's decor now: done later by setContentView, a floating theme would
        // reset the size set below (and a subclass's own setLayout) to WRAP_CONTENT.
        window.getDecorView();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Example: a landscape width of 2400 px gives a 1440 px dialog, a portrait width of 1080
        // px gives 972 px; any value other than landscape counts as portrait.
        float ratio = DWSDKConfig.sOrientation == Configuration.ORIENTATION_LANDSCAPE ? 0.6f : 0.9f;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (dm.widthPixels * ratio);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
