/*
 * Shows one RecyclerView list in two sections: a pinned "子团队" header with the team rows, then a
 * pinned patient header with the patient rows. Every position is mapped through the
 * FolderDataSource it shares with the activity. getItemViewType and onBindViewHolder both work out
 * a row's section from dataSource.getTItemCount(), the row count of the team section including its
 * header. setTeams and setPatient replace data and redraw the whole list. deleteItemById, setCount
 * and teamShrink send narrower change notices. Clicks go back through onClickLister, which
 * TeamMainActivity implements.
 */
package com.welveza.cooperationPlus.teamManagement.teamMain;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.patientlist.components.PatientItemViewHolder;
import com.seltetro.patient.patientlist.components.TeamItemViewHolder;
import com.seltetro.patient.recordlist.folderPatient.FolderDataSource;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.utils.AuthUtil;
import com.welveza.views.PinnedHeaderAdapter;
import com.welveza.views.PinnedHeaderViewHolder;

import java.util.List;

import rx.Subscription;

public class TeamMainAdapter extends PinnedHeaderAdapter {

    /**
     * 患者ViewHolder  ==3
     */
    private static final int ITEM_PATIENT = 3;
    /**
     * 团队ViewHolder  ==2
     */
    private static final int ITEM_TEAM = 2;
    /**
     * 头ViewHolder ==1
     */
    private static final int HEADER = 1;

    private onClickLister listen;
    private FolderDataSource<Team, PatientInfo, String, String> dataSource;
    /**
     * Holds the activity's sort field and is passed to each patient row's setPatient.
     */
    private String timeType;
    private final String folderId;
    private int[] themeColors;
    private int groupAuthValue;
    /**
     * Number shown on the patient header. It is set by setCount and lowered by one for each
     * deletion, apart from how many patients are loaded.
     */
    private int count;
    private String patientTitle;

    /**
     * Both section headers start enabled. setTeams later turns the team header off when the team
     * list is null or empty.
     */
    public TeamMainAdapter(String folderId
            , String timeType
            , FolderDataSource<Team, PatientInfo, String, String> dataSource
            , int groupAuthValue
            , int[] themeColors
            , String patientTitle
            , onClickLister listen) {
        this.folderId = folderId;
        this.timeType = timeType;
        this.dataSource = dataSource;
        this.themeColors = themeColors;
        this.listen = listen;
        this.groupAuthValue = groupAuthValue;
        this.patientTitle = patientTitle;
        dataSource.setShowPHeader(true);
        dataSource.setShowTHeader(true);
    }

    public void setCount(int count) {
        this.count = count;
        // Only the patient header row is redrawn.
        notifyItemChanged(dataSource.getPHeadPosition());
    }

    public int getPatientCount() {
        // Counts loaded patients, or 0 before any list is set. The activity uses it to work out
        // the next page.
        return dataSource.getPList() != null ? dataSource.getPList().size() : 0;
    }

    public int getTeamCount() {
        return dataSource.getTItemCount();
    }

    public void setTeams(List<Team> teams) {
        dataSource.setTList(teams);
        if (teams != null && teams.size() > 0) {
            dataSource.setShowTHeader(true);
        } else {
            dataSource.setShowTHeader(false);
        }
        // A full redraw is needed because a change in team count moves every patient row.
        notifyDataSetChanged();
    }

    public void setPatient(List<PatientInfo> patientList) {
        dataSource.setPList(patientList);
        notifyDataSetChanged();

    }

    /**
     * Patient index i sits at adapter row i + getTItemCount() + 1. Example: with a header and two
     * teams the team section has 3 rows, so patient 0 is row 4. Deleting it removes row 4 and
     * rebinds the rows after it, which each moved up one place. An unknown id changes nothing,
     * including the count.
     */
    public void deleteItemById(int patientId) {
        List<PatientInfo> patientList = dataSource.getPList();
        int pos = -1;
        for (int i = 0; i < patientList.size(); i++) {
            if (patientId == patientList.get(i).getId()) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            patientList.remove(pos);
            notifyItemRemoved(pos + dataSource.getTItemCount() + 1);
            notifyItemRangeChanged(pos + dataSource.getTItemCount() + 1, patientList.size() - pos);
            count = count - 1;
            notifyItemChanged(dataSource.getPHeadPosition());
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only these three types.
        switch (viewType) {
            case HEADER:
                return PinnedHeaderViewHolder.getPinnedHeaderViewHolder(parent);
            case ITEM_TEAM:
                View team = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_list_info_item, parent, false);
                return new TeamItemViewHolder(team);
            case ITEM_PATIENT:
                View patient = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_list_info_item, parent, false);
                return new PatientItemViewHolder(patient);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers are matched by the data source's header positions first. Patients then index
        // position - getTItemCount() - 1 and teams index position - 1.
        if (position == dataSource.getTHeadPosition()) {
            onBindTeamHeaderViewHolder((PinnedHeaderViewHolder) holder);
        } else if (position == dataSource.getPHeadPosition()) {
            onBindPatientHeaderViewHolder((PinnedHeaderViewHolder) holder);
        } else {
            if (getItemViewType(position) == ITEM_PATIENT) {
                onPatientBindViewHolder((PatientItemViewHolder) holder,
                        dataSource.getPList().get(position - dataSource.getTItemCount() - 1));
            } else {
                onTeamBindViewHolder((TeamItemViewHolder) holder,
                        dataSource.getTList().get(position - 1));
            }
        }
    }

    public void onPatientBindViewHolder(PatientItemViewHolder holder, PatientInfo patientInfo) {
        holder.setPatient(patientInfo, timeType);
        BaseActivity.preventRepeatedClick(holder.itemView, view -> {
            listen.itemOnClick(patientInfo);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // A long press is consumed only when a listener is set.
        holder.itemView.setOnLongClickListener(view -> {
            if (null != listen) {
                listen.itemOnLongClick(view, patientInfo);
                return true;
            }
            return false;
        });
    }

    public void onTeamBindViewHolder(TeamItemViewHolder holder, Team teamInfo) {
        holder.setTeam(teamInfo, themeColors);
        BaseActivity.preventRepeatedClick(holder.itemView, view -> {
            listen.itemOnClick(teamInfo);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // The row's more button has its own handler, separate from the row click.
        BaseActivity.preventRepeatedClick(holder.getMoreView(), view -> {
            listen.teamMoreOnClick(teamInfo);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    private void onBindTeamHeaderViewHolder(PinnedHeaderViewHolder holder) {
        holder.setTitle("子团队");
        holder.setThemeColor(themeColors);
        // This local count hides the field of the same name and holds the full team list size, not
        // the folded row count.
        int count = dataSource.getTList().size();
        holder.setCount(count);
        holder.getRight_text().setVisibility(View.GONE);
        // The fold icon appears only for more than 3 teams, and its image follows the current fold
        // state.
        if (count > 3) {
            if (dataSource.isTShrink()) {
                holder.getRight_icon().setImageResource(com.obleren.R.drawable.xsl_icon_unfold);
            } else {
                holder.getRight_icon().setImageResource(com.obleren.R.drawable.xsl_icon_fold);
            }
            holder.getRight_icon().setVisibility(View.VISIBLE);
        } else
            holder.getRight_icon().setVisibility(View.GONE);
        BaseActivity.preventRepeatedClick(holder.getRight_icon(), view -> {
            teamShrink(holder);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Flips the fold state and tells the list exactly which team rows appeared or disappeared,
     * using the row count before (x) and after the flip. Example: if folding takes the team rows
     * from 6 to 4, rows 4 and 5 are removed, and unfolding inserts 2 rows at 4. When the activity
     * passes a null holder, the icon is left alone here and is set from the state on its next
     * bind.
     */
    public void teamShrink(PinnedHeaderViewHolder holder) {
        int x = dataSource.getTItemCount();
        if (dataSource.isTShrink()) {
            dataSource.setTShrink(false);
            if (holder != null) {
                holder.getRight_icon().setImageResource(com.obleren.R.drawable.xsl_icon_fold);
            }
            notifyItemRangeInserted(x, dataSource.getTItemCount() - x);
        } else {
            dataSource.setTShrink(true);
            if (holder != null) {
                holder.getRight_icon().setImageResource(com.obleren.R.drawable.xsl_icon_unfold);
            }
            notifyItemRangeRemoved(dataSource.getTItemCount(), x - dataSource.getTItemCount());
        }
    }


    private void onBindPatientHeaderViewHolder(PinnedHeaderViewHolder holder) {
        holder.setThemeColor(themeColors);
        holder.setCount(count);
        holder.getRight_icon().setVisibility(View.GONE);
        holder.setTitle(patientTitle);
        // The add button shows only when AuthUtil.isNewPatient accepts this group's ACL value.
        // When offline a toast is shown and the add is skipped, and the click is tracked in both
        // cases.
        holder.getRight_text().setVisibility(AuthUtil.isNewPatient(groupAuthValue) ? View.VISIBLE : View.GONE);
        holder.setRightText("", R.drawable.icon_patient_add);
        BaseActivity.preventRepeatedClick(holder.getRight_text(), view -> {
            if (!NetworkUtils.isNetworkConnected()) {
                ToastWrapper.warn(R.string.common_check_network_failed);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            listen.addPatient();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    @Override
    public int getItemCount() {
        return dataSource.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with two teams, so getTItemCount() is 3: row 0 is a header, rows 1 and 2 are
        // teams, row 3 is a header and rows 4 and up are patients.
        if (position == 0 || position - dataSource.getTItemCount() == 0) {
            return HEADER;
        } else if (position > dataSource.getTItemCount()) {
            return ITEM_PATIENT;
        } else {
            return ITEM_TEAM;
        }
    }

    @Override
    public boolean isPinnedPosition(int position) {
        // Both section headers can be pinned.
        return getItemViewType(position) == HEADER;
    }

    @Override
    public void onBindPinnedViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindPinnedViewHolder(holder, position);
        // A holder that is not a PinnedHeaderViewHolder, or any exception from setPinned, is
        // ignored.
        try {
            ((PinnedHeaderViewHolder) holder).setPinned();
        } catch (Exception e) {
        }
    }


    /**
     * Row and header events the adapter reports. TeamMainActivity implements it and turns each
     * event into navigation or a presenter call.
     */
    public interface onClickLister {

        void addPatient();

        void itemOnClick(PatientInfo itemInfo);

        void itemOnClick(Team itemInfo);

        void itemOnLongClick(View view, Team itemInfo);

        void itemOnLongClick(View view, PatientInfo itemInfo);

        void addSubscription(Subscription subscription);

        void teamMoreOnClick(Team team);
    }

}
