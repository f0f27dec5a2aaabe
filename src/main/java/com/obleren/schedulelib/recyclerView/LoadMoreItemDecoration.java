/*
 * Draws a sticky section header over a RecyclerView whose adapter is a PinnedHeaderAdapter, and
 * reports taps near the top of the window. Each onDrawOver pass finds the nearest pinned position
 * at or above the first visible item and builds, binds and lays out a fresh holder for it. It then
 * paints that holder at the top, pushed up when the next pinned item approaches. The position
 * found is kept in pinnedPosition and read by onEventDown, which LoadMoreRecyclerView calls from
 * onInterceptTouchEvent.
 */
package com.obleren.schedulelib.recyclerView;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obleren.base.utils.ScreenUtil;

import java.util.Objects;

public class LoadMoreItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Holds the last position drawn by onDrawOver, or NO_POSITION. Touch handling depends on it,
     * so no click is reported before the first draw.
     */
    private int pinnedPosition = RecyclerView.NO_POSITION;
    private Activity activity;
    private ItemDecorationClickListener onItemDecotationClickListener;
    private boolean mDownInHeader;


    public LoadMoreItemDecoration(Activity activity, ItemDecorationClickListener onItemDecotationClickListener) {
        this.onItemDecotationClickListener = onItemDecotationClickListener;
        this.activity = activity;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (parent.getAdapter() instanceof PinnedHeaderAdapter) {
            /**
             * 当没有item的时候返回
             */
            if (parent.getChildCount() <= 0) return;
            PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) parent.getAdapter();
            // 获取屏幕顶部第一个item的position
            int firstVisiblePosition = parent.getChildAdapterPosition(parent.getChildAt(0));

            pinnedPosition = getPinnedHeaderViewPosition(firstVisiblePosition, adapter);
            if (pinnedPosition != RecyclerView.NO_POSITION) {
                // A new holder is created and bound on every frame rather than cached.
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(pinnedPosition));
                adapter.onBindViewHolder(holder, pinnedPosition);
                View pinnedHeaderView = holder.itemView;
                // At the very top the plain binding is kept. Otherwise onBindPinnedViewHolder
                // rebinds the holder, and subclasses can override it to style the floating copy.
                if (firstVisiblePosition != 0) {
                    adapter.onBindPinnedViewHolder(holder, pinnedPosition);
                }
                ensurePinnedHeaderViewLayout(pinnedHeaderView, parent);
                // 处理两个悬浮头部相邻的情况
                int sectionViewDy = 0;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View nextSectionView = parent.getChildAt(i);
                    int nextSectionPosition = parent.getChildAdapterPosition(nextSectionView);
                    if (adapter.isPinnedPosition(nextSectionPosition)) {
                        int nextSectionViewTop = nextSectionView.getTop();
                        int pinnedHeaderViewHeight = pinnedHeaderView.getHeight();
                        // Example: a header height of 60 and a pinned item with top 40 give
                        // sectionViewDy -20, so the header slides 20 px up. A top of 0, or 60 and
                        // above, leaves it at 0. With several matches, the last child checked
                        // wins.
                        if (nextSectionViewTop < pinnedHeaderViewHeight && nextSectionViewTop > 0) {
                            sectionViewDy = nextSectionViewTop - pinnedHeaderViewHeight;
                        }
                    }
                }
                int saveCount = c.save();
                c.translate(0, sectionViewDy);
                c.clipRect(0, 0, parent.getWidth(), pinnedHeaderView.getMeasuredHeight());
                pinnedHeaderView.draw(c);
                c.restoreToCount(saveCount);
            }
        }
    }


    /**
     * Walks back from startPosition: with pinned items at 0 and 3, a start of 7 returns 3. A start
     * of NO_POSITION skips the loop and returns NO_POSITION.
     */
    private int getPinnedHeaderViewPosition(int startPosition, PinnedHeaderAdapter adapter) {
        for (int position = startPosition; position >= 0; position--) {
            if (adapter.isPinnedPosition(position)) return position;
        }
        return RecyclerView.NO_POSITION;
    }


    private void ensurePinnedHeaderViewLayout(View headerView, RecyclerView parent) {
        // Width is measured exactly as the parent's width minus the margins. Height is exact only
        // for a positive layout height; otherwise it is unspecified and measures to content.
        if (headerView.isLayoutRequested()) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) headerView.getLayoutParams();
            Objects.requireNonNull(lp, "PinnedHeaderItemDecoration");
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth() - lp.leftMargin - lp.rightMargin, View.MeasureSpec.EXACTLY);
            int heightSpec;
            if (lp.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            headerView.measure(widthSpec, heightSpec);
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
    }

    public boolean onEventDown(MotionEvent e) {
        if (e == null) {
            mDownInHeader = false;
            return false;
        }
        // The strip runs from 0 to the window's visible-frame top inset, already in pixels.
        mDownInHeader = (e.getY())>0&&(e.getY())<getHight();
        // Fires the listener on the down event itself, not on release. Returns false so the touch
        // still reaches the list.
        if (mDownInHeader && pinnedPosition != RecyclerView.NO_POSITION) {
            onItemDecotationClickListener.onItemDecorationClickListener();
        }
        return false;
    }

    private int getHight() {
        Rect outRect1 = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
        return outRect1.top;
    }

    public boolean onEventUp(MotionEvent e) {
        if (mDownInHeader) {
            float y = e.getY();
            boolean inHeader = y > 0 && y < ScreenUtil.dip2px(activity, getHight());
            if (inHeader && pinnedPosition != RecyclerView.NO_POSITION) {
                //ignore
            }
        }
        return false;
    }


    public interface ItemDecorationClickListener {
        void onItemDecorationClickListener();
    }
}
