/*
 * ListView counterpart of the RecyclerView adapter, rendering the same group and child rows
 * through BaseAdapter and reusing holders stored in each view's tag. Item types 0 and 1 are the
 * two view types, so ListView hands back only a recycled view of the same kind. Child rows show
 * the project name and a checkbox. Tapping an unchecked child or its checkbox checks it, clears
 * every other child and refreshes the list. No current item is kept here, so the chosen row can
 * only be found by scanning isCheck.
 */
package com.drarorel.dossier.throughTrain;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.throughTrain.model.ThroughTrainItem;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 直达页ListView adapter
 */

public class ThroughTrainListAdapter extends BaseAdapter {
    private List<ThroughTrainItem> mItems = new ArrayList<>();

    public ThroughTrainListAdapter(List<ThroughTrainItem> items) {
        this.mItems = items;
    }

    @Override
    public int getViewTypeCount() {
        // ListView expects every getItemViewType result to lie in 0..count-1, so item types must
        // stay 0 or 1.
        return 2;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        switch (type) {
            case 0: {
                GroupViewHolder holder;
                // A non-null convertView comes from a row of the same type, so its tag holds the
                // matching holder class.
                if (convertView == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.throughtrain_group_item, null);
                    holder = new GroupViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (GroupViewHolder) convertView.getTag();
                }
                setGroupData(holder, position);
                break;
            }
            case 1: {
                ChildViewHolder holder;
                if (convertView == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.throughtrain_child_item, null);
                    holder = new ChildViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (ChildViewHolder) convertView.getTag();
                }
                setChildData(holder, position);
                break;
            }
        }

        // For a type other than 0 or 1, no switch branch runs and the view passed in is returned
        // unchanged, which may be null.
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return this.mItems.get(position).type;
    }

    private class GroupViewHolder {
        public TextView groupName;

        public GroupViewHolder(View itemView) {
            groupName = (TextView) itemView.findViewById(R.id.throughTrain_group_name);
        }
    }

    private class ChildViewHolder {
        public View itemView;
        public TextView childName;
        public CheckBox checkBox;
        public RelativeLayout childView;
        public ChildViewHolder(View itemView) {
            this.itemView = itemView;
            childName = (TextView) itemView.findViewById(R.id.throughTrain_child_title);
            checkBox = (CheckBox) itemView.findViewById(R.id.throughTrain_child_check);
            childView = (RelativeLayout) itemView.findViewById(R.id.child_view);
        }
    }

    private void setGroupData(GroupViewHolder groupViewHolder, int position) {
        ThroughTrainItem.Group groupData = (ThroughTrainItem.Group) mItems.get(position);
        groupViewHolder.groupName.setText(groupData.title);
    }

    private void setChildData(final ChildViewHolder childViewHolder, final int position) {
        final ThroughTrainItem data = mItems.get(position);
        final ThroughTrainItem.Child childData = (ThroughTrainItem.Child) data;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ScreenUtil.dip2px(childViewHolder.itemView.getContext(), 8);
        // The margin goes on the inner child_view layout, not on the row's root view.
        childViewHolder.childView.setLayoutParams(layoutParams);
        childViewHolder.childName.setText(childData.sectionsItems.getExtra().getProjectName());
        childViewHolder.childView.setClickable(childData.isCheck);
        childViewHolder.checkBox.setChecked(childData.isCheck);

        // Example: rows [G, c1 checked, c2]; tapping c2 checks it, clears c1, leaves G untouched
        // because its type is 0, and calls notifyDataSetChanged to redraw. Tapping c1 again
        // changes nothing.
        childViewHolder.childView.setOnClickListener(v -> {
            if (!mItems.get(position).isCheck) {
                mItems.get(position).isCheck = !data.isCheck;
                for (int i = 0; i < mItems.size(); i++) {
                    if (i != position && mItems.get(i).type == 1)
                        mItems.get(i).isCheck = false;
                }
                notifyDataSetChanged();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The box toggles itself on click, so it is reset to childData.isCheck afterwards; a
        // checked box cannot be cleared by tapping it.
        childViewHolder.checkBox.setOnClickListener(v -> {
            if (!data.isCheck) {
                mItems.get(position).isCheck = !data.isCheck;
                for (int i = 0; i < mItems.size(); i++) {
                    if (i != position && mItems.get(i).type == 1)
                        mItems.get(i).isCheck = false;
                }
                notifyDataSetChanged();
            }

            childViewHolder.checkBox.setChecked(childData.isCheck);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
