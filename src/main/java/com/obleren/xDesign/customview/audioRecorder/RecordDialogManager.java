package com.obleren.xDesign.customview.audioRecorder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The panel shown while a voice message is recorded: the loudness as a row of bars and a hint
 * that changes when the finger slides off to cancel or the recording was too short.
 */
public class RecordDialogManager {

    private static final int LEVELS = 7;

    private final Context context;
    private Dialog dialog;
    private TextView hint;
    private final View[] bars = new View[LEVELS];

    public RecordDialogManager(Context context) {
        this.context = context;
    }

    public void showRecordingDialog() {
        dismissDialog();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int padding = (int) (20 * density);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xB3000000);
        background.setCornerRadius(10 * density);
        root.setBackground(background);

        LinearLayout levels = new LinearLayout(context);
        levels.setGravity(Gravity.BOTTOM);
        for (int i = 0; i < LEVELS; i++) {
            bars[i] = new View(context);
            bars[i].setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (6 * density), (int) ((8 + 6 * i) * density));
            params.leftMargin = (int) (3 * density);
            levels.addView(bars[i], params);
        }
        root.addView(levels);
        hint = new TextView(context);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hint.setPadding(0, padding / 2, 0, 0);
        root.addView(hint);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        recording();
        updateVoiceLevel(1);
        dialog.show();
    }

    public void recording() {
        if (hint != null) {
            hint.setText("手指上滑，取消发送");
            hint.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void wantToCancel() {
        if (hint != null) {
            hint.setText("松开手指，取消发送");
            hint.setBackgroundColor(0xFFF24B4B);
        }
    }

    public void tooShort() {
        if (hint != null) {
            hint.setText("录音时间过短");
            hint.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Lights as many bars as the level (1 for silence).
     */
    public void updateVoiceLevel(int level) {
        for (int i = 0; i < LEVELS; i++) {
            if (bars[i] != null) {
                bars[i].setVisibility(i < level ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
