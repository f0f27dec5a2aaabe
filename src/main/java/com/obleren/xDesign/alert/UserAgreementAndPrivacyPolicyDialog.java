package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks on first start to accept the user agreement and the privacy policy. Both names in the text
 * open their documents; "同意" and "不同意" close the dialog and report the answer. It cannot be
 * dismissed otherwise.
 */
public class UserAgreementAndPrivacyPolicyDialog extends Dialog {

    public interface UserAgreementAndPrivacyPolicyCallback {
        void agree();

        void disAgree();

        void userAgreement();

        void privacyPolicy();
    }

    private static final int COLOR_MAIN = 0xFF3D7EFF;

    private UserAgreementAndPrivacyPolicyCallback callback;

    public UserAgreementAndPrivacyPolicyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(20), dp(20), dp(12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        root.setBackground(background);

        TextView title = text("用户协议与隐私政策", 17, 0xE6000000);
        title.setGravity(Gravity.CENTER);
        title.getPaint().setFakeBoldText(true);
        root.addView(title);

        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        SpannableStringBuilder message = new SpannableStringBuilder("欢迎使用" + appName + "！请您仔细阅读");
        appendLink(message, "《用户协议》", () -> {
            if (callback != null) {
                callback.userAgreement();
            }
        });
        message.append("和");
        appendLink(message, "《隐私政策》", () -> {
            if (callback != null) {
                callback.privacyPolicy();
            }
        });
        message.append("，了解我们如何收集、使用和保护您的信息。点击“同意”即表示您已阅读并同意上述内容。");
        TextView messageView = text("", 14, 0x99000000);
        messageView.setText(message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setPadding(0, dp(12), 0, dp(16));
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        TextView disagree = text("不同意", 16, 0x99000000);
        disagree.setGravity(Gravity.CENTER);
        TextView agree = text("同意", 16, COLOR_MAIN);
        agree.setGravity(Gravity.CENTER);
        buttons.addView(disagree, new LinearLayout.LayoutParams(0, dp(44), 1));
        buttons.addView(agree, new LinearLayout.LayoutParams(0, dp(44), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        disagree.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.disAgree();
            }
        });
        agree.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.agree();
            }
        });
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setCallback(UserAgreementAndPrivacyPolicyCallback callback) {
        this.callback = callback;
    }

    private static void appendLink(SpannableStringBuilder builder, String text, final Runnable action) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(COLOR_MAIN);
                paint.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private TextView text(String text, int sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        return view;
    }

    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
