/*
 * RecyclerView with pull-to-refresh and a load-more footer. setOnActionListener finds or builds a
 * SwipeRefreshLayout around the view and forwards its refresh to the listener. onScrolled records
 * the last visible position, and when scrolling stops at the end onScrollStateChanged calls
 * onBottom, which appends a Footer item and asks the listener for more. The caller ends each load
 * with finishRefreshing or finishLoadingMore. canLoadMore and isLoadingMore gate onBottom, and the
 * adapter is expected to be a MultiTypeAdapter, into which setAdapter registers the footer binder.
 */
package com.seltetro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltetro.views.footer.FooterViewBinder;
import com.obleren.userinfoconfig.R;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class MedClipsRecyclerView extends RecyclerView {
    /**
     * Updated only by onScrolled with a LinearLayoutManager; with another layout manager it keeps
     * its last value.
     */
    private int lastVisibleItemPosition;
    private boolean canLoadMore = true;
    /**
     * True from the footer insert in onBottom until finishLoadingMore, which keeps a second
     * onBottom from adding another footer.
     */
    private boolean isLoadingMore;

    /**
     * Set by initRefreshLayout, either to the existing parent or to a new wrapper.
     */
    private SwipeRefreshLayout mRefreshLayout;

    private MedClipsRecyclerView.OnActionListener mActionListener;

    public MedClipsRecyclerView(Context context) {
        super(context);
    }

    public MedClipsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MedClipsRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * initRefreshLayout sets nothing while the view has no parent, so this call needs the view to
     * be in a layout already.
     */
    public void setOnActionListener(MedClipsRecyclerView.OnActionListener listener) {
        mActionListener = listener;

        if (mRefreshLayout == null) {
            initRefreshLayout();
        }

        mRefreshLayout.setOnRefreshListener(()-> {
            // The listener is read when a refresh fires, so it can be replaced later without
            // re-registering.
            if (mActionListener == null) {
                return;
            }
            mActionListener.onRefresh();
        });
    }

    public void finishRefreshing() {
        // Needs mRefreshLayout, which setOnActionListener sets up.
        mRefreshLayout.setRefreshing(false);
    }

    public void finishLoadingMore() {
        // Does nothing unless onBottom added a footer.
        if (!isLoadingMore) {
            return;
        }

        isLoadingMore = false;
        // The cast relies on the adapter being a MultiTypeAdapter.
        MultiTypeAdapter adapter = (MultiTypeAdapter) getAdapter();
        List items = adapter.getItems();

        if (items == null || items.size() == 0) {
            return;
        }

        // Removes the footer that onBottom added, even where rows appended since sit after it.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof FooterViewBinder.Footer) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
                return;
            }
        }

    }


    /**
     * Reuses a SwipeRefreshLayout parent as is; otherwise it puts a new one into the parent in
     * this view's place.
     */
    private void initRefreshLayout() {
        if (getParent() == null) {
            return;
        }

        if (getParent() instanceof SwipeRefreshLayout) {
            mRefreshLayout = (SwipeRefreshLayout) getParent();
        } else if (getParent() instanceof ViewGroup) {
            SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(getContext());
            refreshLayout.setColorSchemeResources(R.color.main_color);
            // Offsets and trigger distance are in pixels: the spinner travels from 0 to 100 and a
            // pull of 192 starts a refresh.
            refreshLayout.setProgressViewOffset(false, 0, 100);
            refreshLayout.setDistanceToTriggerSync(192);
            if (getLayoutParams() != null) {
                // The wrapper takes this view's layout params so it fills the same place in the
                // parent.
                refreshLayout.setLayoutParams(getLayoutParams());
            }
            ViewGroup parent = (ViewGroup) getParent();
            // The wrapper goes in at the index this view held, keeping sibling order; after the
            // swap the child at i is the wrapper, so the loop finds no second match.
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) != this) {
                    continue;
                }
                parent.removeViewAt(i);
                refreshLayout.addView(this);
                parent.addView(refreshLayout, i);
            }
            mRefreshLayout = refreshLayout;
        } else {
            // A parent that is not a ViewGroup gets an exception rather than a refresh layout.
            throw new RuntimeException("You must attach this RecyclerView to a ViewGroup!!");
        }

    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (getLayoutManager() instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else {
            Log.e(MedClipsRecyclerView.class.getSimpleName(), "The EPocketRecyclerView only support LinearLayoutManager");
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // With 20 items, reaching idle with position 19 visible calls onBottom; the
        // visibleItemCount check keeps an empty list from triggering it.
        if (visibleItemCount > 0 && state == RecyclerView.SCROLL_STATE_IDLE &&
        lastVisibleItemPosition >= totalItemCount -1) {
            onBottom();
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof MultiTypeAdapter) {
            ((MultiTypeAdapter) adapter).register(FooterViewBinder.Footer.class, new FooterViewBinder());
        } else {
            Log.e(MedClipsRecyclerView.class.getSimpleName(), "The EPocketRecyclerView only support MultiTypeAdapter");
        }

        super.setAdapter(adapter);
    }

    public void onBottom() {
        if (!canLoadMore || isLoadingMore) {
            return;
        }

        FooterViewBinder.Footer footer = new FooterViewBinder.Footer();

        MultiTypeAdapter adapter = (MultiTypeAdapter) getAdapter();
        List items = adapter.getItems();
        // An empty list gets no footer and no load call, so the first page has to come from
        // elsewhere, such as a refresh.
        if (items == null || items.size() == 0) {
            return;
        }
        items.add(footer);
        // The footer takes the last position, e.g. 10 items put it at index 10.
        adapter.notifyItemInserted(items.size()-1);
        // The flag is set before the callback, so a finishLoadingMore called from inside
        // onLoadMore still finds and removes the footer.
        isLoadingMore = true;
        // The listener is called without a null check, so setOnActionListener has to run before
        // the list can reach the bottom.
        mActionListener.onLoadMore();

    }


    /**
     * Callbacks to the owner: onRefresh on a pull and onLoadMore after the footer is shown.
     */
    public interface OnActionListener {
        void onRefresh();
        void onLoadMore();
    }


    public void enableLoadingMore() {
        // Lets onBottom add a footer and ask for more again.
        this.canLoadMore = true;
    }

    public void disableLoadingMore() {
        // Disabling while a load is running still lets finishLoadingMore remove the
        // footer.
        this.canLoadMore = false;
    }
}
