package com.obleren.xDesign.customview.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down at its top (onRefresh, until stopRefresh) and, when
 * loading more is on, offers "加载更多" at its bottom (onLoadMore).
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView headerView;
    private final TextView footerView;
    private final int pullThreshold;
    private IXListViewListener listener;
    private boolean refreshing;
    private boolean pullLoadEnable;
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = label(context);
        headerView.setHeight(0);
        addHeaderView(headerView, null, false);
        footerView = label(context);
        footerView.setText("加载更多");
        footerView.setHeight(pullThreshold);
        footerView.setOnClickListener(v -> loadMore());
        addFooterView(footerView, null, false);
        footerView.setVisibility(GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
        footerView.setText("加载更多");
    }

    /**
     * Hides the load-more footer until loading more is turned on again.
     */
    public void closeFooter() {
        footerView.setVisibility(GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setHeight(0);
        headerView.setText("");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (!refreshing && getFirstVisiblePosition() == 0 && (headerView.getHeight() > 0 || deltaY > 0)) {
                    int height = Math.max(0, headerView.getHeight() + (int) (deltaY / 2));
                    headerView.setHeight(height);
                    headerView.setText(height > pullThreshold ? "松开加载" : "下拉加载");
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && headerView.getHeight() > 0) {
                    if (headerView.getHeight() > pullThreshold && listener != null) {
                        refreshing = true;
                        headerView.setHeight(pullThreshold);
                        headerView.setText("正在加载…");
                        listener.onRefresh();
                    } else {
                        stopRefresh();
                    }
                    return true;
                }
                if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1) {
                    loadMore();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void loadMore() {
        if (pullLoadEnable && listener != null) {
            footerView.setText("正在加载…");
            listener.onLoadMore();
        }
    }

    private static TextView label(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(0x99000000);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
