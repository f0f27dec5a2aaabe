package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The app's alert: a title, a description, then either two buttons, one button, an input field
 * with two buttons, or a list of choices. The styles fill in the texts and the callback; a button
 * closes the alert and then calls the callback.
 */
public class XAlert {

    static final int COLOR_MAIN = 0xFF3D7EFF;
    static final int COLOR_RED = 0xFFF24B4B;
    static final int COLOR_TEXT = 0xCC000000;
    static final int COLOR_SUB_TEXT = 0x99000000;
    static final int COLOR_LINE = 0x1A000000;

    private final Context context;
    private final Dialog dialog;

    private String title;
    private String description;
    private String leftText;
    private String rightText;
    private int leftColor = COLOR_TEXT;
    private int rightColor = COLOR_MAIN;
    private boolean singleButton;
    private XAlertCallback callback;
    private XAlertCallback2 callback2;

    private boolean input;
    private String inputHint;
    private String inputContent;
    private boolean inputSingleLine;
    private int inputMaxLength;
    private EditText editText;

    private ArrayList<CharSequence> items;
    private InternalListCallback listCallback;

    private int customWidthDp;
    private boolean built;

    public XAlert(Context context) {
        this.context = context;
        this.dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static XAlert create(Context context) {
        return new XAlert(context);
    }

    public XAlert setTitle(String title) {
        this.title = title;
        return this;
    }

    public XAlert setDescription(String description) {
        this.description = description;
        return this;
    }

    public XAlert setDialogCallback(XAlertCallback callback) {
        this.callback = callback;
        return this;
    }

    public XAlert setLeftButtonText(String text) {
        this.leftText = text;
        return this;
    }

    public XAlert setRightButtonText(String text) {
        this.rightText = text;
        return this;
    }

    public XAlert setLeftButtonColor(int color) {
        this.leftColor = color;
        return this;
    }

    public XAlert setRightButtonColor(int color) {
        this.rightColor = color;
        return this;
    }

    /**
     * Width of the alert in dp.
     */
    public XAlert setCustomWidth(int widthDp) {
        this.customWidthDp = widthDp;
        return this;
    }

    public XAlert setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public XAlert setTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public XAlert setDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    /**
     * Cancel on the left, the main action on the right.
     */
    public XAlert setPositiveStyle(String title, String message, XAlertCallback callback) {
        return setPositiveStyle(title, message, "取消", "确定", callback);
    }

    public XAlert setPositiveStyle(String title, String message, String leftText, String rightText, XAlertCallback callback) {
        return style(title, message, leftText, rightText, COLOR_TEXT, COLOR_MAIN, callback);
    }

    /**
     * The destructive action on the left, in red; the other one on the right.
     */
    public XAlert setDeleteConfirmStyle(String title, String message, XAlertCallback callback) {
        return setDeleteConfirmStyle(title, message, "删除", "取消", callback);
    }

    public XAlert setDeleteConfirmStyle(String title, String message, String leftText, String rightText, XAlertCallback callback) {
        return style(title, message, leftText, rightText, COLOR_RED, COLOR_TEXT, callback);
    }

    /**
     * Cancel on the left, delete on the right in red.
     */
    public XAlert setRightDeleteConfirmStyle(String title, String message, XAlertCallback callback) {
        return style(title, message, "取消", "删除", COLOR_TEXT, COLOR_RED, callback);
    }

    /**
     * A notice with one button, which answers as the right button.
     */
    public XAlert setHinteStyle(String title, String message, XAlertCallback callback) {
        return setHinteStyle(title, message, "知道了", callback);
    }

    public XAlert setHinteStyle(String title, String message, String buttonText, XAlertCallback callback) {
        style(title, message, null, buttonText, COLOR_TEXT, COLOR_MAIN, callback);
        singleButton = true;
        return this;
    }

    /**
     * An input field under the title and description, holding content (hint when empty) and at
     * most maxLength characters (no limit when maxLength is not positive). Both buttons hand on
     * the entered text.
     */
    public XAlert setInputStyle(String title, String description, String hint, String content, boolean singleLine,
                                int maxLength, String leftText, String rightText, XAlertCallback callback) {
        style(title, description, leftText, rightText, COLOR_TEXT, COLOR_MAIN, callback);
        setInput(hint, content, singleLine, maxLength);
        return this;
    }

    public XAlert setInputStyle(String title, String description, String hint, String content, boolean singleLine,
                                int maxLength, String leftText, String rightText, XAlertCallback2 callback) {
        style(title, description, leftText, rightText, COLOR_TEXT, COLOR_MAIN, null);
        this.callback2 = callback;
        setInput(hint, content, singleLine, maxLength);
        return this;
    }

    /**
     * A list of choices; choosing one closes the alert and hands on its position.
     */
    public XAlert setItems(ArrayList<CharSequence> items, InternalListCallback callback) {
        this.items = items;
        this.listCallback = callback;
        return this;
    }

    public XAlert show() {
        if (!built) {
            built = true;
            dialog.setContentView(buildView());
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            if (customWidthDp > 0 && dialog.getWindow() != null) {
                dialog.getWindow().setLayout(dp(customWidthDp), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private XAlert style(String title, String message, String leftText, String rightText, int leftColor, int rightColor,
                         XAlertCallback callback) {
        this.title = title;
        this.description = message;
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftColor = leftColor;
        this.rightColor = rightColor;
        this.callback = callback;
        return this;
    }

    private void setInput(String hint, String content, boolean singleLine, int maxLength) {
        this.input = true;
        this.inputHint = hint;
        this.inputContent = content;
        this.inputSingleLine = singleLine;
        this.inputMaxLength = maxLength;
    }

    private View buildView() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        root.setBackground(background);
        root.setMinimumWidth(dp(280));

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(20), dp(20), dp(20), dp(16));
        root.addView(body);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(title, 17, COLOR_TEXT);
            titleView.setGravity(Gravity.CENTER);
            titleView.getPaint().setFakeBoldText(true);
            body.addView(titleView);
        }
        if (!TextUtils.isEmpty(description)) {
            TextView descriptionView = text(description, 14, COLOR_SUB_TEXT);
            descriptionView.setGravity(Gravity.CENTER);
            descriptionView.setPadding(0, dp(8), 0, 0);
            body.addView(descriptionView);
        }
        if (input) {
            editText = new EditText(context);
            editText.setHint(inputHint);
            editText.setSingleLine(inputSingleLine);
            if (inputMaxLength > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputMaxLength)});
            }
            if (inputContent != null) {
                editText.setText(inputMaxLength > 0 && inputContent.length() > inputMaxLength
                        ? inputContent.substring(0, inputMaxLength) : inputContent);
                editText.setSelection(editText.getText().length());
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(12);
            body.addView(editText, params);
        }
        if (items != null) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < items.size(); i++) {
                final int which = i;
                TextView item = text(String.valueOf(items.get(i)), 16, COLOR_TEXT);
                item.setGravity(Gravity.CENTER);
                item.setPadding(0, dp(12), 0, dp(12));
                item.setOnClickListener(v -> {
                    dismiss();
                    if (listCallback != null) {
                        listCallback.onItemSelected(which);
                    }
                });
                list.addView(item);
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            root.addView(scroll);
            return root;
        }

        root.addView(line(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        if (!singleButton) {
            TextView left = button(leftText == null ? "取消" : leftText, leftColor);
            left.setOnClickListener(v -> {
                dismiss();
                if (callback2 != null) {
                    callback2.onLeftButtonClick(inputText());
                } else if (callback != null) {
                    callback.onLeftButtonClick();
                }
            });
            buttons.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            buttons.addView(line(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        TextView right = button(rightText == null ? "确定" : rightText, rightColor);
        right.setOnClickListener(v -> {
            dismiss();
            String[] params = input ? inputText() : new String[0];
            if (callback2 != null) {
                callback2.onRightButtonClick(params);
            } else if (callback != null) {
                callback.onRightButtonClick(params);
            }
        });
        buttons.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return root;
    }

    private String[] inputText() {
        return new String[]{editText == null ? "" : editText.getText().toString()};
    }

    private TextView text(String text, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        return view;
    }

    private TextView button(String text, int color) {
        TextView view = text(text, 16, color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private View line(int width, int height) {
        View line = new View(context);
        line.setBackgroundColor(COLOR_LINE);
        line.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return line;
    }

    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
