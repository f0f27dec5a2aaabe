/*
 * A frame layout that inflates the operation controls for the right side of a list header and
 * relays clicks on its text and icon to an OperationClick callback. Each such click shows a toast,
 * calls the callback, then reports the click to the SensorsData auto-tracking helper.
 */
package com.welveza.views;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 对recyclerview的固定头布局的右边的两个控件，进行操作
 */

public class RecyclerViewOperaView extends FrameLayout {

    private TextView rightText;

    private ImageView rightIcon;

    private int[] themeColors;
    private OperationClick operationClick;
    private Activity mActivity;

    /**
     * Inflates nothing, so getRightText and getRightIcon return null for views built this way.
     */
    public RecyclerViewOperaView(Context context) {
        super(context);
    }

    public RecyclerViewOperaView(Context context, int[] themeColors, OperationClick operationClick) {
        super(context);
        // The context is cast to Activity, so a non-activity context throws ClassCastException.
        this.mActivity = (Activity) context;
        this.themeColors = themeColors;
        this.operationClick = operationClick;
        // Inflates into this view, so the layout's views become its children and initView's
        // findViewById calls can reach them.
        this.inflate(context, R.layout.recyclerview_operation_layout,this);
        initView();
    }

    public RecyclerViewOperaView(Context context, OperationClick operationClick) {
        super(context);
        this.mActivity = (Activity) context;
        this.themeColors = themeColors;
        this.operationClick = operationClick;
        this.inflate(context, R.layout.recyclerview_operation_layout,this);
        initView();
    }

    private void initView() {
        rightText = (TextView) findViewById(com.obleren.R.id.right_text);
        rightIcon = (ImageView) findViewById(com.obleren.R.id.right_icon);
        FrameLayout placeholderView =  findViewById(R.id.placeholderView);

        rightText.setOnClickListener(view -> {
            ToastWrapper.showText("的方式多福多寿");
            operationClick.onRightTextClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        rightIcon.setOnClickListener(view -> {
            ToastWrapper.showText("生生世世生生世世");
            operationClick.onRightIconClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // Only tracks the click. Having a listener makes the placeholder clickable, so its taps
        // don't reach views beneath it.
        placeholderView.setOnClickListener(view -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    /**
     * 获取任务右TextView
     */
    public TextView getRightText() {
        return rightText;
    }

    /**
     * 获取任务右ImageView
     */
    public ImageView getRightIcon() {
        return rightIcon;
    }

    public interface OperationClick{
        void onRightTextClick();
        void onRightIconClick();
    }
}
