/*
 * Shows the user agreement in a full-screen window without a title bar. onCreate configures the
 * window and inflates a layout found by name, then initViews loads the URL under PlatformConfig
 * key "DW_USERAGREEMENTURL" into a WebView. Tapping the view named "goback" closes the activity.
 */
package cn.bravoto.framework.privacy;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.bravoto.framework.util.PlatformConfig;
import cn.bravoto.framework.util.ResourcesUtil;

public class DWSdkUserAgreementActivity extends Activity implements View.OnClickListener {

    private TextView goback;
    WebView webview_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView; Android does not accept window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A ColorDrawable built without a color is transparent, so the theme's window background
        // is not drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setContentView(getLayoutId());
        initViews();
    }

    public int getLayoutId() {
        return ResourcesUtil.getLayoutId(this, "activity_user_agreement");
    }

    /**
     * Looks up both ids by name at runtime, so the "activity_user_agreement" layout has to contain
     * views named "goback" and "webview_content".
     */
    public void initViews() {
        int back_id = ResourcesUtil.getViewID(this, "goback");
        int web_id = ResourcesUtil.getViewID(this, "webview_content");
        goback = this.findViewById(back_id);
        goback.setOnClickListener(this);
        webview_content = this.findViewById(web_id);
        // If the key is missing, the WebView is given an empty string as its URL.
        webview_content.loadUrl(PlatformConfig.getInstance().getData("DW_USERAGREEMENTURL",""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void goBackSdkRegist() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // The clicked view's id is compared against the "goback" id looked up again by name; no
        // other view has this listener.
        if (view.getId() == ResourcesUtil.getViewID(this, "goback")) {
            goBackSdkRegist();
        }
    }
}
