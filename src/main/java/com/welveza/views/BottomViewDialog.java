/*
 * Shows a bottom-anchored sheet whose vertical LinearLayout is filled by callers through addView
 * before or after the dialog is shown. Views are inserted at the top, with a 1dp divider between
 * neighbours, so the last view added is displayed first. If the cancel flag is set before first
 * show, onCreate appends an 8dp gap and a centred white cancel row at the bottom that cancels the
 * dialog.
 */
package com.welveza.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.R;

public class BottomViewDialog extends Dialog {
    /**
     * Built in a field initializer, which runs after the Dialog constructor, so getContext is
     * already valid and addView works before onCreate.
     */
    private ViewGroup contentView = createDialogView();
    private boolean isAddCancelItem;

    public BottomViewDialog(Context context) {
        super(context, R.style.XAlert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        // Runs only on the first creation, so the cancel row always follows the views added before
        // show.
        if (isAddCancelItem)
            addCancelItem();
        setContentView(contentView);
    }

    /**
     * 设置Window的属性
     */
    private void setWindowAttributes() {
        final Window window = getWindow();
        //去除window固有的padding属性，实现自定义margin属性
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setClipToOutline(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                        .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        //设置dialog的显示方向：底部
        attributes.gravity = Gravity.BOTTOM;
        //设置dialog的宽高 使xml文件中的宽高无效
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    public void addView(View view) {
        // Each new view goes to index 0, with a divider inserted before it once content exists.
        // Adding A then B gives [A], then [divider, A], then [B, divider, A].
        if (contentView.getChildCount() > 0) {
            View divider = new View(getContext());
            divider.setBackgroundColor(getContext().getResources().getColor(R.color.xsl_white_alpha_70));
            divider.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(1)));
            contentView.addView(divider, 0);
        }
        contentView.addView(view, 0);
    }

    public void addCancelItem() {
        // The 8dp strip is in the root's background colour, separating the cancel row from the
        // content above.
        View cancelDivider = new View(getContext());
        cancelDivider.setBackgroundColor(getContext().getResources().getColor(R.color.xsl_white_alpha_70));
        cancelDivider.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(8)));
        contentView.addView(cancelDivider);

        TextView tvCancel = new TextView(getContext());
        tvCancel.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvCancel.setText("取消");
        tvCancel.setTextSize(16);
        tvCancel.setTextColor(getContext().getResources().getColor(R.color.xsl_black_alpha_80));
        tvCancel.setBackgroundColor(Color.WHITE);
        tvCancel.setGravity(Gravity.CENTER);
        tvCancel.setPadding(0, dp2px(15), 0, dp2px(15));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() fires any OnCancelListener and then dismisses the dialog.
                cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        contentView.addView(tvCancel);
    }

    /**
     * 创建对话框View
     */
    private ViewGroup createDialogView() {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setBackgroundColor(getContext().getResources().getColor(R.color.xsl_white_alpha_70));
        ll.setOrientation(LinearLayout.VERTICAL);
        return ll;
    }

    public BottomViewDialog IsaddCancelItem(Boolean isaddCancelItem) {
        this.isAddCancelItem = isaddCancelItem;
        return this;
    }

    /**
     * Wraps setCanceledOnTouchOutside so it can be chained with the other setters.
     */
    public BottomViewDialog setOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }


    protected int dp2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to the nearest pixel: at density 3.0, 1dp gives 3 + 0.5
        // = 3.5, which truncates to 3.
        return (int) (dp * scale + 0.5f);
    }


    public interface ItemClick {
        void onclick(int position);

    }
}
