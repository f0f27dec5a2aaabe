package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Offers a new version: title, version and what is new, then "立即升级" (and "下次再说" and a close
 * mark unless the update is forced). While the download runs it shows its progress; when it is
 * complete the button installs, after an error it tries again.
 */
public class UpgradeDialog extends Dialog {

    public interface UpgradeDialogCallback {
        void upgrade();

        void nextTime();

        void close();

        void complete();
    }

    private static final int STATE_OFFER = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_COMPLETE = 2;

    private final UpgradeDialogCallback callback;
    private final boolean force;
    private final TextView button;
    private final TextView nextTime;
    private final TextView closeView;
    private final ProgressBar progressBar;
    private final TextView progressText;
    private int state = STATE_OFFER;

    public UpgradeDialog(Context context, String title, String version, String message, boolean force,
                         UpgradeDialogCallback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.callback = callback;
        this.force = force;
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(12), dp(20), dp(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        root.setBackground(background);

        closeView = text("×", 20, 0x66000000);
        closeView.setGravity(Gravity.END);
        root.addView(closeView);
        TextView titleView = text(TextUtils.isEmpty(title) ? "发现新版本" : title, 18, 0xE6000000);
        titleView.getPaint().setFakeBoldText(true);
        root.addView(titleView);
        if (!TextUtils.isEmpty(version)) {
            root.addView(text("V" + version, 14, 0x99000000));
        }
        TextView messageView = text(message, 14, 0xCC000000);
        messageView.setGravity(Gravity.START);
        messageView.setPadding(0, dp(12), 0, dp(16));
        root.addView(messageView);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(progressBar);
        progressText = text("", 13, 0x99000000);
        root.addView(progressText);

        button = text("立即升级", 16, Color.WHITE);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(0xFF3D7EFF);
        buttonBackground.setCornerRadius(dp(22));
        button.setBackground(buttonBackground);
        root.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44)));
        nextTime = text("下次再说", 14, 0x99000000);
        nextTime.setPadding(0, dp(12), 0, 0);
        root.addView(nextTime);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        button.setOnClickListener(v -> {
            if (state == STATE_COMPLETE) {
                this.callback.complete();
            } else if (state == STATE_OFFER) {
                setProgress(0);
                this.callback.upgrade();
            }
        });
        nextTime.setOnClickListener(v -> {
            dismiss();
            this.callback.nextTime();
        });
        closeView.setOnClickListener(v -> {
            dismiss();
            this.callback.close();
        });
        updateViews();
    }

    /**
     * Shows the dialog in the state of a download that may already run: progress of count bytes
     * done, or no download when progress is negative.
     */
    public void showByProcess(int progress, int count) {
        if (progress >= 0 && count > 0) {
            setProgress(progress, count);
        }
        show();
    }

    public void setProgress(int progress, int count) {
        setProgress(count > 0 ? (int) (progress * 100L / count) : 0);
    }

    /**
     * Download progress in percent; 100 completes it.
     */
    public void setProgress(int percent) {
        state = percent >= 100 ? STATE_COMPLETE : STATE_DOWNLOADING;
        progressBar.setProgress(Math.min(100, Math.max(0, percent)));
        progressText.setText(Math.min(100, Math.max(0, percent)) + "%");
        updateViews();
    }

    /**
     * The download failed: the button offers it again.
     */
    public void setError() {
        state = STATE_OFFER;
        updateViews();
        button.setText("重新下载");
    }

    public void onDestroy() {
        if (isShowing()) {
            dismiss();
        }
    }

    private void updateViews() {
        boolean downloading = state == STATE_DOWNLOADING;
        progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
        progressText.setVisibility(downloading ? View.VISIBLE : View.GONE);
        button.setVisibility(downloading ? View.GONE : View.VISIBLE);
        button.setText(state == STATE_COMPLETE ? "立即安装" : "立即升级");
        nextTime.setVisibility(force || state != STATE_OFFER ? View.GONE : View.VISIBLE);
        closeView.setVisibility(force ? View.INVISIBLE : View.VISIBLE);
    }

    private TextView text(String text, int sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
