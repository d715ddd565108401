/*
 * Routes the SDK's login, registration, password, binding and agreement screens through one static
 * switch. show(flag) picks the screen singleton for a Menu* code, shows it, and records a show
 * event and a module start time. dismiss(flag) hides the same singleton and, for most timed
 * screens, records the matching end time. A few screens are kept in ObjManager so that CloseDialog
 * can hide them before another of them opens. All state is static and shared, so account,
 * dwLoginTypeFlag and twiceOperationFlag carry across calls; onDestory releases the singletons,
 * and show rebuilds the map afterwards.
 */
package com.dw.sdk.activity;

import android.content.Context;
import android.view.WindowManager;

import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.openapi.DWSDK;
import cn.bravoto.publicclass.calctime.TimeDifferenceCls;
import cn.bravoto.publicclass.dw.event.DwUpdataEventCls;

import com.dw.sdk.listener.OnBindSuccessListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * DO:登录统一管理接口
 */
public class DwDialogManager {

    //登录的的接口标识
    public static final int MenuLogin       = 1; //普通的登录界面，有创建角色完成后接口调用
    public static final int MenuRegistert   = 2; //普通的注册界面，有创建角色完成后接口调用
    public static final int MenuPersoncenter= 4; //个人中心接口调用，需要登录后调用。目前没有启用。
    public static final int MenuForgetpwd   = 5; //忘记密码接口调用,安全绑定手机调用。
    public static final int MenuSaftBind    = 6; //安全绑定手机接口，登录后调用。
    public static final int MenuLoginNoPwd  = 7; //自动登录失败，单独调用密码输入框
    public static final int MenuAuth        = 8; //实名认证界面
    public static final int MenuLoginTypeSelect= 9; //登录类型选择界面
    public static final int MenuFastLogin   =  10;  //快速注册用户登录
    public static final int MenuMobileLogin         = 11; //手机号码快速登录
    public static final int MenuMobileLoginWithCode = 12;//手机快速登录 - 手机验证码登录
    public static final int MenuMobileLoginWithPwd  = 13; //手机快速登录 - 密码登录
    public static final int MenuSetPwd      = 14; //首次登录设置密码
    public static final int MenuForgetPwdCustom  = 15; //忘记密码时的自定义布局
    public static final int MenuAccountSaftBind = 16; //账号保护
    public static final int MenuRegisterService = 17; //注册服务
    public static final int MenuSaftBindTips = 18; //游客绑定成功提示
    public static final int MenuSelfHelpConfirmPwd = 19; //游客自主绑定安卓手机设置密码
    public static final int MenuNewLogin = 20; //新布局，登录界面
    public static final int MenuNewRegister = 21; //新布局，注册界面
    public static final int MenuNewService = 22; //新布局的底部服务条款按钮

    /**
     * Account name handed from show(context, flag, name) to the MenuLoginNoPwd case, which passes
     * it to DwLoginActivity.show and then resets it to empty. Other flags leave it set until that
     * case runs.
     */
    public static String account="";
    /**
     * Screens keyed by their Menu flag (boxed Integer). Only the MenuLogin, MenuRegistert,
     * MenuForgetpwd and MenuLoginNoPwd cases of show fill it, and MenuLogin and MenuLoginNoPwd
     * both map to the DwLoginActivity singleton. Showing a flag again overwrites its entry, so
     * entries never pile up. onDestory sets the map to null and show recreates it.
     */
    public static SortedMap<Object,DwBaseDialogAct> ObjManager = new TreeMap<>();
    /**
     * Bind-success callback shared by the whole process; each setOnLikeViewClickListener call
     * replaces the previous one.
     */
    public static  OnBindSuccessListener mListener;

    public static void setOnLikeViewClickListener(final OnBindSuccessListener listener) {
        mListener = listener;
    }

    /**
     * Shows the screen for flag. The common steps run for any flag, even one with no case: the
     * shown flag is raised and the host activity's soft input mode is set. Only the four cases
     * stored in ObjManager close the other stored screens, and only when their own screen is not
     * already showing. In the cases wrapped in try, a failure to show is tracked as a *_fail
     * event, but the start time and the show event are still recorded after it. The other cases
     * let the exception propagate.
     */
    public static  void show(Context context, int flag){
        DWLogUtil.d("show-login");
        dwDialogIsShow = true;

        // Recreates the map if onDestory has released it, so show works again after a teardown.
        if(ObjManager==null)
        {
            ObjManager=new TreeMap<>();
        }
        //点击输入框时，布局不随软键盘调整
        DWSDK.getInstance().getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        switch (flag)
        {
            case MenuLogin:
                // When twiceOperationFlag is set, logs a switch from the previous login type
                // before dwLoginTypeFlag is overwritten. For example, coming from mobile login
                // sends ext1 "2" and ext2 "3", the same number as AccountLoginTypeFlag. The order
                // matters because ext1 must read the old value.
                if(twiceOperationFlag){
                    SortedMap<String,String> params = new TreeMap<>();
                    params.put("ext1",dwLoginTypeFlag+"");
                    params.put("ext2","3");
                    DwUpdataEventCls.trackEventForParam("twice_operation", params);
                }
                dwLoginTypeFlag = AccountLoginTypeFlag;
                try {
                    // The other stored screens are closed only when the login dialog is not
                    // already up. If it is up, it stays as it is, and only the map entry and the
                    // events are refreshed.
                    if(!DwLoginActivity.getInstance(context).isShowing()){
                        CloseDialog();
                        DwLoginActivity.getInstance(context).show();
                    }
                }catch (Exception e){
                    DwUpdataEventCls.trackEvent("account_login_show_fail", null);
                }
                TimeDifferenceCls.calcLoginModuleTime("accountLogin", TimeDifferenceCls.START);
                DwUpdataEventCls.trackEvent("account_login_show", null);
            // Stored after the try, so the entry is written even when show threw inside it.
            ObjManager.put(flag,DwLoginActivity.getInstance(context));
            break;
            case MenuRegistert:

                try {
                    if(!DwRegistertActivity.getInstance(context).isShowing()) {
                        CloseDialog();
                        DwRegistertActivity.getInstance(context).show();
                    }
                }catch (Exception e){
                    DwUpdataEventCls.trackEvent("register_show_fail", null);
                }
                TimeDifferenceCls.calcLoginModuleTime("register", TimeDifferenceCls.START);
                DwUpdataEventCls.trackEvent("register_show", null);

                ObjManager.put(flag,DwRegistertActivity.getInstance(context));
            break;
            case MenuForgetpwd:
            // Unlike the login and register cases, there is no try here. An exception from
            // getInstance or show leaves the method before the map, timing and event steps.
            if(!DwForgetpwd.getInstance(context).isShowing()) {
                CloseDialog();
                DwForgetpwd.getInstance(context).show();
            }
            ObjManager.put(flag,DwForgetpwd.getInstance(context));

            TimeDifferenceCls.calcLoginModuleTime("forgetPwd", TimeDifferenceCls.START);
            DwUpdataEventCls.trackEvent("forgetpwd_show", null);

                break;
            case MenuSaftBind:

            try {
                // Shown without CloseDialog, so any stored screen that is open stays open.
                DwSaftbind.getInstance(context).show();

            }catch (Exception e){
                DwUpdataEventCls.trackEvent("saft_bind_mobile_show_fail", null);
            }
                TimeDifferenceCls.calcLoginModuleTime("saftBindMobile", TimeDifferenceCls.START);
                DwUpdataEventCls.trackEvent("saft_bind_mobile_show", null);

                break;

            case MenuLoginNoPwd:
                if(!DwLoginActivity.getInstance(context).isShowing()) {
                    CloseDialog();
                    // Hands the account saved by show(context, flag, name) to the login dialog. It
                    // is cleared afterwards, so a later MenuLoginNoPwd without a name passes an
                    // empty string.
                    DwLoginActivity.getInstance(context).show(account);
                }
                ObjManager.put(flag,DwLoginActivity.getInstance(context));
                account = "";

                break;
            case MenuAuth:
                DwAuth.getInstance(context).show();
                // Tracked right after show with no timing start, and dismiss(MenuAuth) records no
                // end either.
                DwUpdataEventCls.trackEvent("loginopen_realname_success", null);
                break;
            case MenuLoginTypeSelect: //登录方式选择

                try {
                    DwLoginTypeSelect.getInstance(context).show();
                }catch (Exception e){
                    DwUpdataEventCls.trackEvent("login_type_select_show_fail", null);
                }
                TimeDifferenceCls.calcLoginModuleTime("loginTypeSelect", TimeDifferenceCls.START);
                DwUpdataEventCls.trackEvent("login_type_select_show", null);

                break;
            case MenuFastLogin:
                DwFastLogin.getInstance(context).show();

                TimeDifferenceCls.calcLoginModuleTime("fastLogin", TimeDifferenceCls.START);
                DwUpdataEventCls.trackEvent("fast_login_show", null);

                break;
            case MenuMobileLogin: //手机号码快速登录
                // Same twice-operation record as the account case, with ext2 "2" for mobile. For
                // example, switching from account login sends ext1 "3" and ext2 "2", and
                // dwLoginTypeFlag then becomes 2.
                if(twiceOperationFlag){
                    SortedMap<String,String> params = new TreeMap<>();
                    params.put("ext1",dwLoginTypeFlag+"");
                    params.put("ext2","2");
                    DwUpdataEventCls.trackEventForParam("twice_operation", params);
                }
                dwLoginTypeFlag = MobileLoginTypeFlag;

                try {
                    DwMobileLogin.getInstance(context).show();

                }catch (Exception e){
                    DwUpdataEventCls.trackEvent("mobile_login_show_fail", null);
                }
                TimeDifferenceCls.calcLoginModuleTime("mobileLogin", TimeDifferenceCls.START);
                DwUpdataEventCls.trackEvent("mobile_login_show", null);

                break;
            case MenuMobileLoginWithCode: //手机验证码登录
                // The two mobile sub-screens, set-password, account-protection, register-service
                // and new-service cases record no timing or event here.
                DwMobileLoginWithCode.getInstance(context).show();
                break;
            case MenuMobileLoginWithPwd: // 手机密码登录
                DwMobileLoginWithPwd.getInstance(context).show();
                break;
            case MenuSetPwd:
                DwSetPwd.getInstance(context).show();
                break;
            case MenuForgetPwdCustom:

                try {
                    DwCustomerActivity.getInstance(context).show();
                }catch (Exception e){
                    DwUpdataEventCls.trackEvent("forgetpwd_custom_show_fail", null);
                }
                TimeDifferenceCls.calcLoginModuleTime("forgetPwdCustom", TimeDifferenceCls.START);
                DwUpdataEventCls.trackEvent("forgetpwd_custom_show", null);

                break;
            case MenuAccountSaftBind:
                DwAccountSaftbind.getInstance(context).show();
                break;
            case MenuRegisterService:
                DwRegisterService.getInstance(context).show();
                break;
            case MenuSaftBindTips:
                // The twice-operation event with ext1 "guest" and ext2 "1" is sent only if showing
                // succeeded, because it sits inside the try.
                try {
                    DwSaftbindTips.getInstance(context).show();
                    SortedMap<String,String> params = new TreeMap<>();
                    params.put("ext1","guest");
                    params.put("ext2","1");
                    DwUpdataEventCls.trackEventForParam("twice_operation", params);
                }catch (Exception e){
                    DwUpdataEventCls.trackEvent("saft_bind_tips_show_fail", null);
                }
                TimeDifferenceCls.calcLoginModuleTime("saftBindTips", TimeDifferenceCls.START);
                DwUpdataEventCls.trackEvent("saft_bind_tips_show", null);
                break;
            case MenuSelfHelpConfirmPwd:
                DwSelfHelpConfirmPwd.getInstance(context).show();

                TimeDifferenceCls.calcLoginModuleTime("selfhelpconfirmpwd", TimeDifferenceCls.START);
                DwUpdataEventCls.trackEvent("selfhelpconfirmpwd_show", null);
                break;
            case MenuNewLogin:
                DwNewLogin.getInstance(context).show();
                TimeDifferenceCls.calcLoginModuleTime("newLogin", TimeDifferenceCls.START);
                DwUpdataEventCls.trackEvent("new_login_show", null);
                break;
            case MenuNewRegister:
                DwNewRegister.getInstance(context).show();
                TimeDifferenceCls.calcLoginModuleTime("newRegister", TimeDifferenceCls.START);
                DwUpdataEventCls.trackEvent("new_register_show", null);
                break;
            case MenuNewService:
                DwNewService.getInstance(context).show();
                break;
        }
    }

    /**
     * Stores name in account before delegating; only the MenuLoginNoPwd case reads and clears it.
     */
    public static void show(Context context, int flag,String name){

        account = name;
        show(context,flag);
    }


    /**
     * Dismisses each screen registered in ObjManager, whether or not it is showing, and does
     * nothing after onDestory has set the map to null. Entries stay in the map, so the next show
     * reuses the same singletons.
     */
    public static void CloseDialog() {
        if(ObjManager==null){
            return ;
        }
        for(Map.Entry<Object,DwBaseDialogAct> entry: ObjManager.entrySet()){
            entry.getValue().dismiss();
        }
    }
    /**
     * Description:防止程序出现异常，导致ObjManager对象没有完全释放。
     */
    public static void onDestory() {
        if(ObjManager == null) {
            return;
        }

        // Values are cleared before the map itself is dropped, and then each screen class's
        // DestoryInstance is called.
        for(Map.Entry<Object,DwBaseDialogAct> entry: ObjManager.entrySet()){
            entry.setValue(null);
        }
        ObjManager = null;
        DwLoginActivity.DestoryInstance();
        DwRegistertActivity.DestoryInstance();
        DwForgetpwd.DestoryInstance();
        DwSaftbind.DestoryInstance();
        DwAuth.DestoryInstance();
        DwLoginTypeSelect.DestoryInstance();
        DwFastLogin.DestoryInstance();
        DwMobileLogin.DestoryInstance();
        DwMobileLoginWithCode.DestoryInstance();
        DwMobileLoginWithPwd.DestoryInstance();
        DwSetPwd.DestoryInstance();
        DwForgetPwdCustom.DestoryInstance();
        DwCustomerActivity.DismissInstance();
        DwAccountSaftbind.DestoryInstance();
        DwRegisterService.DestoryInstance();
        DwSaftbindTips.DestoryInstance();
        DwSelfHelpConfirmPwd.DestoryInstance();
        DwNewLogin.DestoryInstance();
        DwNewRegister.DestoryInstance();
        DwNewService.DestoryInstance();
    }

   /**
    * TimeDifferenceCls.START at show time and END here are paired per module name for
    * calcLoginModuleTime. Cases without an END call leave any started timing open.
    */
   public static void dismiss(int flag){
        switch (flag){
            // MenuLoginNoPwd has no case here. Its screen is the DwLoginActivity singleton, so
            // dismiss(MenuLogin) hides it and records the accountLogin end.
            case MenuLogin:
                DwLoginActivity.DismissInstance();

                TimeDifferenceCls.calcLoginModuleTime("accountLogin", TimeDifferenceCls.END);
                break;
            case MenuRegistert:
                DwRegistertActivity.DismissInstance();

                TimeDifferenceCls.calcLoginModuleTime("register", TimeDifferenceCls.END);
                break;
            case MenuForgetpwd:
                DwForgetpwd.DismissInstance();

                TimeDifferenceCls.calcLoginModuleTime("forgetPwd", TimeDifferenceCls.END);
                break;
            case MenuSaftBind:
                DwSaftbind.DismissInstance();

                TimeDifferenceCls.calcLoginModuleTime("saftBindMobile", TimeDifferenceCls.END);
                break;
            case MenuAuth:
                DwAuth.DismissInstance();
                break;
            case MenuLoginTypeSelect:
                DwLoginTypeSelect.DismissInstance();

                TimeDifferenceCls.calcLoginModuleTime("loginTypeSelect", TimeDifferenceCls.END);
                break;
            case MenuFastLogin:
                DwFastLogin.DismissInstance();

                TimeDifferenceCls.calcLoginModuleTime("fastLogin", TimeDifferenceCls.END);
                break;
            case MenuMobileLogin: //手机号快速登录
                DwMobileLogin.DismissInstance();

                TimeDifferenceCls.calcLoginModuleTime("mobileLogin", TimeDifferenceCls.END);
                break;
            case MenuMobileLoginWithCode://手机验证码登录
                DwMobileLoginWithCode.DismissInstance();
                break;
            case MenuMobileLoginWithPwd://手机密码登录
                DwMobileLoginWithPwd.DismissInstance();
                break;
            case MenuSetPwd: //设置密码
                DwSetPwd.DismissInstance();
                break;
            case MenuForgetPwdCustom://忘记密码自定义布局
                DwCustomerActivity.DismissInstance();

                TimeDifferenceCls.calcLoginModuleTime("forgetPwdCustom", TimeDifferenceCls.END);
                break;
            case MenuAccountSaftBind:
                DwAccountSaftbind.DismissInstance();
                break;
            case MenuRegisterService:
                DwRegisterService.DismissInstance();
                break;
            case MenuSaftBindTips:
                DwSaftbindTips.DismissInstance();

                TimeDifferenceCls.calcLoginModuleTime("saftBindTips", TimeDifferenceCls.END);
                break;
            case MenuSelfHelpConfirmPwd:
                DwSelfHelpConfirmPwd.DismissInstance();

                TimeDifferenceCls.calcLoginModuleTime("selfhelpconfirmpwd", TimeDifferenceCls.END);
                break;
            case MenuNewLogin:
                DwNewLogin.DismissInstance();
                TimeDifferenceCls.calcLoginModuleTime("newLogin", TimeDifferenceCls.END);
                break;
            case MenuNewRegister:
                DwNewRegister.DismissInstance();
                TimeDifferenceCls.calcLoginModuleTime("newRegister", TimeDifferenceCls.END);
                break;
            case MenuNewService:
                DwNewService.DismissInstance();
                break;
        }
    }

    /**
     * Raised by show for any flag and read through dwDialogIsShow().
     */
    public static boolean dwDialogIsShow = false; //是否有登录对话框展示
    //设置界面是否展示
    public static boolean dwDialogIsShow() {

        return dwDialogIsShow;
    }

    /**
     * Login type last opened, using the *LoginTypeFlag values below; it stays 0 until set. In this
     * class only the MenuLogin (3) and MenuMobileLogin (2) cases assign it, and each first reads
     * the old value as ext1 of a twice-operation event.
     */
    public static int dwLoginTypeFlag = 0;

    public static final int GuestLoginTypeFlag = 1; //游客

    public static final int MobileLoginTypeFlag = 2;//手机

    public static final int AccountLoginTypeFlag = 3; //账号密码登录

    public static final int FastLoginTypeFlag = 4; //一键登录

    /**
     * When true, switching to account or mobile login is tracked as a twice_operation event; this
     * class only reads it.
     */
    public static boolean twiceOperationFlag = false; //二次操作

    public static boolean birdForPay = false;

    public static boolean authDialogCanClose = false; //实名认证框是否可以隐藏
}
