/*
 * Draws a sticky section header over a RecyclerView whose adapter is a PinnedHeaderAdapter, and
 * turns taps on that header into listener calls. Each onDrawOver finds the nearest pinned position
 * at or above the top child, creates and binds a holder for it, measures it and paints it at the
 * top, pushed up as the next header arrives. The drawn height and position are stored in fields
 * that onEventDown and onEventUp read, so touch handling follows the latest frame.
 */
package com.welveza.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.seltetro.patient.patientlist.components.PatientHeaderViewHolder;
import com.obleren.base.utils.ScreenUtil;

import java.util.Objects;

public class LoadMoreItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Set from the last draw; while it is 0 the touch band 0 < y < height is empty.
     */
    private int pinnedViewHeight = 0;//粘性头部高度

    public LoadMoreItemDecoration() {
    }

    public LoadMoreItemDecoration(ItemDecorationClick2Listener onItemDecotationClick2Listener) {
        this.onItemDecotationClick2Listener = onItemDecotationClick2Listener;
    }

    public LoadMoreItemDecoration(ItemDecorationClickListener onItemDecotationClickListener) {
        this.onItemDecotationClickListener = onItemDecotationClickListener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (!(parent.getAdapter() instanceof PinnedHeaderAdapter) || parent.getChildCount() <= 0) {
            return;
        }
        PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) parent.getAdapter();
        final View topChild = parent.getChildAt(0);
        final int topChildPosition = parent.getChildAdapterPosition(topChild);
        int pinnedHeaderViewPosition = getPinnedHeaderViewPosition(topChildPosition, adapter);
        // Stored before the -1 check, so a list with no header above the top child turns touch
        // handling off.
        pinnedPosition = pinnedHeaderViewPosition;
        if (pinnedHeaderViewPosition == -1) {
            return;
        }
        // A fresh holder is created and bound on every draw; it is never attached to the list,
        // only drawn onto the canvas.
        final RecyclerView.ViewHolder pinnedHeaderViewHolder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(pinnedHeaderViewPosition));
        adapter.onBindViewHolder(pinnedHeaderViewHolder, pinnedHeaderViewPosition);
        final View pinnedHeaderView = pinnedHeaderViewHolder.itemView;
        //显示PinnedHeaderViewHolder阴影
        if (!(topChildPosition == 0)) {
            if (pinnedHeaderViewHolder instanceof PatientHeaderViewHolder) {
                ((PatientHeaderViewHolder) pinnedHeaderViewHolder).shadowIsVisible(true);
            } else {
                adapter.onBindPinnedViewHolder(pinnedHeaderViewHolder, pinnedHeaderViewPosition);
            }
        }
        ensurePinnedHeaderViewLayout(pinnedHeaderView, parent);
        // Example: a header height of 60 and a pinned child with top 20 give 20 − 60 = −40, so the
        // header spans −40 to 20 and meets the next one. Tops outside 0 < top < height leave the
        // offset at 0, and if several children match, the last one wins.
        int sectionTopOffset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (adapter.isPinnedPosition(parent.getChildAdapterPosition(parent.getChildAt(i)))) {
                int top = parent.getChildAt(i).getTop();
                if (top < pinnedHeaderView.getHeight() && top > 0) {
                    sectionTopOffset = top - pinnedHeaderView.getHeight();
                }
            }
        }
        int saveCount = c.save();
        c.translate(0, sectionTopOffset);
        c.clipRect(0, 0, parent.getWidth(), pinnedHeaderView.getMeasuredHeight());
        pinnedHeaderView.draw(c);
        c.restoreToCount(saveCount);

        pinnedViewHeight = pinnedHeaderView.getHeight();
    }

    /**
     * Example: pinned positions 0 and 5 with top child 7 return 5. A top child without an adapter
     * position (-1) skips the loop and returns -1.
     */
    private int getPinnedHeaderViewPosition(int headerViewAdapterPosition, PinnedHeaderAdapter adapter) {
        for (int i = headerViewAdapterPosition; i >= 0; i--) {
            if (adapter.isPinnedPosition(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs only while the detached view still requests layout, as a newly created one does. Width
     * is the RecyclerView's width minus the side margins, measured exactly. A positive height in
     * the params is used exactly; otherwise height is unspecified, so the content decides. The
     * view is laid out at 0,0, so the left margin is not applied.
     */
    private void ensurePinnedHeaderViewLayout(View pinnedHeaderView, RecyclerView recyclerView) {
        if (pinnedHeaderView.isLayoutRequested()) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) pinnedHeaderView.getLayoutParams();
            Objects.requireNonNull(layoutParams, "PinnedHeaderItemDecoration");
            int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getMeasuredWidth() - layoutParams.leftMargin - layoutParams.rightMargin, View.MeasureSpec.EXACTLY);
            int heightSpec;
            if (layoutParams.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            pinnedHeaderView.measure(widthSpec, heightSpec);
            pinnedHeaderView.layout(0, 0, pinnedHeaderView.getMeasuredWidth(), pinnedHeaderView.getMeasuredHeight());
        }
    }

    private boolean mDownInHeader;
    private ItemDecorationClick2Listener onItemDecotationClick2Listener;
    private ItemDecorationClickListener onItemDecotationClickListener;
    private int pinnedPosition = -1;

    /**
     * The band ignores the upward shift from sectionTopOffset. Listeners fire on the down event
     * itself. Within 50dp of the right edge, both listeners get onItemDecorationClickListener.
     * From 50 to 100dp, the second listener gets onItemDecorationClick2Listener instead. Any down
     * in the band returns true, so the caller intercepts the gesture even outside those zones.
     */
    public boolean onEventDown(MotionEvent event) {
        if (event == null) {
            mDownInHeader = false;
            return false;
        }
        Context context = XSLApplicationLike.getInstance().getApplicationContext();
        mDownInHeader = (event.getY() > 0 && event.getY() < pinnedViewHeight);
        if (mDownInHeader && pinnedPosition != -1) {//点击头部
            int screenWidth = ScreenUtil.getScreenWidth(context);
            if (event.getX() > screenWidth - ScreenUtil.dip2px(context, 50)) {
                if (onItemDecotationClickListener != null) {
                    onItemDecotationClickListener.onItemDecorationClickListener();
                }
                if (onItemDecotationClick2Listener != null) {
                    onItemDecotationClick2Listener.onItemDecorationClickListener();
                }
            } else if (event.getX() > screenWidth - ScreenUtil.dip2px(context, 100)) {
                if (onItemDecotationClickListener != null) {
                    onItemDecotationClickListener.onItemDecorationClickListener();
                }
                if (onItemDecotationClick2Listener != null) {
                    onItemDecotationClick2Listener.onItemDecorationClick2Listener();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Fires no listener. Returns true only when both the down and this up or cancel fall inside
     * the band while a header is pinned.
     */
    public boolean onEventUp(MotionEvent event) {

        if (mDownInHeader) {
            float eventY = event.getY();
            boolean isMatch = eventY > 0 && eventY < pinnedViewHeight;
            if (isMatch && pinnedPosition != -1) {
                return true;
            }
        }
        return false;
    }

    public interface ItemDecorationClick2Listener {
        void onItemDecorationClickListener();

        void onItemDecorationClick2Listener();
    }

    public interface ItemDecorationClickListener {
        void onItemDecorationClickListener();
    }
}
