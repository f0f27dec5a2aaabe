/*
 * Base for adapters used with LoadMoreItemDecoration. Subclasses mark header positions through
 * isPinnedPosition, and onBindPinnedViewHolder defaults to the normal bind, which the decoration
 * uses to rebind the floating header away from the top.
 */
package com.obleren.schedulelib.recyclerView;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public abstract class PinnedHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public ViewHolder onCreatePinnedViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType);
    }

    public void onBindPinnedViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position);
    }

    public abstract boolean isPinnedPosition(int position);
}
