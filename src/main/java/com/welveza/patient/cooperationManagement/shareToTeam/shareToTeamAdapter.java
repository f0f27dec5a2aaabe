/*
 * Shows a checkable list of teams under one pinned header row at position 0, with team i at
 * position i+1. Row clicks toggle single teams, and the header's right text runs selectAll, which
 * either checks every valid team or clears all. validCount, recomputed in setTeam, is compared
 * with the checked size to pick the header label. After each change the ItemClick callback lets
 * the host react, and getChecked returns the current selection list.
 */
package com.welveza.patient.cooperationManagement.shareToTeam;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.group.CooperatorIdsBean;
import com.welveza.baseService.model.group.Team;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.welveza.patient.viewHolder.GroupViewHolder;
import com.welveza.views.PinnedHeaderAdapter;
import com.welveza.views.PinnedHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

public class shareToTeamAdapter extends PinnedHeaderAdapter {

    /**
     * View types: HEADER for position 0 and ITEM_TEAM for every team row.
     */
    private static final int HEADER = 1;
    private static final int ITEM_TEAM = 3;
    private List<Team> dataSource = new ArrayList<>();
    /**
     * Number of valid cooperator ids in dataSource. When checked.size() equals it, everything
     * counts as selected.
     */
    private int validCount;
    private List<Team> checked = new ArrayList<>();
    private int[] themeColors;
    private ItemClick itemClick;

    public shareToTeamAdapter(int[] themeColors, ItemClick itemClick) {
        this.themeColors = themeColors;
        this.itemClick = itemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        switch (i) {
            case HEADER:
                viewHolder = PinnedHeaderViewHolder.getPinnedHeaderViewHolder(viewGroup);
                break;
            default:
                viewHolder = GroupViewHolder.getGroupViewHolder(viewGroup);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Switches on the position, not the view type. Position 0 is the header, and position i
        // binds dataSource.get(i-1), so position 3 shows the third team.
        switch (i) {
            case 0:
                onBindTeamHeadViewHolder((PinnedHeaderViewHolder) viewHolder);
                break;
            default:
                onBindTeamViewHolder((GroupViewHolder) viewHolder, dataSource.get(i-1), i);
                break;
        }
    }

    /**
     * 绑定团队列表头viewHolder
     */
    public void onBindTeamHeadViewHolder(PinnedHeaderViewHolder viewHolder) {
        viewHolder.setThemeColor(themeColors);
        viewHolder.setTitle("我的协作团队");
        viewHolder.setCount(dataSource.size());
        viewHolder.getRight_icon().setVisibility(View.GONE);
        // With 4 valid teams and 2 checked, the label offers select all; with 4 checked it offers
        // cancel. With no valid teams both counts are 0, so the cancel label shows.
        if (validCount != checked.size()) {
            viewHolder.setRightText(R.string.p_common_select_all);
        } else {
            viewHolder.setRightText(R.string.p_common_select_all_cancel);
        }
        viewHolder.getRight_text().setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.xsl_black_alpha_30));
        BaseActivity.preventRepeatedClick(viewHolder.getRight_text(), v -> {
            selectAll();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void selectAll() {
        // Equal sizes mean all are selected, so this clears. Otherwise checked is replaced by a
        // new list of the valid teams, and lists returned earlier by getChecked no longer follow
        // it.
        if (checked.size() == validCount) {
            checked.clear();
            notifyDataSetChanged();
        } else {
            checked = CooperatorIdsBean.getValidTeams(dataSource);
            notifyDataSetChanged();
        }
        // Passes nulls, so the listener must not depend on its arguments.
        if(itemClick!=null) itemClick.itemClick(null,null);

    }

    /**
     * 绑定团队viewHolder
     */
    public void onBindTeamViewHolder(GroupViewHolder groupViewHolder, Team team, int position) {
        groupViewHolder.setTeamSelect(team, checked.contains(team), themeColors);
        groupViewHolder.itemView.setOnClickListener(v -> {
            // Teams whose isCooperative() is true can't be toggled; their clicks are only tracked.
            if (team.isCooperative()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The toggle relies on Team.equals, because contains and remove use it.
            if (checked.contains(team)) {
                checked.remove(team);
            } else {
                checked.add(team);
            }
            // the header sits at position 0
            notifyItemChanged(0);
            notifyItemChanged(position);
            if(itemClick!=null) itemClick.itemClick(v,team);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header row, so an empty team list still shows the header.
        return dataSource.size()+1;
    }

    @Override
    public boolean isPinnedPosition(int position) {
        return getItemViewType(position) == HEADER;
    }

    @Override
    public void onBindPinnedViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        super.onBindPinnedViewHolder(viewHolder, i);
        // If the holder isn't a PinnedHeaderViewHolder, the cast fails and the failure is ignored.
        try {
            ((PinnedHeaderViewHolder) viewHolder).setPinned();
        } catch (Exception e) {
        }
    }

    public void setTeam(List<Team> list) {
        dataSource.clear();
        // A null list leaves only the header.
        if(list!=null)dataSource.addAll(list);
        validCount = CooperatorIdsBean.getValidCooperatorIds(dataSource).size();
        notifyDataSetChanged();
    }

    public List<Team> getChecked() {
        return checked;
    }

    @Override
    public int getItemViewType(int position) {
        if(position==0) return HEADER;
        else return ITEM_TEAM;
    }

    interface ItemClick {
        void itemClick(View v, Team team);
    }
}
