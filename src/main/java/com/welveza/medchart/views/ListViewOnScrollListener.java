package com.welveza.medchart.views;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Tells a list's scroll direction: onScrollUp when the content moves up (the user reads further
 * down), onScrollDown when it moves back. The direction comes from the first visible row and its
 * offset, compared with the previous scroll callback.
 */
public abstract class ListViewOnScrollListener implements AbsListView.OnScrollListener {
    private ListView listView;
    private int lastFirstVisibleItem;
    private int lastTop;

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public abstract void onScrollUp();

    protected abstract void onScrollDown();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        AbsListView list = listView != null ? listView : view;
        View first = list.getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        if (firstVisibleItem == lastFirstVisibleItem) {
            if (top < lastTop) {
                onScrollUp();
            } else if (top > lastTop) {
                onScrollDown();
            }
        } else if (firstVisibleItem > lastFirstVisibleItem) {
            onScrollUp();
        } else {
            onScrollDown();
        }
        lastFirstVisibleItem = firstVisibleItem;
        lastTop = top;
    }
}
