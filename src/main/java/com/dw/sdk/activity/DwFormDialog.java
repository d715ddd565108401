package com.dw.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bravoto.framework.util.CheckDoubleClick;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.ResourcesUtil;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.util.ToastUtil;

import com.dw.sdk.listener.DwCallBack;
import com.dw.sdk.model.DwUserModel;
import com.dw.sdk.result.DwBaseResult;

/**
 * The one form that the account screens share (layout dwnew_form): a title, up to three inputs, a
 * code button, a submit button, links, a text and a list. Every part starts hidden; each screen
 * shows what it uses in setUp and does its one action through DwUserModel. The form is set up
 * afresh each time it is shown, and by refresh() when a showing screen changes its mode.
 */
public abstract class DwFormDialog extends DwBaseDialogAct implements View.OnClickListener {

    /**
     * These are the input types for input(). PASSWORD adds the password variation to the text
     * class so the typed text is masked.
     */
    protected static final int TEXT = InputType.TYPE_CLASS_TEXT;
    protected static final int PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    protected static final int PHONE = InputType.TYPE_CLASS_PHONE;
    protected static final int NUMBER = InputType.TYPE_CLASS_NUMBER;

    private TextView mTitle, mMessage;
    private ImageView mClose;
    private Button mCode, mSubmit;
    private LinearLayout mList;
    private final EditText[] mInputs = new EditText[3];
    /** Links 1-4 in a row; link 5 is the 服务条款 line. */
    private final TextView[] mLinks = new TextView[5];

    private String mCodeType;//验证码类型 login|reset|bind
    private int mTermsFrom;//服务条款关闭后返回的界面（DwNewService.fromFlag）
    private String mFill;//下次设置界面时填入第一个输入框

    public DwFormDialog(Context context) {
        super(context);
    }

    /**
     * The screen's DwDialogManager flag; close and success dismiss it through DwDialogManager.
     */
    protected abstract int flag();

    /**
     * Shows the parts of the form that the screen uses (title, inputs, buttons, links).
     */
    protected abstract void setUp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at run time. If dwnew_form lacks a dw_form_*
        // id used below, find returns null and the listener calls throw.
        setContentView(ResourcesUtil.getLayoutId(mContext, "dwnew_form"));
        // Only close() (the icon, the back key) closes a screen, never a touch outside.
        setCancelable(false);

        mTitle = (TextView) find("dw_form_title");
        mMessage = (TextView) find("dw_form_message");
        mClose = (ImageView) find("dw_form_close");
        mCode = (Button) find("dw_form_code");
        mSubmit = (Button) find("dw_form_submit");
        mList = (LinearLayout) find("dw_form_list");
        for (int i = 0; i < mInputs.length; i++) {
            // Ids count from 1: mInputs[0] is dw_form_input1. This matches the 1-based index taken
            // by input(), get() and filled().
            mInputs[i] = (EditText) find("dw_form_input" + (i + 1));
        }
        for (int i = 0; i < mLinks.length; i++) {
            mLinks[i] = (TextView) find("dw_form_link" + (i + 1));
            // Every link, including link 5 (terms), goes to this form's onClick.
            mLinks[i].setOnClickListener(this);
        }
        mClose.setOnClickListener(this);
        mCode.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    private View find(String name) {
        return findViewById(ResourcesUtil.getViewID(mContext, name));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // apply() runs on every show, so each show starts from a hidden, emptied form.
        apply();
    }

    /**
     * Sets the form up again now when it is showing; otherwise the next show does it.
     */
    protected void refresh() {
        // When hidden, nothing is redrawn now; onStart applies the new state at the next show.
        if (isShowing()) {
            apply();
        }
    }

    /**
     * Puts text in the first input (the account or phone) now or at the next show.
     */
    protected void fill(String text) {
        // mFill is kept until the next apply(), which uses it once.
        mFill = text;
        refresh();
    }

    private void apply() {
        // Everything is hidden and every input cleared before setUp, so a part shown by an earlier
        // mode never carries over into the next.
        for (EditText input : mInputs) {
            input.setText("");
            input.setVisibility(View.GONE);
        }
        for (TextView link : mLinks) {
            link.setVisibility(View.GONE);
        }
        mCode.setVisibility(View.GONE);
        mSubmit.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);
        mList.removeAllViews();
        mList.setVisibility(View.GONE);
        mClose.setVisibility(View.VISIBLE);
        // This is cleared so a stale code type cannot remain when the new setUp does not call
        // code().
        mCodeType = null;
        setUp();
        // The fill goes in after setUp because the inputs were just cleared. It is then dropped,
        // so later shows start empty.
        if (mFill != null) {
            mInputs[0].setText(mFill);
            mFill = null;
        }
    }

    protected void title(String text) {
        mTitle.setText(text);
    }

    /**
     * Shows input i (1-3); its hint is also the toast when it is left empty.
     */
    protected void input(int i, String hint, int inputType) {
        // i is 1-based; 0 or 4 throws ArrayIndexOutOfBoundsException.
        EditText input = mInputs[i - 1];
        input.setHint(hint);
        input.setInputType(inputType);
        input.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the 获取验证码 button, which sends a code of this type to the phone in input 1.
     */
    protected void code(String type) {
        mCodeType = type;
        mCode.setVisibility(View.VISIBLE);
    }

    protected void submit(String text) {
        mSubmit.setText(text);
        mSubmit.setVisibility(View.VISIBLE);
    }

    /**
     * Shows links 1.. with these texts; a tap goes to onLink(text).
     */
    protected void links(String... texts) {
        // Links 1-4 take texts. A fifth text would set the terms link, whose tap opens terms
        // instead of onLink, and a sixth throws.
        for (int i = 0; i < texts.length; i++) {
            mLinks[i].setText(texts[i]);
            mLinks[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the 服务条款 link: it opens DwNewService, which comes back to the screen that fromFlag names.
     */
    protected void terms(int fromFlag) {
        mTermsFrom = fromFlag;
        // Link 5 keeps its text from the layout; only its visibility is set here.
        mLinks[4].setVisibility(View.VISIBLE);
    }

    protected void message(CharSequence text) {
        mMessage.setText(text);
        mMessage.setVisibility(View.VISIBLE);
    }

    protected void closable(boolean closable) {
        mClose.setVisibility(closable ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds a tappable row to the list (the saved users).
     */
    protected void row(String text, View.OnClickListener listener) {
        TextView row = new TextView(mContext);
        // This converts 12dp to pixels: at density 2.0, pad is 24.
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(16);
        row.setTextColor(Color.parseColor("#333333"));
        row.setText(text);
        row.setOnClickListener(listener);
        mList.addView(row);
        mList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        //防抖动，过快点击
        if (CheckDoubleClick.isFastDoubleClick())
            return;
        if (v == mClose) {
            close();
        } else if (v == mCode) {
            sendCode(mCodeType);
        } else if (v == mSubmit) {
            onSubmit();
        } else if (v == mLinks[4]) {
            // The terms link is tested before the final else, which takes any other view as link
            // 1-4. fromFlag is set before go() so DwNewService gets it.
            DwNewService.fromFlag = mTermsFrom;
            go(DwDialogManager.MenuNewService);
        } else {
            // Screens match links by their shown text, so renaming a link label means changing its
            // onLink check too.
            onLink(((TextView) v).getText().toString());
        }
    }

    /**
     * 返回键与关闭按钮相同
     */
    @Override
    public void onBackPressed() {
        close();
    }

    protected void close() {
        DwDialogManager.dismiss(flag());
    }

    /**
     * The screen's action; plain text screens just close.
     */
    protected void onSubmit() {
        close();
    }

    protected void onLink(String link) {
        DWLogUtil.e(getClass().getSimpleName() + " has no link " + link);
    }

    /**
     * A DwUserModel call succeeded; the screen closes.
     */
    protected void onDone(DwBaseResult result) {
        DwDialogManager.dismiss(flag());
    }

    protected void onCodeSent(String phone) {
        ToastUtil.showToast(mContext, "验证码已发送");
    }

    /**
     * The answer of a DwUserModel call: a failure is toasted and the screen stays; success goes to
     * onDone.
     */
    protected DwCallBack<DwBaseResult> done() {
        return new DwCallBack<DwBaseResult>() {
            @Override
            public void onCallback(DwBaseResult result) {
                if (!failed(result)) {
                    onDone(result);
                }
            }
        };
    }

    private boolean failed(DwBaseResult result) {
        DWLogUtil.d(getClass().getSimpleName() + " answer " + result.getCode() + " " + result.getMsg());
        // Only code 0 counts as success; any other code toasts the message from the result.
        if (result.getCode() == 0) {
            return false;
        }
        ToastUtil.showToast(mContext, result.getMsg());
        return true;
    }

    /**
     * True when the inputs (1-3) all have text; otherwise the first empty one's hint is toasted.
     */
    protected boolean filled(int... inputs) {
        for (int i : inputs) {
            if (StringUtil.isEmpty(get(i))) {
                // The first empty input's hint is toasted (e.g. 请输入手机号), and the rest are not
                // checked.
                ToastUtil.showToast(mContext, mInputs[i - 1].getHint().toString());
                return false;
            }
        }
        return true;
    }

    protected boolean same(int a, int b) {
        // Both values are trimmed by get(). In register() both inputs are already known to be
        // non-empty.
        if (get(a).equals(get(b))) {
            return true;
        }
        ToastUtil.showToast(mContext, "两次输入的密码不一致");
        return false;
    }

    protected String get(int i) {
        // Surrounding whitespace is dropped, so an input of only spaces counts as empty in
        // filled().
        return mInputs[i - 1].getText().toString().trim();
    }

    protected Activity activity() {
        // mContext must be an Activity here, or this cast throws ClassCastException.
        return (Activity) mContext;
    }

    /**
     * Shows another screen, then closes this one.
     */
    protected void go(int target) {
        DwDialogManager.show(mContext, target);
        DwDialogManager.dismiss(flag());
    }

    /**
     * Opens DwNewLogin in account (or phone) mode and closes this screen.
     */
    protected void toNewLogin(boolean mobile) {
        // The mode is set after go(), so refresh() redraws DwNewLogin if it is already showing.
        // Otherwise its next show uses the new mode.
        go(DwDialogManager.MenuNewLogin);
        if (mobile) {
            DwNewLogin.getInstance(mContext).showMobileLogin();
        } else {
            DwNewLogin.getInstance(mContext).showLogin();
        }
    }

    protected void sendCode(String type) {
        // With input 1 empty, its hint is toasted and no code is sent.
        if (!filled(1))
            return;
        // The phone is read once, so onCodeSent gets the number the code went to even if input 1
        // changes meanwhile.
        final String phone = get(1);
        DwUserModel.SdkSendCode(activity(), phone, type, new DwCallBack<DwBaseResult>() {
            @Override
            public void onCallback(DwBaseResult result) {
                if (!failed(result)) {
                    onCodeSent(phone);
                }
            }
        });
    }

    /**
     * 账号（或手机号）+ 密码登录：输入框 1、2
     */
    protected void loginAccount() {
        if (filled(1, 2))
            DwUserModel.SdkAccountLogin(activity(), get(1), get(2), done());
    }

    /**
     * 账号注册：账号、密码、确认密码
     */
    protected void register() {
        // The two passwords must match; only input 2 is sent.
        if (filled(1, 2, 3) && same(2, 3))
            DwUserModel.SdkRegister(activity(), get(1), get(2), done());
    }

    /**
     * 手机号 + 验证码登录（新号码即注册）
     */
    protected void loginCode() {
        if (filled(1, 2))
            DwUserModel.SdkCodeLogin(activity(), get(1), get(2), done());
    }

    /**
     * 游客登录：the screen closes first; a failure reaches the game through the login callback.
     */
    protected void guest() {
        DwDialogManager.dismiss(flag());
        DwUserModel.SdkGuestlogin(activity());
    }
}
