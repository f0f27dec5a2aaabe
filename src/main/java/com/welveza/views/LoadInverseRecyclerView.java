/*
 * Extends RecyclerView to signal when older content should be loaded at the top and when a first
 * noticeable scroll occurs. Both signals are one-shot gates. isFormerEnable is cleared after
 * onLoadMore and re-armed through notifyLoadFormerFinish or setAutoLoadMoreEnable.
 * executeScrollAction is cleared after onScroll and re-armed through setExecuteScrollAction. A
 * LinearLayoutManager and a listener must be set before scrolling, since both are cast or called
 * without checks.
 */
package com.welveza.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.util.LogUtil;

public class LoadInverseRecyclerView extends RecyclerView {
    private LoadMoreListener mListener;

    // 设置开关，防止多次加载
    private boolean isFormerEnable;
    /**
     * Off by default; onScroll fires only after the caller sets this to true.
     */
    private boolean executeScrollAction;

    public LoadInverseRecyclerView(Context context) {
        super(context);
        init();
    }

    public LoadInverseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadInverseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A negative dy means scrolling toward the start of the list. Loading triggers
                // only when item 0 is both the first visible item and fully visible, and the gate
                // then closes until the caller re-arms it.
                if (getFirstVisiblePosition() == 0 && dy < 0) {
                    if (isFormerEnable) {
                        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                        int position = manager.findFirstCompletelyVisibleItemPosition();
                        if (position == 0) {
                            mListener.onLoadMore();
                            isFormerEnable = false;
                        }
                    }
                }

                // Direction is ignored: dy = -12 or 12 triggers, while dy = 8 does not.
                if (Math.abs(dy) > 10 && executeScrollAction) {
                    LogUtil.e("向上滑动");
                    executeScrollAction = false;
                    mListener.onScroll();
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        mListener = loadMoreListener;
    }

    private int getFirstVisiblePosition() {
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        // The cast requires a LinearLayoutManager; any other layout manager throws
        // ClassCastException on the first scroll.
        return manager.findFirstVisibleItemPosition();
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        isFormerEnable = enable;
    }

    public void notifyLoadFormerFinish(boolean enable) {
        // Passing false keeps loading off, for example when no older items remain.
        setAutoLoadMoreEnable(enable);
        invalidate();
    }

    public boolean isExecuteScrollAction() {
        return executeScrollAction;
    }

    public void setExecuteScrollAction(boolean executeScrollAction) {
        this.executeScrollAction = executeScrollAction;
    }

    public interface LoadMoreListener {
        void onLoadMore();

        void onScroll();
    }
}
