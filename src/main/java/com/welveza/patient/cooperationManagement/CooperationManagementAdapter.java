/*
 * RecyclerView adapter for one list with two sections, cooperating users and cooperating teams,
 * each led by a header row that stays pinned while scrolling. Rows come from a FolderDataSource
 * that holds users as its T list and teams as its P list, and view types, binding and counts are
 * all derived from its item counts and header positions. setUser and setTeam replace the lists and
 * refresh everything, while setEnableCooperate rebinds only the team header. A team row's menu can
 * remove the team on the server, then drop it locally and ask the listener to reload teams.
 */
package com.welveza.patient.cooperationManagement;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.group.CooperatorIdsBean;
import com.welveza.baseService.model.group.Team;
import com.welveza.baseService.model.group.User;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.welveza.patient.viewHolder.FolderDataSource;
import com.welveza.patient.viewHolder.GroupViewHolder;
import com.welveza.patient.viewHolder.UserViewHolder;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.welveza.views.PinnedHeaderAdapter;
import com.welveza.views.PinnedHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CooperationManagementAdapter extends PinnedHeaderAdapter {

    private final static int HEADER = 1;
    private final static int ITEM_USER = 2;
    private final static int ITEM_TEAM = 3;
    /**
     * May be null if the caller passed none; it is handed unchanged to the header and team
     * holders.
     */
    private int[] themeColors;

    public interface Listener {

        void shareToPerson();

        void shareToTeam();

        void updateTeam();
    }

    int patientId;
    private boolean enableCooperate;

    Listener listener;
    FolderDataSource<User, Team, String, String> dataSource = new FolderDataSource<>();

    public CooperationManagementAdapter(int patientId, Listener listener, int[] themeColors) {
        this.patientId = patientId;
        // The team header is always shown; the user header starts hidden and is switched on by
        // setUser.
        dataSource.setShowPHeader(true);
        dataSource.setShowTHeader(false);
        dataSource.setTShrink(false);
        this.listener = listener;
        this.themeColors = themeColors;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only HEADER and ITEM_USER are matched; every other view type, ITEM_TEAM included, gets a
        // group holder.
        switch (viewType) {
            case HEADER:
                return PinnedHeaderViewHolder.getPinnedHeaderViewHolder(parent);
            case ITEM_USER:
                return UserViewHolder.getUserViewHolder(parent);
            default:
                return GroupViewHolder.getGroupViewHolder(parent);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers are matched by position first. The remaining rows are users below getTItemCount
        // and teams above it, each cast to the holder type that getItemViewType chose.
        if (position == dataSource.getTHeadPosition()) {
            onBindUserHeadViewHolder((PinnedHeaderViewHolder) holder);
        } else if (position == dataSource.getPHeadPosition()) {
            onBindTeamHeadViewHolder((PinnedHeaderViewHolder) holder);
        } else if (position < dataSource.getTItemCount()) {
            onBindUserViewHolder((UserViewHolder) holder, dataSource.getTList().get(position - 1));
        } else if (position > dataSource.getTItemCount()) {
            // For example, if getTItemCount is 4, positions 1 to 3 are users 0 to 2, position 4 is
            // the team header, and position 5 maps to team 0 as 5 - 1 - 4.
            int groupPosition = position - 1 - dataSource.getTItemCount();
            onBindTeamViewHolder((GroupViewHolder) holder, dataSource.getPList().get(groupPosition), position);
        }
    }

    public void onBindUserHeadViewHolder(final PinnedHeaderViewHolder holder) {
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

    public void onBindTeamHeadViewHolder(final PinnedHeaderViewHolder holder) {
        holder.setThemeColor(themeColors);
        holder.setTitle("团队协作");
        holder.setCount(dataSource.getPList().size());
        holder.getRight_icon().setVisibility(View.GONE);
        // The add-team entry shows only while cooperation is enabled; setEnableCooperate rebinds
        // this row when the flag changes.
        holder.getRight_text().setVisibility(enableCooperate ? View.VISIBLE : View.GONE);
        holder.setRightText("添加协作团队", R.drawable.xsl_icon_icon_add_main);

        BaseActivity.preventRepeatedClick(holder.getRight_text(), v -> {
            if (listener != null) {
                listener.shareToTeam();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void onBindUserViewHolder(final UserViewHolder holder, final User user) {
        holder.setUser(user);

    }

    public void onBindTeamViewHolder(final GroupViewHolder holder, final Team team, int position) {
        holder.setTeamManage(team, themeColors, () -> {
            List<Object> objects = new ArrayList<>();
            Resources resources = holder.itemView.getResources();
            // lowest ACL bit allows removing the team
            if (1 == (team.getAclCode() & 1)) {
                SpannableString spannableString = new SpannableString(resources.getString(R.string.p_remove_team, team.getName()));
                ForegroundColorSpan span = new ForegroundColorSpan(resources.getColor(R.color.xsl_sub_red));
                spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                objects.add(spannableString);
            }
            new BottomDialog(holder.itemView.getContext())
                    .setClick(v -> XAlert.create(holder.itemView.getContext()).setPositiveStyle("确认移除该团队？", "移除当前团队时，会对协作者进行通知，您确定移除吗？", "取消", "确定", new XAlertCallback() {
                        @Override
                        public void onRightButtonClick(String... input) {
                            // Without a network connection the user is warned and no request is
                            // sent.
                            if (!NetworkUtils.isNetworkConnected()) {
                                ToastWrapper.warn(R.string.patient_check_network_failed);
                                return;
                            }
                            // The request names the patient, the type GROUP and the team's id.
                            CooperatorIdsBean cooperatorIdsBean = new CooperatorIdsBean();
                            cooperatorIdsBean.setPatientId(patientId);
                            cooperatorIdsBean.setType("GROUP");
                            cooperatorIdsBean.setCooperatorId(team.getId());
                            PatientTools.deleteCooperative(holder.itemView.getContext(), cooperatorIdsBean).subscribe(object -> {
                                // The team is removed locally and its row animated out, then a
                                // server reload follows through updateTeam. The row position is
                                // read from the holder at removal time.
                                dataSource.getPList().remove(team);
                                notifyItemRemoved(holder.getAdapterPosition());
                                listener.updateTeam();
                                ToastWrapper.success("移除成功");
                            }, error -> {
                                // On failure the list is left unchanged and the error message is
                                // shown.
                                ToastWrapper.warn(error.getMessage());
                            });
                        }

                        @Override
                        public void onLeftButtonClick() {
                        }
                    }).setCancellable(true).show())
                    .setSpanDataSource(objects)
                    .IsaddCancelItem(true)
                    .show();
        });

    }

    @Override
    public int getItemCount() {
        return dataSource.getItemCount();
    }

    public int getUserItemCount() {
        return dataSource.getTItemCount();
    }

    public int getTeamItemCount() {
        return dataSource.getPItemCount();
    }

    public boolean isEnableCooperate() {
        return enableCooperate;
    }

    public void setEnableCooperate(boolean enableCooperate) {
        this.enableCooperate = enableCooperate;
        // Only the team header row is refreshed, since it is the only row bound from
        // enableCooperate.
        notifyItemChanged(dataSource.getPHeadPosition());
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 and position getTItemCount are headers. With getTItemCount 4, positions 1 to
        // 3 are users and 5 onward are teams. If getTItemCount is 0, only position 0 is a header
        // and every later row is a team.
        if (position == 0 || position - dataSource.getTItemCount() == 0) {
            return HEADER;
        } else if (position < dataSource.getTItemCount()) {
            return ITEM_USER;
        } else {
            return ITEM_TEAM;
        }
    }

    @Override
    public boolean isPinnedPosition(int position) {
        // Every header row, user or team, is pinned.
        return getItemViewType(position) == HEADER;
    }

    @Override
    public void onBindPinnedViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindPinnedViewHolder(holder, position);
        // setPinned applies only to header holders; any exception here, such as a failed cast, is
        // ignored.
        try {
            ((PinnedHeaderViewHolder) holder).setPinned();
        } catch (Exception e) {
            //ignore
        }
    }

    public void setUser(List<User> userList) {
        // The user header is shown only for a non-empty list; a null or empty list hides it. The
        // whole list is redrawn because the team rows' positions depend on the user count.
        if (userList != null && userList.size() > 0) {
            dataSource.setShowTHeader(true);
        } else {
            dataSource.setShowTHeader(false);
        }

        dataSource.setTList(userList);
        notifyDataSetChanged();
    }

    public void setTeam(List<Team> teamList) {
        dataSource.setPList(teamList);

        // A full refresh is signalled, because the team count may differ from the previous list.
        notifyDataSetChanged();
    }
}
