/*
 * Lists the teams that can be shared with under one pinned header at position 0, and tracks which
 * teams are checked. Teams whose isCooperative is true cannot be toggled. validCount, recomputed
 * in setTeam, is compared with the checked count to decide whether the header offers select-all or
 * cancel. Every change to the checked list is reported through ItemClick so the host can update
 * its confirm button.
 */
package com.welveza.cooperationPlus.cooperationManagement.shareToTeam;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.cooperationPlus.model.CooperatorIdsBean;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.cooperationPlus.teamManagement.viewholder.GroupViewHolder;
import com.welveza.views.PinnedHeaderAdapter;
import com.welveza.views.PinnedHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

public class shareToTeamAdapter extends PinnedHeaderAdapter {
    private static final int HEADER = 1;
    private static final int ITEM_TEAM = 3;
    /**
     * Size of the list getValidCooperatorIds returns for the current teams; the select-all state
     * is judged against it.
     */
    private int validCount;
    private List<Team> dataSource = new ArrayList<>();
    /**
     * Teams currently selected; selectAll may replace this list with a new one.
     */
    private List<Team> checked = new ArrayList<>();
    private int[] themeColors;
    private ItemClick itemClick;

    public shareToTeamAdapter(int[] themeColors, ItemClick itemClick) {
        this.themeColors = themeColors;
        this.itemClick = itemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER:
                return PinnedHeaderViewHolder.getPinnedHeaderViewHolder(parent);
            case ITEM_TEAM:
            default:
                return GroupViewHolder.getGroupViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Position 0 is the header, so team rows are shifted by one: position 3 binds team index
        // 2.
        if (i == 0) {
            onBindTeamHeadViewHolder((PinnedHeaderViewHolder) holder);
        } else {
            onBindTeamViewHolder((GroupViewHolder) holder, dataSource.get(i - 1), i);
        }
    }

    public void onBindTeamHeadViewHolder(PinnedHeaderViewHolder holder) {
        holder.setThemeColor(themeColors);
        holder.setTitle("我的协作团队");
        holder.setCount(dataSource.size());
        holder.getRight_icon().setVisibility(View.GONE);
        // When the checked count equals validCount, the header offers to cancel the selection;
        // otherwise it offers select all. With 3 valid teams and 1 checked it shows select all.
        if (validCount != checked.size()) {
            holder.setRightText(R.string.common_select_all);
        } else {
            holder.setRightText(com.welveza.followup.R.string.common_select_all_cancel);
        }
        holder.getRight_text().setTextColor(holder.itemView.getContext().getResources().getColor(com.obleren.R.color.xsl_black_alpha_30));
        BaseActivity.preventRepeatedClick(holder.getRight_text(), v -> {
            selectAll();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void selectAll() {
        // Toggles between none and all. When the checked count already equals validCount the
        // selection is cleared; otherwise it becomes the list getValidTeams returns. With 3 valid
        // teams and 1 checked, the first call selects the valid teams and a second call clears
        // them.
        if (checked.size() == validCount) {
            checked.clear();
            notifyDataSetChanged();
        } else {
            checked = CooperatorIdsBean.getValidTeams(dataSource);
            notifyDataSetChanged();
        }
        if (itemClick != null) {
            // Called with nulls because no single row was tapped; the host only reads the checked
            // list.
            itemClick.itemClick(null, null);
        }
    }

    public void onBindTeamViewHolder(GroupViewHolder holder, Team bean, int position) {
        holder.setTeamSelect(bean, checked.contains(bean), themeColors);
        holder.itemView.setOnClickListener(v -> {
            // Teams already cooperating ignore taps apart from the analytics call and are never
            // added to checked here.
            if (bean.isCooperative()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (checked.contains(bean)) {
                checked.remove(bean);
            } else {
                checked.add(bean);
            }
            // Rebinds the header so its select text follows the new checked count, and the tapped
            // row so its check state redraws. The position used is the one captured when the row
            // was bound.
            notifyItemChanged(0);
            notifyItemChanged(position);
            if (itemClick != null) {
                itemClick.itemClick(v, bean);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the header.
        return dataSource.size() + 1;
    }

    interface ItemClick {
        void itemClick(View view, Team bean);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER;
        }
        return ITEM_TEAM;
    }

    @Override
    public boolean isPinnedPosition(int position) {
        return getItemViewType(position) == HEADER;
    }

    @Override
    public void onBindPinnedViewHolder(RecyclerView.ViewHolder viewHolder, int pinnedPosition) {
        super.onBindPinnedViewHolder(viewHolder, pinnedPosition);

        // Applies the pinned appearance; a holder of another type is left untouched.
        try {
            PinnedHeaderViewHolder holder = (PinnedHeaderViewHolder) viewHolder;
            holder.setPinned();
        } catch (Exception e) {
        }
    }

    public void setTeam(List<Team> teams) {
        // A null list is treated as empty, and validCount is recomputed before the refresh so the
        // header text matches the new teams.
        dataSource.clear();
        if (teams != null) {
            dataSource.addAll(teams);
        }
        validCount = CooperatorIdsBean.getValidCooperatorIds(dataSource).size();
        notifyDataSetChanged();
    }

    public List<Team> getChecked() {
        // Returns the adapter's own list, not a copy.
        return checked;
    }
}
