/*
 * Shows a dialog holding the SDK's user agreement and privacy policy in two panels, with two top
 * buttons that switch which panel is visible. onCreate inflates the layout, finds the views,
 * attaches listeners, starts an asynchronous request for the agreement text and shows the
 * user-agreement panel first. The text arrives later through the dwHttp callback and is rendered
 * as HTML. The public static fromFlag picks which login or registration dialog the close icon and
 * the back key return to. One static instance is shared through getInstance and cleared by
 * DestoryInstance.
 */
package com.dw.sdk.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bravoto.framework.util.CheckDoubleClick;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.ResourcesUtil;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.util.ToastUtil;
import cn.bravoto.framework.util.dwHttp;

import org.json.JSONObject;

public class DwNewService extends DwBaseDialogAct {

    private LinearLayout layout_user_agreement_module;//用户协议
    private LinearLayout layout_privacy_policy_module;//隐私协议
    /**
     * Found in initView and hidden there; no other code here shows it again.
     */
    private LinearLayout dw_newservice_agreement_ll;//协议栈

    private ImageView mCallbackAllow,iv_logo;//退出

    /**
     * Read by both the close icon and the back key: 1 and 3 return to the login dialog, 2 and 4 to
     * the register dialog, and 5 to the fast-login dialog. At -1, or any value outside 1 to 5,
     * neither one changes dialogs.
     */
    public static int fromFlag = -1;
    private TextView user_agreement_top_btn,privacy_policy_top_btn,user_agreement_tv,privacy_policy_tv;

    /**
     * Static, so it outlives a single show or dismiss and is reused until DestoryInstance sets it
     * to null.
     */
    private static DwNewService sDialog;//单例模式

    public DwNewService(Context context) {
        super(context);
    }

    public DwNewService(Context context, int themeResId) {
        super(context, themeResId);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime, so every view id that initView reads must
        // exist in this layout.
        setContentView(ResourcesUtil.getLayoutId(mContext,"dwnew_newservice"));

        // initView must run before setListener, because the listeners are attached to the fields
        // that initView fills.
        initView();

        setListener();

        // The request does not block, so the user-agreement panel is shown straight away and its
        // text is filled in when the response arrives.
        getSdkAgreement();

        showUserAgreement();

    }

    /**
     * Sdk查询文件协议
     */
    private void getSdkAgreement(){
        dwHttp.SdkGetSdkAgreement(new dwHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // optString returns the given "" when a key is absent, so a missing key and an
                // empty value are handled the same way.
                String user_agreement = response.optString("agreement", "");
                String privacy_agreement = response.optString("privacyAgreement", "");
                // Both text views are updated only when the user agreement is non-empty; otherwise
                // they keep the text from the layout.
                if (!StringUtil.isEmpty(user_agreement)) {
                    // Html.fromHtml turns the server's HTML markup into styled text for the
                    // TextView.
                    user_agreement_tv.setText(Html.fromHtml(user_agreement));
                    privacy_policy_tv.setText(Html.fromHtml(privacy_agreement));

                }
                DWLogUtil.d("privacyAgreement onSuccess = " +privacy_agreement);

            }

            @Override
            public void onFail(JSONObject jsonObject) {
                if(jsonObject !=null)
                    DWLogUtil.d("SdkGetSdkAgreement onFail = " +jsonObject.toString());
            }

            @Override
            public void onMessage(String msg) {

                // Server messages are shown to the user as a toast on this dialog's context.
                ToastUtil.showToast(mContext,msg);
            }

            @Override
            public void onComplete() {


            }
        });
    }

    /**
     * 单例模式
     * @param context
     * @return
     */
    public static DwNewService getInstance(Context context) {
        // The null check inside the lock stops two threads from both creating an instance. A null
        // context returns the current instance, which may itself be null. Once an instance exists,
        // later contexts are ignored.
        if(sDialog == null && context !=null){
            synchronized(DwBaseDialog.class){
                if(sDialog == null){
                    sDialog = new DwNewService(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Only hides the dialog, so the next getInstance returns the same instance with its views and
     * fromFlag state.
     */
    public static void DismissInstance() {
        if (sDialog != null)
            sDialog.dismiss();
    }

    /**
     * Dismisses and drops the instance, so the next getInstance builds a new dialog with the
     * context it is given.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 初始化
     */
    protected void initView() {
        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext,"iv_callback"));
        // The close icon is made visible here because it is the only way to leave this dialog; the
        // back key is also routed through fromFlag.
        mCallbackAllow.setVisibility(View.VISIBLE);

        layout_user_agreement_module = findViewById(ResourcesUtil.getViewID(mContext,"layout_user_agreement_module"));
        layout_privacy_policy_module = findViewById(ResourcesUtil.getViewID(mContext,"layout_privacy_policy_module"));
        dw_newservice_agreement_ll = findViewById(ResourcesUtil.getViewID(mContext,"dw_newservice_agreement_ll"));

        dw_newservice_agreement_ll.setVisibility(View.GONE);

        user_agreement_top_btn = findViewById(ResourcesUtil.getViewID(mContext,"user_agreement_top_btn"));
        privacy_policy_top_btn = findViewById(ResourcesUtil.getViewID(mContext,"privacy_policy_top_btn"));

        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext,"iv_callback"));

        user_agreement_tv = findViewById(ResourcesUtil.getViewID(mContext,"user_agreement_tv"));
        privacy_policy_tv = findViewById(ResourcesUtil.getViewID(mContext,"privacy_policy_tv"));

    }

    /**
     * 用户协议协议
     */
    public void showUserAgreement() {
        // The selected tab gets white text on the filled orange shape, and the other tab gets
        // orange text on the outlined shape. If this runs before initView, the null fields throw
        // and the catch only prints the stack trace.
        try {
            layout_user_agreement_module.setVisibility(View.VISIBLE);
            layout_privacy_policy_module.setVisibility(View.GONE);

            user_agreement_top_btn.setTextColor(Color.parseColor("#ffffff"));
            user_agreement_top_btn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dw_login_orange_btn_bg_full_shape"));

            privacy_policy_top_btn.setTextColor(Color.parseColor("#FFA02A"));
            privacy_policy_top_btn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dw_login_or_stroke_btn_full_shape"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐私协议
     */
    public void showPrivacypolicy() {
        // Mirror of showUserAgreement: the privacy panel and its tab take the selected style.
        try {
            layout_user_agreement_module.setVisibility(View.GONE);
            layout_privacy_policy_module.setVisibility(View.VISIBLE);

            privacy_policy_top_btn.setTextColor(Color.parseColor("#ffffff"));
            privacy_policy_top_btn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dw_login_orange_btn_bg_full_shape"));

            user_agreement_top_btn.setTextColor(Color.parseColor("#FFA02A"));
            user_agreement_top_btn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dw_login_or_stroke_btn_full_shape"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定监听
     */
    public void setListener() {

        /**
         * 退出
         */
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防抖动，过快点击
                if (CheckDoubleClick.isFastDoubleClick())
                    return;

                // Each case opens the target dialog first and then dismisses this one, so the
                // target is showing before this one goes away; this mirrors the back-key handling
                // in onKeyDown and both must be changed together.
                switch (fromFlag) {
                    // Mobile-login return: the login dialog is shown and switched to its mobile
                    // mode.
                    case 1://手机登录
                        DwDialogManager.show(mContext, DwDialogManager.MenuNewLogin);
                        DwDialogManager.dismiss(DwDialogManager.MenuNewService);
                        DwNewLogin.getInstance(mContext).showMobileLogin();
                        break;

                    // Mobile-register return: the register dialog is shown in its mobile mode.
                    case 2://手机注册
                        DwDialogManager.show(mContext, DwDialogManager.MenuNewRegister);
                        DwDialogManager.dismiss(DwDialogManager.MenuNewService);
                        DwNewRegister.getInstance(mContext).showMobileLogin();
                        break;

                    case 3://普通登录
                        DwDialogManager.show(mContext, DwDialogManager.MenuNewLogin);
                        DwDialogManager.dismiss(DwDialogManager.MenuNewService);
                        DwNewLogin.getInstance(mContext).showLogin();
                        break;

                    // Plain-register return: the register dialog is shown in its standard form.
                    case 4://普通注册
                        DwDialogManager.show(mContext, DwDialogManager.MenuNewRegister);
                        DwDialogManager.dismiss(DwDialogManager.MenuNewService);
                        DwNewRegister.getInstance(mContext).showRegister();
                        break;

                    // Fast-login return needs no extra mode call, unlike cases 1 to 4.
                    case 5://游客登录界面
                        DwDialogManager.show(mContext, DwDialogManager.MenuFastLogin);
                        DwDialogManager.dismiss(DwDialogManager.MenuNewService);
                        break;

                    default:
                        break;
                }

            }
        });

        /**
         * 切换协议页
         */
        user_agreement_top_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserAgreement();
            }
        });

        privacy_policy_top_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacypolicy();
            }
        });
    }

    /**
     * 禁止用户手动取消对话框
     */
    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event){
        // The back key is always consumed by returning true, so it never cancels the dialog. With
        // an unknown fromFlag, back does nothing at all.
        if(keyCode == KeyEvent.KEYCODE_BACK){

            switch (fromFlag) {
                case 1://手机登录
                    DwDialogManager.show(mContext, DwDialogManager.MenuNewLogin);
                    DwDialogManager.dismiss(DwDialogManager.MenuNewService);
                    DwNewLogin.getInstance(mContext).showMobileLogin();
                    break;

                case 2://手机注册
                    DwDialogManager.show(mContext, DwDialogManager.MenuNewRegister);
                    DwDialogManager.dismiss(DwDialogManager.MenuNewService);
                    DwNewRegister.getInstance(mContext).showMobileLogin();
                    break;

                case 3://普通登录
                    DwDialogManager.show(mContext, DwDialogManager.MenuNewLogin);
                    DwDialogManager.dismiss(DwDialogManager.MenuNewService);
                    DwNewLogin.getInstance(mContext).showLogin();
                    break;

                case 4://普通注册
                    DwDialogManager.show(mContext, DwDialogManager.MenuNewRegister);
                    DwDialogManager.dismiss(DwDialogManager.MenuNewService);
                    DwNewRegister.getInstance(mContext).showRegister();
                    break;

                case 5://游客登录界面
                    DwDialogManager.show(mContext, DwDialogManager.MenuFastLogin);
                    DwDialogManager.dismiss(DwDialogManager.MenuNewService);
                    break;

                default:
                    break;
            }


            return true;
        }

        // Keys other than back keep the base dialog's handling.
        return super.onKeyDown(keyCode, event);
    }



}
