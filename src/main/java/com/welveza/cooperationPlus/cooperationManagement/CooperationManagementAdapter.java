/*
 * Drives a two-section list of a patient's collaborators: individual users first, then teams, each
 * section under a pinned header row. Both lists live in a FolderDataSource that maps adapter
 * positions to rows. setUser and setTeam replace a list and refresh everything, while
 * setEnableCooperate rebinds only the team header. Binding a team row wires an action sheet. Its
 * confirmed removal deletes the team on the server, drops it from the local list, and reports back
 * through the Listener and the patient event bus.
 */
package com.welveza.cooperationPlus.cooperationManagement;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.recordlist.folderPatient.FolderDataSource;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.eventbus.event.PatientUpdatedEvent;
import com.welveza.cooperationPlus.loadData.CooperationDataSource;
import com.welveza.cooperationPlus.model.CooperatorIdsBean;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.cooperationPlus.model.User;
import com.welveza.cooperationPlus.teamManagement.viewholder.GroupViewHolder;
import com.welveza.cooperationPlus.teamManagement.viewholder.UserViewHolder;
import com.welveza.views.PinnedHeaderAdapter;
import com.welveza.views.PinnedHeaderViewHolder;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

public class CooperationManagementAdapter extends PinnedHeaderAdapter {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; ITEM_TEAM
     * is declared further down.
     */
    private static final int HEADER = 1;
    private static final int ITEM_USER = 2;
    Listener listener;
    int patientId;
    /**
     * Users are held as the T list and teams as the P list; every position calculation below reads
     * its counts and header positions from this object.
     */
    FolderDataSource<User, Team, String, String> dataSource = new FolderDataSource<>();
    /**
     * Controls whether the team header shows its add-team action; it is changed only through
     * setEnableCooperate.
     */
    private boolean enableCooperate;
    private int[] themeColors;

    public CooperationManagementAdapter(int patientId, Listener listener, int[] themeColors) {
        this.patientId = patientId;
        // The team header is shown from the start, while the user header stays hidden until
        // setUser receives a non-empty list.
        dataSource.setShowPHeader(true);
        dataSource.setShowTHeader(false);
        dataSource.setTShrink(false);
        this.listener = listener;
        this.themeColors = themeColors;
    }

    private static final int ITEM_TEAM = 3;

    /**
     * Any view type other than HEADER or ITEM_USER falls through to the team holder, so an
     * unexpected code still yields a GroupViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //viewHolde分三种，用户的，团队的，和定义的头部（用户或团队的head，使用一个viewHolder）
        switch (viewType) {
            case HEADER:
                return PinnedHeaderViewHolder.getPinnedHeaderViewHolder(parent);
            case ITEM_USER:
                return UserViewHolder.getUserViewHolder(parent);
            case ITEM_TEAM:
            default:
                return GroupViewHolder.getGroupViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Header positions are checked before the range tests, since position 0 would otherwise
        // fall into the user range. User rows sit below getTItemCount, shifted by one for their
        // header, and team rows follow after it. With getTItemCount returning 3, position 2 binds
        // user index 1 and position 5 binds team index 5 - 1 - 3 = 1.
        if (i == dataSource.getTHeadPosition()) {
            onBindUserHeadViewHolder((PinnedHeaderViewHolder) holder);
        } else if (i == dataSource.getPHeadPosition()) {
            onBindTeamHeadViewHolder((PinnedHeaderViewHolder) holder);
        } else if (i < dataSource.getTItemCount()) {
            onBindUserViewHolder((UserViewHolder) holder, dataSource.getTList().get(i - 1));
        } else if (i > dataSource.getTItemCount()) {
            onBindTeamViewHolder((GroupViewHolder) holder, dataSource.getPList().get(i - 1 - dataSource.getTItemCount()), i);
        }
    }

    /**
     * Binds the individual-collaborator header with the current user count and hides both
     * right-side controls.
     */
    public void onBindUserHeadViewHolder(PinnedHeaderViewHolder holder) {
        holder.setThemeColor(themeColors);
        holder.setTitle("个人协作");
        holder.setCount(dataSource.getTList().size());
        holder.getRight_text().setVisibility(View.GONE);
        holder.getRight_icon().setVisibility(View.GONE);
        BaseActivity.preventRepeatedClick(holder.getRight_text(), v -> {
            if (listener != null) {
                listener.shareToPerson();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Binds the team header with the team count. The add-team text is visible only while
     * enableCooperate is true, and tapping it calls Listener.shareToTeam.
     */
    public void onBindTeamHeadViewHolder(PinnedHeaderViewHolder holder) {
        holder.setThemeColor(themeColors);
        holder.setTitle("团队协作");
        holder.setCount(dataSource.getPList().size());
        holder.getRight_icon().setVisibility(View.GONE);
        holder.getRight_text().setVisibility(enableCooperate ? View.VISIBLE : View.GONE);
        holder.setRightText("添加协作团队", R.drawable.icon_main_add);
        BaseActivity.preventRepeatedClick(holder.getRight_text(), v -> {
            if (listener != null) {
                listener.shareToTeam();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void onBindUserViewHolder(UserViewHolder holder, User bean) {
        holder.setUser(bean);
    }

    public void onBindTeamViewHolder(GroupViewHolder holder, Team group, int i) {
        // The lambda handed to setTeamManage builds and shows a fresh action sheet each time it
        // runs.
        holder.setTeamManage(group, themeColors, () -> {
            List<SpannableString> spannableStrings = new ArrayList<>();
            Resources res = holder.itemView.getResources();
            // The remove entry is added only when bit 0 of the team's ACL code is set. A code of 5
            // (binary 101) gives 1 and adds it; a code of 4 gives 0 and leaves the sheet without a
            // remove entry.
            if (1 == (group.getAclCode() & 1)) {
                SpannableString editTitle = new SpannableString(res.getString(R.string.remove_team, group.getName()));
                // The entry text is colored with xsl_sub_red across its full length.
                editTitle.setSpan(new ForegroundColorSpan(res.getColor(com.obleren.R.color.xsl_sub_red)), 0, editTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStrings.add(editTitle);
            }
            // Tapping a sheet entry opens a cancellable confirmation dialog in which only the
            // right button acts.
            new BottomDialog(holder.itemView.getContext())
                    .setClick(position -> XAlert.create(holder.itemView.getContext())
                            .setPositiveStyle("确认移除该团队？", "移除当前团队时，会对协作者进行通知，您确定移除吗？", "取消", "确定", new XAlertCallback() {
                                @Override
                                public void onLeftButtonClick() {

                                }

                                @Override
                                public void onRightButtonClick(String... texts) {
                                    // Without a connection the delete is not attempted and only a
                                    // warning toast appears.
                                    if (!NetworkUtils.isNetworkConnected()) {
                                        ToastWrapper.warn(R.string.common_check_network_delete_failed);
                                    } else {
                                        // The request names the patient and marks the cooperator
                                        // as a GROUP whose id is the team id.
                                        CooperatorIdsBean cooperatorIdsBean = new CooperatorIdsBean();
                                        cooperatorIdsBean.setPatientId(patientId);
                                        cooperatorIdsBean.setType("GROUP");
                                        cooperatorIdsBean.setCooperatorId(group.getId());
                                        // Deletes the cooperation on the server. On failure the
                                        // error message is shown as a warning toast and the list
                                        // stays as it was.
                                        CooperationDataSource.deleteCooperative(cooperatorIdsBean)
                                                .subscribe(unused -> {
                                                            // Removes by object, then notifies the position the
                                                            // team holds in the list at this moment.
                                                            int index = dataSource.getPList().indexOf(group);
                                                            // A negative index means the team is no longer in
                                                            // the list, for example after setTeam replaced it,
                                                            // so nothing is removed or notified. The notified
                                                            // position adds the header slot and the user
                                                            // section. Index 0 with getTItemCount returning 3
                                                            // notifies position 4, matching the mapping in
                                                            // onBindViewHolder.
                                                            if (index >= 0) {
                                                                dataSource.getPList().remove(index);
                                                                notifyItemRemoved(index + 1 + dataSource.getTItemCount());
                                                            }
                                                            // After the local removal the listener is asked to
                                                            // update teams, and a REFRESH_TO_TOP patient update
                                                            // is posted on the patient event bus.
                                                            listener.updateTeam();
                                                            ToastWrapper.success("移除成功");
                                                            PatientEventBus.notifyPatientUpdated(PatientUpdatedEvent.REFRESH_TO_TOP);
                                                        },
                                                        e -> ToastWrapper.warn(e.getMessage()));
                                    }
                                }
                            })
                            .setCancellable(true)
                            .show()).setSpanDataSource(spannableStrings).IsaddCancelItem(true).show();
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.getItemCount();
    }

    /**
     * The same value onBindViewHolder and getItemViewType use as the boundary between user rows
     * and team rows.
     */
    public int getUserItemCount() {
        return dataSource.getTItemCount();
    }

    public int getTeamItemCount() {
        return dataSource.getPItemCount();
    }

    public boolean isEnableCooperate() {
        return enableCooperate;
    }

    /**
     * Only the team header reads this flag, so only its position is rebound.
     */
    public void setEnableCooperate(boolean enableCooperate) {
        this.enableCooperate = enableCooperate;
        notifyItemChanged(dataSource.getPHeadPosition());
    }

    public interface Listener {
        void shareToPerson();

        void shareToTeam();

        void updateTeam();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 and the position equal to getTItemCount are the two header rows; everything
        // between them is a user row and everything after is a team row. With getTItemCount
        // returning 3, positions 0 and 3 are headers, 1 and 2 are users, and 4 onward are teams.
        if (position == 0 || position - dataSource.getTItemCount() == 0) {
            return HEADER;
        }
        if (position < dataSource.getTItemCount()) {
            return ITEM_USER;
        } else {
            return ITEM_TEAM;
        }
    }

    @Override
    public boolean isPinnedPosition(int position) {
        return getItemViewType(position) == HEADER;
    }

    @Override
    public void onBindPinnedViewHolder(RecyclerView.ViewHolder viewHolder, int pinnedPosition) {
        super.onBindPinnedViewHolder(viewHolder, pinnedPosition);

        // Switches the pinned copy into its pinned appearance; a holder that is not a
        // PinnedHeaderViewHolder is left as it is.
        try {
            PinnedHeaderViewHolder holder = (PinnedHeaderViewHolder) viewHolder;
            holder.setPinned();
        } catch (Exception e) {
        }
    }

    public void setUser(List<User> users) {
        // The user header is turned on only for a non-null, non-empty list.
        if (users != null && users.size() > 0) {
            dataSource.setShowTHeader(true);
        } else {
            dataSource.setShowTHeader(false);
        }
        dataSource.setTList(users);
        notifyDataSetChanged();
    }

    public void setTeam(List<Team> teams) {
        dataSource.setPList(teams);
        // Refreshes the whole list, since the number of team rows may have changed.
        notifyDataSetChanged();
    }
}
