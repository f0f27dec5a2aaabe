/*
 * A RecyclerView that wraps the caller's adapter to append a loading footer row, and asks a
 * listener for the next page when scrolling reaches the end. setAdapter wraps the adapter in
 * AutoLoadAdapter and forwards its change notifications. getAdapter hands back the inner adapter,
 * so callers and the pinned-header decoration see their own adapter. onScrolled fires onLoadMore
 * once and clears isLoadMore; setAutoLoadMoreEnable or notifyMoreFinish turns it back on. Down and
 * up touches are first offered to the last added LoadMoreItemDecoration, which may intercept them.
 */
package com.welveza.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;

public class LoadMoreRecyclerView extends RecyclerView {

    private AutoLoadAdapter mAutoLoadAdapter;
    private AdapterDataObserver mDataObserver;

    private LoadMoreListener mListener;
    private LoadMoreItemDecoration mDecoration;
    private boolean isLoadMore;
    private boolean mIsFooterEnable;
    /**
     * The footer appears only when the inner adapter holds at least this many items. Left at 0,
     * any enabled list shows a footer, even an empty one.
     */
    private int countPerPage;
    /**
     * Footer view type; a row of the inner adapter that also reports -2 would be treated as the
     * footer and not bound.
     */
    public static final int TYPE_FOOTER = -2;

    private ToTopViewShowListener toTopViewShowListener;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public Adapter getAdapter() {
        Adapter adapter = super.getAdapter();
        // Relies on the held adapter being the AutoLoadAdapter installed by setAdapter.
        return adapter == null ? null : ((AutoLoadAdapter) adapter).getInternalAdapter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaches the observer from the previous inner adapter, so it stops notifying the old
        // wrapper.
        if (mAutoLoadAdapter != null && mDataObserver != null) {
            mAutoLoadAdapter.getInternalAdapter().unregisterAdapterDataObserver(mDataObserver);
        }
        mAutoLoadAdapter = null;

        if (adapter != null) {
            mAutoLoadAdapter = new AutoLoadAdapter(adapter);

            mDataObserver = new AdapterDataObserver() {

                @Override
                public void onChanged() {
                    mAutoLoadAdapter.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    mAutoLoadAdapter.notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    mAutoLoadAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    mAutoLoadAdapter.notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    mAutoLoadAdapter.notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    mAutoLoadAdapter.notifyItemMoved(fromPosition, toPosition);
                }
            };
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        // Passing true removes and recycles the current views, so none from the old adapter are
        // reused. A null adapter leaves the list empty.
        super.swapAdapter(mAutoLoadAdapter, true);
    }

    private int mScrollY = 0;
    /**
     * Taken from findFirstVisibleItemPosition, so it may be a partly shown item. It is set only
     * while a to-top listener is registered.
     */
    private int firstCompletelyVisiblePosition = -1;//当前页面显示的第一个item
    private void init() {
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(toTopViewShowListener != null){
                    // The layout manager must be a LinearLayoutManager, both here and in
                    // getLastVisiblePosition.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    firstCompletelyVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();//完全显示的Item位置
                    switch (newState){
                        case RecyclerView.SCROLL_STATE_IDLE://停止滑动了
                            // Example: stopping with position 11 fully visible shows the button;
                            // stopping at 10 or less hides it.
                            if(lastCompletelyVisiblePosition > 10){//最后完全显示的item位置超过10
                                toTopViewShowListener.TopViewShow(true);
                            }else {
                                toTopViewShowListener.TopViewShow(false);
                            }

                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING://滑动中
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            break;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Running total of vertical scroll in pixels.
                mScrollY += dy;
                if (mListener != null && isLoadMore) {

                    // A dy of 0 also passes, as in the callback RecyclerView makes after a layout,
                    // so a short list can request a page without being scrolled.
                    if (dy >= 0) {

                        int position = getLastVisiblePosition();
                        // Example: 20 items with countPerPage 20 and the footer on give 21 rows.
                        // The request fires when position 20, the footer, is the last visible row.
                        if (position + 1 == mAutoLoadAdapter.getItemCount()) {
                            mLoadMorePosition = position;
                            mListener.onLoadMore();
                            // Cleared so that one request is made per page; re-enabled through
                            // setAutoLoadMoreEnable or notifyMoreFinish.
                            isLoadMore = false;
                        }
                    }

                }
            }
        });
    }
    /**
     * The last row at the time of the request; notifyMoreFinish(false) reports this position as
     * removed.
     */
    private int mLoadMorePosition;

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.mListener = listener;
    }

    public void setToTopViewShowListener(ToTopViewShowListener listener){
        this.toTopViewShowListener = listener;
    }

    public void setCountPerPage(int countPerPage) {
        this.countPerPage = countPerPage;
    }
    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface ToTopViewShowListener {
        void TopViewShow(boolean isShow);
    }
    /**
     * Inner, not static, so it reads mIsFooterEnable and countPerPage from the view on each call.
     * getItemCount and getItemViewType use the same footer condition, so the extra row is always
     * the last one.
     */
    @SuppressWarnings("NullableProblems")
    public class AutoLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Adapter mInternalAdapter;


        public AutoLoadAdapter(Adapter adapter) {
            mInternalAdapter = adapter;
        }

        public Adapter getInternalAdapter() {
            return mInternalAdapter;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: countPerPage 20 and 25 items give 26 rows. Position 25 is the footer, and
            // positions 0 to 24 go to the inner adapter.
            boolean isLastPosition = (getItemCount() > 0) && (getItemCount() - 1 == position);
            if (isLastPosition && mIsFooterEnable && getInternalAdapter().getItemCount() >= countPerPage) {
                return TYPE_FOOTER;
            }
            return mInternalAdapter.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_item_load_more, parent, false));
            }
            return mInternalAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer layout needs no data, so it is not bound.
            if (getItemViewType(position) != TYPE_FOOTER) {
                mInternalAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            int count = mInternalAdapter.getItemCount();
            if (mIsFooterEnable && count >= countPerPage) {
                return mInternalAdapter.getItemCount() + 1;
            }
            return count;
        }
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    private int getLastVisiblePosition() {
        LinearLayoutManager layout = ((LinearLayoutManager) getLayoutManager());
        int position = layout.findLastVisibleItemPosition();
        return position;

    }

    /**
     * One flag drives both the scroll trigger and the footer row.
     */
    public void setAutoLoadMoreEnable(boolean moreEnable) {
        this.isLoadMore = moreEnable;
        this.mIsFooterEnable = moreEnable;
    }

    /**
     * With false, the footer is dropped. The removal is reported on the inner adapter at
     * mLoadMorePosition, and the observer forwards it to the wrapper, whose count has already
     * shrunk by one.
     */
    public void notifyMoreFinish(boolean enable) {
        setAutoLoadMoreEnable(enable);
        if (!enable) {
            getAdapter().notifyItemRemoved(mLoadMorePosition);
        }
        invalidate();
    }

    public boolean hasMore() {
        return mIsFooterEnable;
    }

    @Override
    public void addItemDecoration(ItemDecoration decor) {
        // Only the last LoadMoreItemDecoration added receives touch events.
        if (decor != null && decor instanceof LoadMoreItemDecoration) {
            mDecoration = (LoadMoreItemDecoration) decor;
        }
        super.addItemDecoration(decor);
    }

    /**
     * 拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        // A true result from the decoration intercepts the gesture, so the children don't get the
        // rest of it. ACTION_CANCEL is handled the same way as ACTION_UP.
        if (mDecoration != null) {
            boolean result = false;
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    result = mDecoration.onEventDown(e);
                    break;
                case MotionEvent.ACTION_UP:
                    result = mDecoration.onEventUp(e);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    result = mDecoration.onEventUp(e);
                    break;
                default:
                    break;
            }
            if (result) return true;
        }
        return super.onInterceptTouchEvent(e);
    }
}
