package com.dw.sdk.aidl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.ResourcesUtil;

import com.dw.sdk.DWPlatform;

import org.json.JSONObject;

/**
 * The floating "客服" button over the game activity. The init data's "floating_window" object
 * (DWSDKConfig.Floating_window: show, x, y in pixels) says whether it shows and where; tapping it
 * opens the customer service screen.
 */
public class FloatBallPlugin {

    private static FloatBallPlugin sInstance;
    private static byte[] lock = new byte[0];

    /** Side of the round button in dp. */
    private static final int BALL_SIZE_DP = 48;

    private TextView mFloatView;

    private FloatBallPlugin() {
    }

    public static FloatBallPlugin getInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new FloatBallPlugin();
                }
            }
        }
        return sInstance;
    }

    /**
     * Adds the button to the activity's content view, once; nothing when the init data is missing
     * or says show 0.
     */
    public void showFloat(final Activity activity) {
        JSONObject window = DWSDKConfig.Floating_window;
        // A missing "show" key counts as 0, so the button shows only when "show" is present and
        // nonzero.
        if (activity == null || window == null || window.optInt("show", 0) == 0) {
            DWLogUtil.d("FloatBallPlugin showFloat: 悬浮窗未开启");
            return;
        }
        // A second call while the button is attached adds nothing, so repeated calls do not stack
        // buttons.
        if (isShowing()) {
            return;
        }
        // Converts dp to pixels. For example, 48 dp at density 3.0 gives a 144 px square.
        int size = (int) (BALL_SIZE_DP * activity.getResources().getDisplayMetrics().density);
        TextView ball = new TextView(activity);
        ball.setText("客服");
        ball.setTextColor(Color.WHITE);
        ball.setTextSize(12);
        ball.setGravity(Gravity.CENTER);
        ball.setBackgroundResource(ResourcesUtil.getDrawableId(activity, "dw_float_ball"));
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click captures this activity, so the service screen opens on the activity
                // the button was added to.
                DWPlatform.getInstance().openCustomerserviceCenter(activity);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.TOP | Gravity.START;
        // x and y are taken as pixel margins from the content view's top-left corner, not dp.
        // Missing keys put the button at 0,0.
        params.leftMargin = window.optInt("x", 0);
        params.topMargin = window.optInt("y", 0);
        // The activity content view with id android.R.id.content is a FrameLayout, and the cast
        // relies on that.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        content.addView(ball, params);
        mFloatView = ball;
        DWLogUtil.d("FloatBallPlugin showFloat");
    }

    /**
     * Removes the button when it is showing.
     */
    public void closeFloat() {
        if (mFloatView != null && mFloatView.getParent() != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
            DWLogUtil.d("FloatBallPlugin closeFloat");
        }
        // The reference is cleared even when the button was not attached, so the next showFloat
        // builds a fresh button.
        mFloatView = null;
    }

    public boolean isShowing() {
        // A button that has been detached from its parent counts as not showing, even while
        // mFloatView is still set.
        return mFloatView != null && mFloatView.getParent() != null;
    }
}
