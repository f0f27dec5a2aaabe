package com.drarorel.dossier.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog with a title, a message and two buttons. A tap on a button reports it to the
 * listener and closes the dialog.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, String title, String message, String leftText, String rightText,
                        OnDialogClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp(context, 8));
        root.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(title)) {
            root.addView(text(context, title, 17, Color.parseColor("#333333")));
        }
        if (!TextUtils.isEmpty(message)) {
            root.addView(text(context, message, 15, Color.parseColor("#666666")));
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView left = text(context, leftText, 15, Color.parseColor("#666666"));
        left.setPadding(padding, padding / 2, padding, padding / 2);
        left.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLeftClick(this);
            }
            dismiss();
        });
        TextView right = text(context, rightText, 15, Color.parseColor("#1E88E5"));
        right.setPadding(padding, padding / 2, padding, padding / 2);
        right.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRightClick(this);
            }
            dismiss();
        });
        buttons.addView(left);
        buttons.addView(right);
        root.addView(buttons);
        setContentView(root);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private static TextView text(Context context, String text, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setPadding(0, 0, 0, dp(context, 12));
        return view;
    }

    public interface OnDialogClickListener {
        void onLeftClick(Dialog dialog);

        void onRightClick(Dialog dialog);
    }
}
