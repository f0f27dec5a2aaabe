/*
 * Base adapter for lists with sticky headers; LoadMoreItemDecoration asks isPinnedPosition which
 * rows are headers and draws them.
 */
package com.welveza.views;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PinnedHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract boolean isPinnedPosition(int position);

    public RecyclerView.ViewHolder onCreatePinnedViewHolder(ViewGroup parent,int pinnedType) {
        return onCreateViewHolder(parent,pinnedType);
    }

    /**
     * Called for the pinned copy once the list is scrolled; by default it does a normal bind.
     */
    public void onBindPinnedViewHolder(VH holder, int position) {
        onBindViewHolder(holder,position);
    }
}
