/*
 * Renders the flat list of group and child rows in a RecyclerView and keeps exactly one child
 * checked. The row kind comes from each item's type field: 0 inflates the group layout and shows
 * its title, and 1 inflates the child layout with a name, description, check state and tag.
 * Tapping an unchecked child row or its checkbox checks it, unchecks every other child, redraws
 * all rows, and records that child's SectionsItems as the current item, which the activity reads
 * when go is clicked. The item list belongs to the caller and is held by reference.
 */
package com.drarorel.dossier.throughTrain;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.throughTrain.model.SectionsItems;
import com.drarorel.dossier.throughTrain.model.ThroughTrainItem;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 直达页recyclerview adapter
 */

public class ThroughTrainAdapter extends RecyclerView.Adapter<ThroughTrainAdapter.ItemViewHolder> {
    private List<ThroughTrainItem> mItems = new ArrayList<>();
    /**
     * Selected item, or null until setCurrSectionItem or a click sets it; the pre-check in the
     * activity's data does not set this, so the activity assigns it separately.
     */
    private SectionsItems currSectionItem;

    public ThroughTrainAdapter(List<ThroughTrainItem> items) {
        this.mItems = items;
    }

    public SectionsItems getCurrSectionItem() {
        return currSectionItem;
    }

    public void setCurrSectionItem(SectionsItems currSectionItem) {
        this.currSectionItem = currSectionItem;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = null;
        // viewType is the item's type field; any value other than 0 or 1 returns a null holder.
        switch (viewType) {
            case 1:
                // Inflating with a null parent means the layout root's own LayoutParams are
                // dropped; onBindViewHolder builds the child's params itself.
                View childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.throughtrain_child_item, null);
                viewHolder = new ChildViewHolder(childView);
                break;
            case 0:
                View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.throughtrain_group_item, null);
                viewHolder = new GroupViewHolder(groupView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        final ThroughTrainItem data = mItems.get(position);
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                final ChildViewHolder childViewHolder = (ChildViewHolder) holder;
                final ThroughTrainItem.Child childData = (ThroughTrainItem.Child) data;

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every child row gets an 8dp top margin, and only the last row in the whole list
                // also gets an 8dp bottom margin. The params are rebuilt on every bind, so a
                // recycled view loses the bottom margin once it is bound elsewhere.
                layoutParams.topMargin = ScreenUtil.dip2px(childViewHolder.itemView.getContext(), 8);
                if (position == mItems.size() - 1) {
                    //最后一项
                    layoutParams.bottomMargin = ScreenUtil.dip2px(childViewHolder.itemView.getContext(), 8);
                }
                childViewHolder.itemView.setLayoutParams(layoutParams);

                // When extra is null, the name falls back to the description, so the same text
                // appears in both fields.
                if (childData.sectionsItems.getExtra() != null) {
                    childViewHolder.childName.setText(childData.sectionsItems.getExtra().getFolderName());
                } else {
                    childViewHolder.childName.setText(childData.sectionsItems.getDescription());
                }
                childViewHolder.childDesc.setText(childData.sectionsItems.getDescription());
                childViewHolder.itemView.setSelected(childData.isCheck);
                childViewHolder.checkBox.setChecked(childData.isCheck);
                // The tag follows the stored isSelect flag, not the user's current check.
                childViewHolder.childTag.setVisibility(childData.isSelect ? View.VISIBLE : View.GONE);

                // position is captured at bind time. Tapping an already checked row changes
                // nothing but is still tracked. Example: rows [G, c1 checked, c2]; tapping c2 sets
                // c2 true and c1 false, skips G because its type is 0, redraws, and sets the
                // current item to c2's item.
                childViewHolder.itemView.setOnClickListener(v -> {
                    if (!mItems.get(position).isCheck) {
                        mItems.get(position).isCheck = !data.isCheck;
                        for (int i = 0; i < mItems.size(); i++) {
                            if (i != position && mItems.get(i).type == 1) {
                                mItems.get(i).isCheck = false;
                            }
                        }
                        notifyDataSetChanged();
                        currSectionItem = childData.sectionsItems;
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });

                // CheckBox toggles itself before this listener runs, so the final setChecked
                // restores childData.isCheck; tapping a checked box therefore cannot uncheck it.
                childViewHolder.checkBox.setOnClickListener(v -> {
                    if (!data.isCheck) {
                        mItems.get(position).isCheck = !data.isCheck;
                        for (int i = 0; i < mItems.size(); i++) {
                            if (i != position && mItems.get(i).type == 1) {
                                mItems.get(i).isCheck = false;
                            }
                        }
                        notifyDataSetChanged();
                        currSectionItem = childData.sectionsItems;
                    }

                    childViewHolder.checkBox.setChecked(childData.isCheck);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                break;
            case 0:
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                ThroughTrainItem.Group groupData = (ThroughTrainItem.Group) data;
                groupViewHolder.groupName.setText(groupData.title);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's type drives both onCreateViewHolder and the casts in onBindViewHolder, so a
        // Group must carry 0 and a Child must carry 1.
        return this.mItems.get(position).type;
    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Returns the same ids used as view types: 0 for a group row and 1 for a child row.
         */
        public abstract int getType();
    }

    private class GroupViewHolder extends ItemViewHolder {
        public TextView groupName;

        public GroupViewHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.throughTrain_group_name);
        }

        @Override
        public int getType() {
            return 0;
        }
    }

    private class ChildViewHolder extends ItemViewHolder {
        /**
         * Stores the same view that the base ViewHolder already keeps as itemView.
         */
        public View itemView;
        public TextView childName, childDesc, childTag;
        public CheckBox checkBox;
        public RelativeLayout childView;

        public ChildViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            childName = (TextView) itemView.findViewById(R.id.throughTrain_child_title);
            childDesc = (TextView) itemView.findViewById(R.id.throughTrain_child_desc);
            childTag = (TextView) itemView.findViewById(R.id.throughTrain_child_tag);
            checkBox = (CheckBox) itemView.findViewById(R.id.throughTrain_child_check);
            childView = (RelativeLayout) itemView.findViewById(R.id.child_view);
        }

        @Override
        public int getType() {
            return 1;
        }
    }
}
