/*
 * Drag-sortable list adapter for quick replies. Each row shows the item's title, or its content
 * when the title is empty. Binding writes each item's position into its orderNum, and a swap
 * exchanges the two items' orderNum values, so order numbers follow the rows as they are dragged.
 * Remove, click and edit events go to an optional OnEditItemListener and are dropped when none is
 * set.
 */
package com.welveza.followup.quickreplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jasonhzx.dragsortlist.component.DragSortItemLayout;
import com.jasonhzx.dragsortlist.component.DragSortItemViewHolder;
import com.jasonhzx.dragsortlist.component.DragSortListAdapter;
import com.welveza.followup.R;
import com.welveza.followup.domain.QuickReplyItem;
import com.obleren.base.utils.StringUtil;

import java.util.List;

public class QuickReplyListAdapter extends DragSortListAdapter<QuickReplyItem> {

    /**
     * Callbacks for row actions. Each adapter method that forwards to them returns quietly when no
     * listener has been set.
     */
    public interface OnEditItemListener {
        void onItemRemove(QuickReplyItem item);

        void onItemClick(QuickReplyItem item);

        void onItemClickEdit(QuickReplyItem item);
    }

    private OnEditItemListener itemListener;

    QuickReplyListAdapter(Context context, List<QuickReplyItem> list) {
        super(context, list);
    }

    @Override
    public DragSortItemViewHolder onCreateDragSortItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).
                inflate(R.layout.fu_quickreplay_item_list, parent, false);
        return new QuickReplyListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindDragSortItemViewHolder(DragSortItemViewHolder dragSortItemViewHolder,
            int position) {
        TextView vContent = (TextView) dragSortItemViewHolder.vContent;
        QuickReplyItem item = mList.get(position);
        // Binding overwrites orderNum with the row's current position, so a row bound at position
        // 0 gets orderNum 0.
        item.setOrderNum(position);
        vContent.setText(getName(item));
    }

    @Override
    public void onItemRemove(QuickReplyItem item) {
        if (null == itemListener) {
            return;
        }
        itemListener.onItemRemove(item);
    }

    @Override
    public void swapped(int pos1, int pos2) {
        // Only the order numbers are exchanged here. Example: items with orderNum 2 and 5 end with
        // 5 and 2.
        QuickReplyItem item1 = mList.get(pos1);
        QuickReplyItem item2 = mList.get(pos2);

        int tmp = item1.getOrderNum();
        item1.setOrderNum(item2.getOrderNum());
        item2.setOrderNum(tmp);
    }

    @Override
    public void onItemClick(QuickReplyItem item) {
        if (null == itemListener) {
            return;
        }
        itemListener.onItemClick(item);
    }

    @Override
    public void onItemClickEdit(QuickReplyItem item) {
        if (null == itemListener) {
            return;
        }
        itemListener.onItemClickEdit(item);
    }

    public void setOnEditItemListener(OnEditItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Example: an item with an empty title and content "See you" shows "See you"; with title
     * "Greeting" it shows "Greeting".
     */
    private String getName(QuickReplyItem item) {
        String title = item.getTitle();
        if (StringUtil.isNotEmpty(title)) {
            return title;
        } else {
            return item.getContent();
        }
    }

    /**
     * Maps the row layout's views to the roles the base holder asks for: layout, content,
     * pre-delete, delete and sort handle.
     */
    private static class ViewHolder extends DragSortItemViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public DragSortItemLayout setItemLayout(View itemView) {
            return (DragSortItemLayout) itemView.findViewById(R.id.item_layout);
        }

        @Override
        public View setContent(View itemView) {
            return itemView.findViewById(R.id.tv_name);
        }

        @Override
        public View setPreDelete(View itemView) {
            return itemView.findViewById(R.id.fl_pre_delete);
        }

        @Override
        public View setDelete(View itemView) {
            return itemView.findViewById(R.id.fl_delete);
        }

        @Override
        public View setSort(View itemView) {
            return itemView.findViewById(R.id.fl_sort);
        }

        /**
         * The mask view is shown while the row is selected and hidden again in onItemClear.
         */
        @Override
        public void onItemSelected() {
            itemView.findViewById(R.id.mask).setVisibility(View.VISIBLE);
        }

        @Override
        public void onItemClear() {
            itemView.findViewById(R.id.mask).setVisibility(View.GONE);
        }
    }
}
