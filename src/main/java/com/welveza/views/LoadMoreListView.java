/*
 * A ListView that asks a listener for the next page once scrolling stops with the last row
 * showing. onScroll records the row count and onScrollStateChanged checks it. The mIsLoading flag
 * blocks repeat requests until the caller reports completion through setLoadCompleted.
 * setCanLoadmore switches both the check and the footer row on and off together.
 */
package com.welveza.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.drarorel.dossier.R;

/**
 * 自动加载更多的ListView
 */

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private int mTotalItemCount;// 当前的item 的总数
    /**
     * Set when a load is requested and cleared only by setLoadCompleted.
     */
    private boolean mIsLoading = false;// 是否正在加载

    private Context mContext;
    private OnLoadMoreListener mLoadMoreListener;
    private View mFootView;

    private boolean isAddedFootView;
    private boolean canLoadmore;

    public LoadMoreListView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context mContext) {
        this.mContext = mContext;
        // Inflated with no parent, so it takes its layout params from the ListView when added as a
        // footer.
        mFootView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_load_more, null);
        this.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastVisibleItem = view.getLastVisiblePosition();


        // Example: 20 rows plus the footer give a total of 21, so the request fires when position
        // 20 is the last visible row. mIsLoading is set even when no listener is registered.
        if (canLoadmore && !mIsLoading && scrollState == SCROLL_STATE_IDLE && lastVisibleItem == mTotalItemCount - 1) {
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onloadMore();
            }
            mIsLoading = true;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
    }

    /**
     * load more 回调
     */
    public interface OnLoadMoreListener {
        void onloadMore();
    }

    public void setCanLoadmore(boolean canLoadmore) {
        this.canLoadmore = canLoadmore;
        // isAddedFootView keeps the footer from being added twice.
        if(canLoadmore && !isAddedFootView){
            this.addFooterView(mFootView);
            isAddedFootView = true;
        } else if (!canLoadmore) {
            this.removeFooterView(mFootView);
            isAddedFootView = false;
        }
    }

    /**
     * 加载完成，提供给外边调用
     */
    public void setLoadCompleted(){
        mIsLoading=false;
    }

    public boolean isLoadingMore() {
        return mIsLoading;
    }

}
