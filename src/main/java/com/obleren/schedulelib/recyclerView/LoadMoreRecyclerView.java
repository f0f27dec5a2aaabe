/*
 * Wraps any adapter set on it in AutoLoadAdapter, which appends a load-more footer row, and calls
 * LoadMoreListener when scrolling reaches the last row. An observer relays the inner adapter's
 * change events to the wrapper, and getAdapter hands back the inner adapter, so callers keep
 * working with their own positions. mIsFooterEnable gates both the footer row and the trigger. It
 * is cleared when a load starts and set again by notifyMoreFinish or setAutoLoadMoreEnable. Touch
 * events also go to a LoadMoreItemDecoration, if one was added, before normal interception.
 */
package com.obleren.schedulelib.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obleren.schedulelib.R;

public class LoadMoreRecyclerView extends RecyclerView {

    /**
     * Last visible position when the latest load began; notifyMoreFinish uses it to remove the
     * footer.
     */
    private int mLoadMorePosition;
    private int mScrollY = 0;
    private LoadMoreListener mListener;
    private boolean mIsFooterEnable;
    private AutoLoadAdapter mAutoLoadAdapter;
    private AdapterDataObserver mDataObserver;
    private ToTopViewShowListener toTopViewShowListener;

    private int firstCompletelyVisiblePosition = -1;

    /**
     * Minimum inner item count before the footer appears. It stays 0 unless set, which lets the
     * footer show whenever loading is enabled.
     */
    private int countPerPage;

    private LoadMoreItemDecoration mDecoration;

    public static final int TYPE_FOOTER = -2; // 页脚的布局类型，自己定义了一下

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
        // Expects setAdapter to have run with a non-null adapter first, since the wrapper is
        // dereferenced without a check.
        AutoLoadAdapter adapter = (AutoLoadAdapter)super.getAdapter();
        return adapter.getInternalAdapter();
    }

    @Override
    public void setAdapter(Adapter adapter) {

        // Each call replaces the previous observer with a new one on the given adapter and relays
        // its changes to the wrapper. With null, the previous wrapper stays installed.
        if (adapter != null) {
            if (mAutoLoadAdapter != null && mDataObserver != null) {
                mAutoLoadAdapter.getInternalAdapter().unregisterAdapterDataObserver(mDataObserver);
            }
            mAutoLoadAdapter = new AutoLoadAdapter(adapter);
            // 监听原adapter的数据变化， 将事件全部转发给mAutoLoadAdapter的notifyXXX()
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
        // The true flag makes RecyclerView remove and recycle the views of the previous adapter.
        super.swapAdapter(mAutoLoadAdapter, true);
    }

    private void init() {
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (toTopViewShowListener != null) {
                    // Assumes a LinearLayoutManager. The callback runs on every state change, but
                    // only the idle state decides visibility: a last completely visible position
                    // of 11 shows the button, and 10 or less hides it.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    firstCompletelyVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (lastCompletelyVisiblePosition > 10) {
                            toTopViewShowListener.TopViewShow(true);
                        } else {
                            toTopViewShowListener.TopViewShow(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollY += dy;
                // A load fires when the last visible position plus one equals the wrapper's count,
                // so the final row must be on screen. With 10 inner items and countPerPage 10, the
                // footer is row 10, and reaching it calls onLoadMore. With fewer items than
                // countPerPage there is no footer, and the last real row fires the load instead. A
                // dy of 0 also counts, so a layout pass alone can start a load.
                if (mListener != null && mIsFooterEnable) {
                    if (dy >= 0) {
                        int lastVisiblePosition = getLastVisiblePosition();
                        // 最后一个可见项
                        if (lastVisiblePosition + 1 == mAutoLoadAdapter.getItemCount()) {
                            mLoadMorePosition = lastVisiblePosition;
                            mListener.onLoadMore();
                            // 未释放前禁止再次触发加载更多
                            mIsFooterEnable = false;
                        }
                    }
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.mListener = listener;
    }

    public void setToTopViewShowListener(ToTopViewShowListener toTopViewShowListener) {
        this.toTopViewShowListener = toTopViewShowListener;
    }


    public void setCountPerPage(int countPerPage) {
        this.countPerPage = countPerPage;
    }


    private int getLastVisiblePosition() {
        return ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
    }

    /**
     * 设置是否启动上拉加载
     *
     * @param enable
     */
    public void setAutoLoadMoreEnable(boolean enable) {
        // Changes what getItemCount reports for the footer without sending any adapter
        // notification.
        this.mIsFooterEnable = enable;
    }

    /**
     * 完成上拉加载
     */
    public void notifyMoreFinish(boolean enable) {
        // The flag is set first; when loading stays off, the removal is then sent through
        // getAdapter(), the inner adapter, whose observer relays it to the wrapper.
        setAutoLoadMoreEnable(enable);
        if (!enable) {
            getAdapter().notifyItemRemoved(mLoadMorePosition + 1);
        }
        invalidate();
    }

    /**
     * Reports the flag, which is false while a load is in progress.
     */
    public boolean hasMore(){
        return mIsFooterEnable;
    }

    @Override
    public void addItemDecoration(ItemDecoration decor) {
        // Only the most recent LoadMoreItemDecoration gets touch events; other decorations are
        // added without being tracked.
        if (decor != null && decor instanceof LoadMoreItemDecoration) {
            mDecoration = (LoadMoreItemDecoration) decor;
        }
        super.addItemDecoration(decor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Both decoration handlers return false, so each event still reaches
        // super.onInterceptTouchEvent. CANCEL goes through the same handler as UP.
        if (mDecoration != null) {
            int action = e.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (mDecoration.onEventDown(e)) {
                        //消费掉事件
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDecoration.onEventUp(e)) {
                        //消费掉事件
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mDecoration.onEventUp(e)) {
                        //消费掉事件
                        return true;
                    }
                    break;
                default:
                    break;
            }

        }
        return super.onInterceptTouchEvent(e);
    }


    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface ToTopViewShowListener {
        void TopViewShow(boolean show);
    }

    /**
     * Presents the inner items at the same positions, plus one trailing footer row when loading is
     * enabled and the inner count reaches countPerPage. Every other call is delegated to the inner
     * adapter.
     */
    public class AutoLoadAdapter extends Adapter<ViewHolder> {

        private Adapter mInternalAdapter;


        public AutoLoadAdapter(Adapter internalAdapter) {
            this.mInternalAdapter = internalAdapter;
        }

        public Adapter getInternalAdapter() {
            return mInternalAdapter;
        }


        @Override
        public int getItemViewType(int position) {
            // The footer type applies only to the final wrapper position, so inner positions keep
            // their own view types.
            if (getItemCount() > 0 && (getItemCount() - 1 == position) && mIsFooterEnable && getInternalAdapter().getItemCount() >= countPerPage) {
                return TYPE_FOOTER;
            }
            return mInternalAdapter.getItemViewType(position);
        }

        public class FooterViewHolder extends ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // TYPE_FOOTER is -2, so an inner adapter that used that view type would have its rows
            // given the footer layout.
            if (viewType == TYPE_FOOTER)
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sch_list_view_item_load_more, parent, false));
            else
                // 调用原有Adapter的onCreateViewHolder，创建RecyclerView.ViewHolder并返回
                return mInternalAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // viewType是页脚类型的话不处理
            if (getItemViewType(position) == TYPE_FOOTER) {
                // The footer row has no data to bind, and its position lies outside the inner
                // adapter's range.
                return;
            } else {
                // 调用原有Adapter的onBindViewHolder方法，处理RecyclerView.ViewHolder
                mInternalAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // 页脚的数量+1，如果页脚不启用则数目不变
            int count = mInternalAdapter.getItemCount();
            // Example: countPerPage 10, 10 inner items and loading enabled give 11. With 9 items,
            // or with loading disabled, the plain count is returned.
            return mIsFooterEnable && count >= countPerPage ? ++count : count;
        }
    }
}
