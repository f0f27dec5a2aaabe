// Stand-in for DragSortList's row holder (com.jasonhzx.dragsortlist). Working: the subclass names the
// row's parts (content, pre-delete button, delete button, sort handle) and is told when its row is
// picked up for dragging and put down again.
package com.jasonhzx.dragsortlist.component;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DragSortItemViewHolder extends RecyclerView.ViewHolder {

    public final DragSortItemLayout itemLayout;
    public final View vContent;
    public final View vPreDelete;
    public final View vDelete;
    public final View vSort;

    public DragSortItemViewHolder(View itemView) {
        super(itemView);
        itemLayout = setItemLayout(itemView);
        vContent = setContent(itemView);
        vPreDelete = setPreDelete(itemView);
        vDelete = setDelete(itemView);
        vSort = setSort(itemView);
    }

    public abstract DragSortItemLayout setItemLayout(View itemView);

    public abstract View setContent(View itemView);

    public abstract View setPreDelete(View itemView);

    public abstract View setDelete(View itemView);

    public abstract View setSort(View itemView);

    public abstract void onItemSelected();

    public abstract void onItemClear();
}
