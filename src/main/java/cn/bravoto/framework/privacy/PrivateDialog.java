/*
 * Keeps one dialog's settings in a singleton and builds the dialog on demand. The fluent setters
 * write fields that persist across create calls; create copies them, builds an anonymous
 * DWBaseActivity whose onCreate inflates dw_private_dialog and calls bindViews, then shows it.
 * bindViews sets the texts and buttons, and linkText with addLinks turns the two titles into
 * clickable spans. All four choices go to the listener; only the agree button also dismisses.
 */
package cn.bravoto.framework.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.bravoto.framework.recharge.DWBaseActivity;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.ResourcesUtil;
import cn.bravoto.framework.util.StringUtil;

/**
 * The consent dialog shown before first use: a text with the two links 《用户协议》 and 《隐私政策》
 * and the two buttons. It cannot be cancelled by back or by a touch outside; the listener decides
 * what each choice does. Set it up with the fluent calls, then create(Activity) shows it.
 */
public class PrivateDialog {

    /**
     * Matched literally, full-width brackets included; a custom message must use these exact
     * strings for its titles to become links.
     */
    private static final String USER_LINK = "《用户协议》";
    private static final String PRIVACY_LINK = "《隐私政策》";
    private static final String DEFAULT_MESSAGE = "欢迎使用本游戏！我们非常重视您的个人信息和隐私保护。"
            + "在您使用我们的服务前，请仔细阅读《用户协议》和《隐私政策》的全部内容。"
            + "为向您提供登录、支付和客服等服务，我们会按照协议收集和使用必要的设备信息（如设备标识、网络状态）。"
            + "如您同意，请点击同意按钮开始使用。";

    private static byte[] lock = new byte[0];
    private static PrivateDialog sInstance;

    /**
     * An empty value means create shows DEFAULT_MESSAGE.
     */
    private String mMessage = "";
    private String mSure = "同意";
    private String mCancle = "拒绝";
    private OnTipItemClickListener mListener;
    /**
     * The last dialog built, kept so that a new create can dismiss it.
     */
    private DWBaseActivity mDialog;

    public static PrivateDialog getInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new PrivateDialog();
                }
            }
        }
        return sInstance;
    }

    /**
     * An empty message shows the default consent text.
     */
    public PrivateDialog message(String message) {
        // Values stay on the singleton, so a later create without this call reuses the last
        // message.
        mMessage = message;
        return this;
    }

    public PrivateDialog sure(String sure) {
        mSure = sure;
        return this;
    }

    public PrivateDialog cancle(String cancle) {
        mCancle = cancle;
        return this;
    }

    public PrivateDialog setOnTipItemClickListener(OnTipItemClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Builds and shows the dialog over the activity; a dialog still showing from an earlier call
     * is dismissed first.
     */
    public void create(Activity activity) {
        // Nothing is shown and no listener call happens when the activity is null or finishing.
        if (activity == null || activity.isFinishing()) {
            DWLogUtil.d("PrivateDialog create: no activity to show on");
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Copied into finals for the anonymous subclass, so this dialog keeps these values even if
        // the setters change the singleton later.
        final OnTipItemClickListener listener = mListener;
        final String text = StringUtil.isEmpty(mMessage) ? DEFAULT_MESSAGE : mMessage;
        final String sure = mSure;
        final String cancle = mCancle;
        mDialog = new DWBaseActivity(activity) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The layout must hold the four ids that bindViews looks up; findViewById returns
                // null for a missing one, and its setText then throws.
                setContentView(ResourcesUtil.getLayoutId(mContext, "dw_private_dialog"));
                bindViews(this, text, sure, cancle, listener);
            }
        };
        // Back and outside touches do nothing, so only the buttons can answer.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void bindViews(final DWBaseActivity dialog, String text, String sure, String cancle,
                           final OnTipItemClickListener listener) {
        TextView title = (TextView) dialog.findViewById(ResourcesUtil.getViewID(dialog.getContext(), "dw_private_title"));
        TextView message = (TextView) dialog.findViewById(ResourcesUtil.getViewID(dialog.getContext(), "dw_private_message"));
        TextView sureView = (TextView) dialog.findViewById(ResourcesUtil.getViewID(dialog.getContext(), "dw_private_sure"));
        TextView cancleView = (TextView) dialog.findViewById(ResourcesUtil.getViewID(dialog.getContext(), "dw_private_cancle"));

        title.setText("用户协议和隐私政策");
        message.setText(linkText(text, listener));
        // Needed for the ClickableSpans to receive taps; the transparent highlight below hides the
        // pressed-link background.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setHighlightColor(Color.TRANSPARENT);

        sureView.setText(sure);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DWLogUtil.d("PrivateDialog sure");
                if (listener != null) {
                    listener.sureClick();
                }
                // The listener runs before the dialog closes.
                dialog.dismiss();
            }
        });
        cancleView.setText(cancle);
        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DWLogUtil.d("PrivateDialog cancle");
                // The dialog stays showing after the refuse click.
                if (listener != null) {
                    listener.cancleClick();
                }
            }
        });
    }

    /**
     * Makes every 《用户协议》 and 《隐私政策》 in the text a link; a text without both gets a closing
     * sentence that names them.
     */
    private SpannableString linkText(String text, final OnTipItemClickListener listener) {
        // Example: "欢迎《用户协议》" lacks the privacy title, so the sentence is appended and the user
        // title then appears twice; both copies become links.
        if (!text.contains(USER_LINK) || !text.contains(PRIVACY_LINK)) {
            text = text + "\n详情请阅读《用户协议》和《隐私政策》。";
        }
        SpannableString span = new SpannableString(text);
        addLinks(span, text, USER_LINK, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.userClick();
                }
            }
        });
        addLinks(span, text, PRIVACY_LINK, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.termsClick();
                }
            }
        });
        return span;
    }

    private void addLinks(SpannableString span, String text, String link, final Runnable action) {
        int start = text.indexOf(link);
        while (start >= 0) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    action.run();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#FFA02A"));
                    // Links keep the orange colour set above but lose the default underline.
                    ds.setUnderlineText(false);
                }
            }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching from the end of the last match finds every copy without overlap; indexOf
            // returns -1 after the last one and ends the loop.
            start = text.indexOf(link, start + link.length());
        }
    }

    /**
     * What the player chose: the two buttons and the two links.
     */
    public interface OnTipItemClickListener {
        void cancleClick();

        void sureClick();

        /**
         * userClick comes from the 《用户协议》 link and termsClick from the 《隐私政策》 link.
         */
        void userClick();

        void termsClick();
    }
}
