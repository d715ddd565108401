/*
 * Shows the user agreement and privacy policy in one modal dialog with two tabs, kept as a lazily
 * created static singleton. onCreate inflates the layout, looks up the views, wires the buttons,
 * requests the agreement text from the server and opens the user-agreement tab. The request's
 * callback later fills both text views. The two bottom buttons only report to the
 * OnDialogAgreementListener given at creation, which decides whether to dismiss, and Back is
 * ignored.
 */
package com.dw.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bravoto.framework.recharge.DWBaseActivity;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.ResourcesUtil;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.util.ToastUtil;
import cn.bravoto.framework.util.dwHttp;

import org.json.JSONObject;

/**
 * 协议展示Dialog.
 */
public class DwNewAgreement extends DWBaseActivity {
    /**
     * Shared instance; DestoryInstance clears it so the next getInstance builds a new one.
     */
    private static DwNewAgreement sDialog = null;

    private ImageView mCallbackAllow;
    private LinearLayout dw_newservice_agreement_ll;
    private Button dw_newservice_agreement_exit_bt;
    private Button dw_newservice_agreement_sure_bt;

    private OnDialogAgreementListener agreementListener;

    /**
     * The listener is kept for the life of this instance. The themed constructor below leaves it
     * null, so the two bottom buttons then do nothing.
     */
    public DwNewAgreement(Context context, OnDialogAgreementListener listener) {
        super(context);
        agreementListener = listener;
    }

    public DwNewAgreement(Context context,int themeResId) {
        super(context,themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView finds the views, and initView must run before
        // setListener and the request callback use them.
        setContentView(ResourcesUtil.getLayoutId(mContext, "dwnew_newservice"));
        initView();
        setListener();
        getSdkAgreement();
        showUserAgreement();
    }

    /**
     * Asynchronous: the text views are filled when the callback runs, after showUserAgreement has
     * already chosen the tab. Both texts are set only when agreement is non-empty, so an empty
     * agreement leaves the privacy text unset too. Both are rendered as HTML.
     */
    private void getSdkAgreement() {
        dwHttp.SdkGetSdkAgreement(new dwHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                String agreement = result.optString("agreement", "");
                String privacyAgreement = result.optString("privacyAgreement", "");
                if (!StringUtil.isEmpty(agreement)) {
                    user_agreement_tv.setText(Html.fromHtml(agreement));
                    privacy_policy_tv.setText(Html.fromHtml(privacyAgreement));
                }
                DWLogUtil.d("privacyAgreement onSuccess = " + privacyAgreement);
            }

            @Override
            public void onFail(JSONObject result) {
                // Failures are only logged, leaving the text views with whatever the layout put in
                // them.
                if (result != null) {
                    DWLogUtil.d("SdkGetSdkAgreement onFail = " + result.toString());
                }
            }

            @Override
            public void onMessage(String msg) {
                ToastUtil.showToast(mContext, msg);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Double-checked creation. With a null ctx and no instance it returns null, and once an
     * instance exists, later ctx and listener arguments are ignored. A new listener therefore
     * needs DestoryInstance first.
     */
    public static DwNewAgreement getInstance(Context ctx, OnDialogAgreementListener listener) {
        if (sDialog == null && ctx != null){
            synchronized(DwBaseDialog.class) {
                if (sDialog == null){
                    sDialog = new DwNewAgreement(ctx, listener);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance for reuse.
     */
    public static void DismissInstance() {
        if (sDialog != null){
            sDialog.dismiss();
        }
    }

    public static void DestoryInstance() {
        if (sDialog != null){
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private LinearLayout layout_user_agreement_module;
    private LinearLayout layout_privacy_policy_module;

    private TextView user_agreement_tv;
    private TextView privacy_policy_tv;

    private TextView user_agreement_top_btn;
    private TextView privacy_policy_top_btn;

    private ImageView iv_logo;

    /**
     * Hides iv_callback and forces dw_newservice_agreement_ll visible; every view is looked up by
     * name through ResourcesUtil.
     */
    protected void initView() {
        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        mCallbackAllow.setVisibility(View.GONE);
        layout_user_agreement_module = findViewById(ResourcesUtil.getViewID(mContext, "layout_user_agreement_module"));
        layout_privacy_policy_module = findViewById(ResourcesUtil.getViewID(mContext, "layout_privacy_policy_module"));
        dw_newservice_agreement_ll = findViewById(ResourcesUtil.getViewID(mContext, "dw_newservice_agreement_ll"));

        dw_newservice_agreement_ll.setVisibility(View.VISIBLE);

        user_agreement_top_btn = findViewById(ResourcesUtil.getViewID(mContext, "user_agreement_top_btn"));
        privacy_policy_top_btn = findViewById(ResourcesUtil.getViewID(mContext, "privacy_policy_top_btn"));

        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));

        user_agreement_tv = findViewById(ResourcesUtil.getViewID(mContext, "user_agreement_tv"));
        privacy_policy_tv = findViewById(ResourcesUtil.getViewID(mContext, "privacy_policy_tv"));
        dw_newservice_agreement_exit_bt = findViewById(ResourcesUtil.getViewID(mContext, "dw_newservice_agreement_exit_bt"));
        dw_newservice_agreement_sure_bt = findViewById(ResourcesUtil.getViewID(mContext, "dw_newservice_agreement_sure_bt"));
    }

    /**
     * Shows the user-agreement panel and marks its tab as selected (white text on the filled
     * background) and the privacy tab as unselected (orange text on the stroke shape).
     * showPrivacypolicy is its mirror. Exceptions, such as one from a view missing in the layout,
     * are printed and swallowed, so the dialog stays up.
     */
    public void showUserAgreement(){
        try {
            layout_user_agreement_module.setVisibility(View.VISIBLE);
            layout_privacy_policy_module.setVisibility(View.GONE);

            user_agreement_top_btn.setTextColor(Color.parseColor("#ffffff"));
            user_agreement_top_btn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"dw_login_orange_btn_bg_full_shape"));

            privacy_policy_top_btn.setTextColor(Color.parseColor("#FFA02A"));
            privacy_policy_top_btn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"dw_login_or_stroke_btn_full_shape"));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showPrivacypolicy(){
        try {
            layout_user_agreement_module.setVisibility(View.GONE);
            layout_privacy_policy_module.setVisibility(View.VISIBLE);

            privacy_policy_top_btn.setTextColor(Color.parseColor("#ffffff"));
            privacy_policy_top_btn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"dw_login_orange_btn_bg_full_shape"));

            user_agreement_top_btn.setTextColor(Color.parseColor("#FFA02A"));
            user_agreement_top_btn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"dw_login_or_stroke_btn_full_shape"));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each bottom button passes this dialog to the listener and does not dismiss it itself, while
     * the top tabs only switch panels locally.
     */
    public void setListener()
    {
        dw_newservice_agreement_exit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DWLogUtil.d("yinsi------exit");
                if (agreementListener != null)
                    agreementListener.onPositiveButtonClick(DwNewAgreement.this);
            }
        });
        dw_newservice_agreement_sure_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DWLogUtil.d("yinsi------sure");
                if (agreementListener != null)
                    agreementListener.onNegativeButtonClick(DwNewAgreement.this);
            }
        });
        user_agreement_top_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserAgreement();
            }
        });
        privacy_policy_top_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacypolicy();
            }
        });
    }

    /**
     * Back returns false without calling super, so the base dialog never sees the key and Back
     * cannot close it. The user must use a button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both callbacks receive the dialog itself, so the caller can dismiss it or keep it open.
     */
    public interface OnDialogAgreementListener {
        void onPositiveButtonClick(Dialog dialog);
        void onNegativeButtonClick(Dialog dialog);
    }

    public static int fromFlag = -1;
}
