// Stand-in for material-dialogs 0.9's MaterialDialog and its Builder (the served 0.9.6.0 is built on
// android.support). Working: the called Builder members build a framework AlertDialog with a title,
// content or custom view and positive/negative buttons whose callbacks and colours are applied;
// autoDismiss decides whether a button press closes the dialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class MaterialDialog extends AlertDialog {

    private final Builder builder;

    protected MaterialDialog(Builder builder) {
        super(builder.context, builder.theme == Theme.DARK
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        this.builder = builder;
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        if (builder.customView != null) {
            setView(builder.customView);
        }
        // Placeholders: the real handlers are set on the buttons in onStart, so that autoDismiss holds.
        DialogInterface.OnClickListener none = (d, w) -> { };
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, none);
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, none);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        bind(getButton(BUTTON_POSITIVE), DialogAction.POSITIVE, builder.onPositive, builder.positiveColor);
        bind(getButton(BUTTON_NEGATIVE), DialogAction.NEGATIVE, builder.onNegative, builder.negativeColor);
    }

    private void bind(Button button, DialogAction action, SingleButtonCallback callback, Integer color) {
        if (button == null) {
            return;
        }
        if (color != null) {
            button.setTextColor(color);
        }
        button.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClick(this, action);
            }
            if (builder.autoDismiss) {
                dismiss();
            }
        });
    }

    public View getCustomView() {
        return builder.customView;
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        protected final Context context;
        protected Theme theme = Theme.LIGHT;
        protected CharSequence title;
        protected CharSequence content;
        protected View customView;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected Integer positiveColor;
        protected Integer negativeColor;
        protected SingleButtonCallback onPositive;
        protected SingleButtonCallback onNegative;
        protected boolean autoDismiss = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            return positiveColor(context.getResources().getColor(colorRes));
        }

        public Builder negativeColorRes(int colorRes) {
            return negativeColor(context.getResources().getColor(colorRes));
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
