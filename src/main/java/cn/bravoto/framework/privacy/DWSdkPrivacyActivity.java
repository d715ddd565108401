/*
 * Shows the privacy policy in a full-screen window without a title bar. onCreate configures the
 * window and inflates a layout found by name, then initViews loads the URL stored under
 * PlatformConfig key "DW_PRIVACYURL" into a WebView. Tapping the view named "goback" finishes the
 * activity.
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

public class DWSdkPrivacyActivity extends Activity implements View.OnClickListener {

    private TextView goback;
    WebView webview_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A ColorDrawable with no color is transparent, which replaces the theme's window
        // background.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setContentView(getLayoutId());
        initViews();
    }

    public int getLayoutId() {
        return ResourcesUtil.getLayoutId(this, "activity_privates_agreement");
    }

    /**
     * Ids are resolved by name through ResourcesUtil rather than R constants, so the inflated
     * layout must define views named "goback" and "webview_content".
     */
    public void initViews() {
        int back_id = ResourcesUtil.getViewID(this, "goback");
        int web_id = ResourcesUtil.getViewID(this, "webview_content");
        goback = this.findViewById(back_id);
        goback.setOnClickListener(this);
        webview_content = this.findViewById(web_id);
        // When the key is absent, the empty string is passed as the URL.
        webview_content.loadUrl(PlatformConfig.getInstance().getData("DW_PRIVACYURL",""));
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
        // The id is resolved by name again on each click and compared, since goback is the only
        // view given this listener.
        if (view.getId() == ResourcesUtil.getViewID(this, "goback")) {
            goBackSdkRegist();
        }
    }
}
