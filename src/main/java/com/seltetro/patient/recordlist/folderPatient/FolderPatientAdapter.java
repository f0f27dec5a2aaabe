/*
 * Feeds a RecyclerView for one folder screen. Adapter position 0 is always a project row bound
 * through FolderProjectViewHolder, and every later position maps onto FolderDataSource after
 * subtracting MIN_SIZE. With isWorkflow set, the remaining rows come from the workflow item list,
 * and a single loading row stands in until that list has entries. Otherwise they form a team
 * section and a patient section, each opened by a pinnable header row. Mutating methods change the
 * data source's lists first, then issue notify calls whose positions come from the team item count
 * and the patient index, and row clicks, header buttons and project-row requests go to the
 * onClickLister given at construction.
 */
package com.seltetro.patient.recordlist.folderPatient;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.db.PatientBasicInfoDao;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.model.ProjectWorkflow;
import com.seltetro.patient.model.ProjectWorkflowItem;
import com.seltetro.patient.patientlist.components.FolderProjectViewHolder;
import com.seltetro.patient.patientlist.components.PatientItemViewHolder;
import com.seltetro.patient.patientlist.components.TeamItemViewHolder;
import com.seltetro.patient.patientlist.components.WorkLoadingItemViewHolder;
import com.seltetro.patient.patientlist.components.WorkflowDataItemViewHolder;
import com.seltetro.patient.patientlist.components.WorkflowHeaderFooterItemViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.business.module.FolderInfo;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.views.PinnedHeaderAdapter;
import com.welveza.views.PinnedHeaderViewHolder;
import com.obleren.xDesign.Utils.BitmapGradientUtils;

import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * In normal mode, data offset 0 (position minus one) is the team header, offsets below
 * getTItemCount are teams, offset getTItemCount is the patient header and higher offsets are
 * patients. With getTItemCount 3 and five patients the positions are: project 0, team header 1,
 * teams 2 and 3, patient header 4, patients 5 to 9.
 */
public class FolderPatientAdapter extends PinnedHeaderAdapter<RecyclerView.ViewHolder> {
    private final String folderId;
    private onClickLister listen;
    /**
     * Number of rows in front of the data source's rows, which is the project row. It is added to
     * every data offset to get an adapter position, and patient positions add it a second time for
     * the patient header.
     */
    public static final int MIN_SIZE = 1;
    private int[] themeColors;
    /**
     * View type returned only for position 0, the project row.
     */
    private static final int PROJECT = 0;
    private FolderInfo folderInfo;
    private String status;
    private int count;
    private String timeType;
    /**
     * Project row holder kept from the most recent PROJECT onCreateViewHolder, so unread and
     * corner counts can be pushed into it; while it is null those updates are dropped.
     */
    private FolderProjectViewHolder mFolderProjectViewHolder;
    private FolderDataSource<Team, PatientInfo, ProjectWorkflow, ProjectWorkflowItem> folderDataSource = new FolderDataSource<>();
    /**
     * isPinnedPosition pins header rows only while this equals MODE_NORMAL.
     */
    private int layoutMode = MODE_NORMAL;
    private static final int MODE_NORMAL = 1;
    private static final int MODE_WORKFLOW = 2;
    private static final int HEADER = 1;
    private static final int ITEM_TEAM = 2;
    private static final int ITEM_PATIENT = 3;
    /**
     * The workflow view types are the same numbers ProjectWorkflowItem.getType returns, so
     * getItemViewType can return an item's type directly and onBindViewHolder can switch on it.
     */
    public static final int ITEM_WORKFLOW_HEADER = 5;
    public static final int ITEM_WORKFLOW_FOOTER = 6;
    public static final int ITEM_WORKFLOW_DATA = 7;
    private static final int ITEM_WORKFLOW_LOADING = 8;
    private boolean isWorkflow = false;
    /**
     * Request time of the last unread count shown on the project row, used to reject older
     * responses.
     */
    private long mLastUnreadCountTime = 0;


    /**
     * The data source receives the list reference and the negation of showPHeader. isWorkflow is
     * stored both here and in the data source, and getItemViewType and onBindViewHolder read the
     * copy held here.
     */
    public FolderPatientAdapter(String folderId, boolean showPHeader, String type, List<PatientInfo> list,
                                onClickLister listen, boolean isWorkflow) {
        this.folderId = folderId;
        folderDataSource.setPList(list);
        folderDataSource.setShowPHeader(!showPHeader);
        this.listen = listen;
        this.isWorkflow = isWorkflow;
        this.timeType = type;
        folderDataSource.setWorkflow(isWorkflow);
    }

    /**
     * A count is applied only when requestTime is strictly newer than the last applied one, so
     * after a response stamped 200 is shown, a late one stamped 150 is ignored. If the project
     * holder does not exist yet, the count is dropped and the timestamp stays unchanged.
     */
    public void setFollowupUnreadCount(int count, long requestTime) {
        if (mFolderProjectViewHolder != null) {
            if (requestTime > mLastUnreadCountTime) {
                mLastUnreadCountTime = requestTime;
                mFolderProjectViewHolder.setFollowupUnreadCount(count);
            }
        }
    }

    /**
     * Pushes per-button counts into the project row and then rebinds every row; nothing happens
     * before the project holder exists.
     */
    public void updateButtonCornerCount(Map<String, Integer> count) {
        if (mFolderProjectViewHolder != null) {
            mFolderProjectViewHolder.updateButtonCornerCount(count);
            notifyDataSetChanged();
        }
    }

    /**
     * Title for the patient header, read on each bind; setPatientTitle does not notify, so a new
     * title shows at that header's next bind.
     */
    private String patientTitle = "";

    public void setPatientTitle(String patientTitle) {
        this.patientTitle = patientTitle;
    }


    /**
     * Inflates one layout per view type, and any unknown type falls back to a patient row.
     * Creating a PROJECT holder also replaces the stored mFolderProjectViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case PROJECT: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linear_layout, parent, false);
                mFolderProjectViewHolder = new FolderProjectViewHolder(view);
                return mFolderProjectViewHolder;
            }
            case HEADER: {
                return PinnedHeaderViewHolder.getPinnedHeaderViewHolder(parent);
            }
            case ITEM_TEAM: {
                View viewTeam = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_list_info_item, parent, false);
                return new TeamItemViewHolder(viewTeam);
            }
            case ITEM_PATIENT: {
                View viewPatient = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_list_info_item, parent, false);
                return new PatientItemViewHolder(viewPatient);
            }
            case ITEM_WORKFLOW_HEADER: {
                View viewWorkflowHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_workflow_header, parent, false);
                return new WorkflowHeaderFooterItemViewHolder(viewWorkflowHeader);
            }
            case ITEM_WORKFLOW_FOOTER: {
                View viewWorkflowFooter = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_workflow_footer, parent, false);
                return new WorkflowHeaderFooterItemViewHolder(viewWorkflowFooter);
            }
            case ITEM_WORKFLOW_DATA: {
                View viewWorkflowData = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_workflow_data, parent, false);
                return new WorkflowDataItemViewHolder(viewWorkflowData);
            }
            case ITEM_WORKFLOW_LOADING: {
                View viewWorkflowLoading = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_loading_item, parent, false);
                return new WorkLoadingItemViewHolder(viewWorkflowLoading);
            }
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_list_info_item, parent, false);
                return new PatientItemViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the project row. The loading type is checked before the list lookup
        // because the workflow list is empty in that state and get(position - 1) would fail.
        if (isWorkflow) {
            if (position == 0) {
                onBindProjectViewHolder((FolderProjectViewHolder) holder);
            } else {
                if (getItemViewType(position) == ITEM_WORKFLOW_LOADING) {
                    onBindProjectWorkflowHeaderViewHolder((WorkLoadingItemViewHolder) holder);
                    return;
                }
                // The item index is the position minus the project row. getItemViewType picked the
                // holder class from this same item's type, so the casts below match: header and
                // footer items carry a String, data items a PhasesBean.
                ProjectWorkflowItem workflowItem = folderDataSource.getWorkflowList().get(position - 1);
                switch (workflowItem.getType()) {
                    case ITEM_WORKFLOW_HEADER:
                    case ITEM_WORKFLOW_FOOTER: {
                        onBindProjectWorkflowHeaderFooterViewHolder((WorkflowHeaderFooterItemViewHolder) holder, workflowItem);
                    }
                    break;
                    case ITEM_WORKFLOW_DATA: {
                        onBindProjectWorkflowItemViewHolder((WorkflowDataItemViewHolder) holder, (ProjectWorkflow.PhasesBean) workflowItem.getData());
                    }
                }
            }
        } else {
            // With data offset = position - 1, the data source's head positions select the header
            // binds. Offsets past getTItemCount are patients at index offset - 1 - getTItemCount;
            // for example, position 6 with getTItemCount 3 gives offset 5 and patient index 1.
            // Smaller offsets are teams at index offset - 1.
            if (position < MIN_SIZE) {
                onBindProjectViewHolder((FolderProjectViewHolder) holder);
            } else {
                if (position - 1 == folderDataSource.getTHeadPosition()) {
                    onBindTeamHeaderViewHolder((PinnedHeaderViewHolder) holder);
                } else if (position - 1 == folderDataSource.getPHeadPosition()) {
                    onBindPatientHeaderViewHolder((PinnedHeaderViewHolder) holder);
                } else if (position - 1 > folderDataSource.getTItemCount()) {
                    onBindPatientViewHolder((PatientItemViewHolder) holder, folderDataSource.getPList().get(position - 1 - 1 - folderDataSource.getTItemCount()));
                } else if (folderDataSource.getTItemCount() > position - 1) {
                    onBindTeamViewHolder((TeamItemViewHolder) holder, folderDataSource.getTList().get(position - 1 - 1));
                }
            }
        }
    }


    /**
     * A tap opens the team, the more button goes through preventRepeatedClick to ignore rapid
     * repeats, and a long press goes to the listener.
     */
    private void onBindTeamViewHolder(TeamItemViewHolder holder, final Team team) {
        holder.setTeam(team, themeColors);
        holder.itemView.setOnClickListener(v -> {
            if (listen != null) {
                listen.itemOnClick(team);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        BaseActivity.preventRepeatedClick(holder.getMoreView(), v -> {
            listen.teamMoreOnClick(team);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Returning true consumes the long press so no ordinary click follows it; with no
        // listener, false leaves the event to normal view handling.
        holder.itemView.setOnLongClickListener(v -> {
            if (listen != null) {
                listen.itemOnLongClick(v, team);
                return true;
            }
            return false;
        });
    }

    /**
     * Patient rows follow the same tap and long-press pattern as teams, and their text is
     * formatted with the current timeType.
     */
    private void onBindPatientViewHolder(PatientItemViewHolder holder, final PatientInfo patient) {
        holder.setPatient(patient, timeType);
        holder.itemView.setOnClickListener(v -> {
            if (listen != null) {
                listen.itemOnClick(patient);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listen != null) {
                listen.itemOnLongClick(v, patient);
                return true;
            }
            return false;
        });
    }

    /**
     * Binds the project row with the folder id, the latest folderInfo and the status. The callback
     * hands subscriptions, navigation requests and unread-count requests to the listener.
     */
    private void onBindProjectViewHolder(FolderProjectViewHolder projectViewHolder) {
        projectViewHolder.showBusinessEntrance(folderId, folderInfo, status, new FolderProjectViewHolder.Callback() {
            @Override
            public void addSubscription(Subscription subscription) {
                if (listen != null) {
                    listen.addSubscription(subscription);
                }
            }

            @Override
            public void goAddFollowUpPatient() {
                listen.goAddFollowUpPatient();
            }

            @Override
            public void goCourseLibrary() {
                listen.goCourseLibrary();
            }

            @Override
            public void getFollowupUnreadCount() {
                listen.getFollowupUnreadCount();
            }
        });
    }

    private void onBindProjectWorkflowItemViewHolder(WorkflowDataItemViewHolder holder, ProjectWorkflow.PhasesBean phasesBean) {
        holder.refresh(phasesBean, themeColors, folderId);
    }

    /**
     * The loading row restarts its animation on every bind; onViewDetachedFromWindow stops it
     * again.
     */
    private void onBindProjectWorkflowHeaderViewHolder(WorkLoadingItemViewHolder loadingViewHolder) {
        loadingViewHolder.startLottieAnimation();
    }

    private void onBindProjectWorkflowHeaderFooterViewHolder(WorkflowHeaderFooterItemViewHolder viewHolder, ProjectWorkflowItem item) {
        viewHolder.setText((String) item.getData());
    }

    /**
     * The fold toggle shows only when more than three teams exist: the unfold icon while
     * collapsed, the fold icon while expanded. Tapping it calls teamShrink with this holder, which
     * also swaps the icon.
     */
    private void onBindTeamHeaderViewHolder(PinnedHeaderViewHolder pinnedHeaderViewHolder) {
        pinnedHeaderViewHolder.setTitle("\u56e2\u961f");
        pinnedHeaderViewHolder.setThemeColor(themeColors);
        int num = folderDataSource.getTList().size();
        pinnedHeaderViewHolder.setCount(num);
        pinnedHeaderViewHolder.getRight_text().setVisibility(View.GONE);
        if (num > 3) {
            if (folderDataSource.isTShrink()) {
                pinnedHeaderViewHolder.getRight_icon().setImageResource(com.obleren.R.drawable.xsl_icon_unfold);
            } else {
                pinnedHeaderViewHolder.getRight_icon().setImageResource(com.obleren.R.drawable.xsl_icon_fold);
            }
            pinnedHeaderViewHolder.getRight_icon().setVisibility(View.VISIBLE);
        } else {
            pinnedHeaderViewHolder.getRight_icon().setVisibility(View.GONE);
        }
        BaseActivity.preventRepeatedClick(pinnedHeaderViewHolder.getRight_icon(), v -> {
            teamShrink(pinnedHeaderViewHolder);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Toggles the team section between collapsed and expanded. changeIndex must be read before the
     * toggle because getTItemCount depends on the shrink state, and the difference between old and
     * new counts is how many rows are inserted or removed right after the visible teams.
     */
    public void teamShrink(PinnedHeaderViewHolder pinnedHeaderViewHolder) {
        int changeIndex = folderDataSource.getTItemCount();
        if (folderDataSource.isTShrink()) {
            folderDataSource.setTShrink(false);
            if (pinnedHeaderViewHolder != null) {
                pinnedHeaderViewHolder.getRight_icon().setImageResource(com.obleren.R.drawable.xsl_icon_fold);
            }
            // For example, if getTItemCount goes from 4 to 8, four rows are inserted starting at
            // adapter position 5, the first offset past the old team rows plus the project row.
            notifyItemRangeInserted(changeIndex + 1, folderDataSource.getTItemCount() - changeIndex);

        } else {
            folderDataSource.setTShrink(true);
            if (pinnedHeaderViewHolder != null) {
                pinnedHeaderViewHolder.getRight_icon().setImageResource(com.obleren.R.drawable.xsl_icon_unfold);
            }
            // Collapsing mirrors this: going from 8 to 4 removes four rows starting at position 1
            // + 4 = 5.
            notifyItemRangeRemoved(1 + folderDataSource.getTItemCount(), changeIndex - folderDataSource.getTItemCount());
        }

    }

    /**
     * The count comes from setCount, the sort icon is tinted with the theme colors, and the title
     * comes from patientTitle. The add entry is hidden when folderInfo asks for it.
     */
    private void onBindPatientHeaderViewHolder(PinnedHeaderViewHolder pinnedHeaderViewHolder) {
        pinnedHeaderViewHolder.setThemeColor(themeColors);
        pinnedHeaderViewHolder.setCount(count);
        pinnedHeaderViewHolder.getRight_icon().setVisibility(View.VISIBLE);
        pinnedHeaderViewHolder.getRight_icon().setImageBitmap(BitmapGradientUtils.getGradientBitmap(pinnedHeaderViewHolder.itemView.getContext(), R.drawable.icon_patient_order, themeColors));
        pinnedHeaderViewHolder.setTitle(patientTitle);
        pinnedHeaderViewHolder.getRight_text().setVisibility(View.VISIBLE);
        pinnedHeaderViewHolder.setRightText("", R.drawable.icon_patient_add);
        if (folderInfo != null && folderInfo.isHidAddCaseEntry()) {
            pinnedHeaderViewHolder.getRight_text().setVisibility(View.GONE);
        } else {
            pinnedHeaderViewHolder.getRight_text().setVisibility(View.VISIBLE);
        }
        BaseActivity.preventRepeatedClick(pinnedHeaderViewHolder.getRight_icon(), v -> {
            listen.sort();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // A tap on add is checked in order: a hidden entry does nothing, one particular status
        // value shows the offline tip, and no network shows a warning; only then is addPatient
        // called. Every exit path still records the click for tracking.
        BaseActivity.preventRepeatedClick(pinnedHeaderViewHolder.getRight_text(), v -> {
            if (folderInfo != null && folderInfo.isHidAddCaseEntry()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!TextUtils.isEmpty(status) && status.equals("\u6682\u505c")) {
                ToastWrapper.showText(R.string.project_offline_buttontip);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!NetworkUtils.isNetworkConnected()) {
                ToastWrapper.warn(R.string.common_check_network_failed);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            listen.addPatient();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }


    /**
     * Callbacks the screen implements; the overloads separate team rows from patient rows.
     */
    public interface onClickLister {
        void itemOnClick(Team team);

        void itemOnClick(PatientInfo patientInfo);

        void itemOnLongClick(View view, PatientInfo patientInfo);

        void itemOnLongClick(View view, Team team);

        void teamMoreOnClick(Team team);

        void sort();

        void addPatient();

        void addSubscription(Subscription subscription);

        void goCourseLibrary();

        void goAddFollowUpPatient();

        void getFollowupUnreadCount();
    }

    /**
     * One more than the data source's count, to make room for the project row.
     */
    @Override
    public int getItemCount() {
        return folderDataSource.getItemCount() + MIN_SIZE;
    }

    /**
     * Zero while the data source holds no patient list.
     */
    public int getPatientCount() {
        return folderDataSource.getPList() == null ? 0 : folderDataSource.getPList().size();
    }

    /**
     * In workflow mode, every position after 0 reports the loading type while there are no
     * workflow items. In normal mode, offset 0 and offset getTItemCount are headers; when
     * getTItemCount is 0, both tests select offset 0 as the single header.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return PROJECT;
        } else if (isWorkflow) {
            if (folderDataSource.getWorkflowList() == null || folderDataSource.getWorkflowList().size() == 0) {
                return ITEM_WORKFLOW_LOADING;
            }
            ProjectWorkflowItem item = folderDataSource.getWorkflowList().get(position - 1);
            return item.getType();
        } else {
            if ((position - 1) == 0 || (position - 1) - folderDataSource.getTItemCount() == 0)
                return HEADER;
            if ((position - 1) < folderDataSource.getTItemCount()) {
                return ITEM_TEAM;
            }
            return ITEM_PATIENT;
        }
    }

    /**
     * Replaces the patient list's contents in place, so the data source keeps the same list
     * instance, then rebinds everything.
     */
    public void reloadData(List<PatientInfo> list) {
        this.folderDataSource.getPList().clear();
        this.folderDataSource.getPList().addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends a page at the end and ignores empty input. The start position counts the project
     * row, the team rows, the patient header and the existing patients: with 10 patients and
     * getTItemCount 3 it is 10 + 1 + 3 + 1 = 15.
     */
    public void add(List<PatientInfo> list) {
        if (list.isEmpty()) {
            return;
        }
        int positionStart = folderDataSource.getPList().size() + MIN_SIZE + folderDataSource.getTItemCount() + MIN_SIZE;
        this.folderDataSource.getPList().addAll(list);
        notifyItemRangeInserted(positionStart, list.size());
    }

    /**
     * Page-aware append. When the page's start index falls inside the existing list, addAll runs
     * on subList(0, startSize), which writes through to the backing list and inserts there. For
     * example, with 40 patients held, page 2 gives startSize 20 and the new patients go in at
     * index 20, while page 3 gives 40 and they are appended.
     */
    public void add(List<PatientInfo> list, int page) {
        if (list.isEmpty()) {
            return;
        }
        List<PatientInfo> vipList = this.folderDataSource.getPList();
        int haveSize = vipList.size();
        // pages hold 20 patients; a reloaded page is inserted at its start offset
        int startSize = (page - 1) * 20;
        if (startSize < haveSize) {
            vipList = vipList.subList(0, startSize);
        }
        vipList.addAll(list);

        // The insert notice is placed after the rows held before this call. The change notice
        // starts at startSize shifted by the project row and the team rows.
        notifyItemRangeInserted(MIN_SIZE + haveSize + folderDataSource.getTItemCount() + MIN_SIZE, list.size());
        notifyItemRangeChanged(startSize + MIN_SIZE + folderDataSource.getTItemCount(), list.size());
    }

    /**
     * Puts the patient at index 0, just below the patient header at adapter position 1 +
     * getTItemCount + 1. It then marks size + 1 + getTItemCount rows from position 0 as changed,
     * which also rebinds the project row and the headers.
     */
    public void insertItem(PatientInfo data) {
        List<PatientInfo> vipList = this.folderDataSource.getPList();
        vipList.add(0, data);
        notifyItemInserted(MIN_SIZE + folderDataSource.getTItemCount() + MIN_SIZE);
        notifyItemRangeChanged(0, vipList.size() - (-MIN_SIZE - folderDataSource.getTItemCount()));
    }

    /**
     * Removes the first patient whose id matches, and an unknown id changes nothing. The removed
     * row sat at adapter position 1 + getTItemCount + index + 1, and the change range begins one
     * row above it.
     */
    public void deleteItemById(int patientId) {
        List<PatientInfo> vipList = this.folderDataSource.getPList();
        int vipPosition = -1;
        for (int i = 0; i < vipList.size(); i++) {
            if (patientId == vipList.get(i).getId()) {
                vipPosition = i;
                break;
            }
        }

        if (vipPosition >= 0) {
            vipList.remove(vipPosition);
            notifyItemRemoved(MIN_SIZE + folderDataSource.getTItemCount() + vipPosition + MIN_SIZE);
            notifyItemRangeChanged(MIN_SIZE + folderDataSource.getTItemCount() + vipPosition + MIN_SIZE - 1, vipList.size() - (vipPosition - 1));
        }
    }

    /**
     * Moves a patient to the top. It removes the patient, stamps the update time with the current
     * millis, sets the last content, saves it through the DAO and reinserts it through insertItem,
     * which sends its own notifications.
     */
    public void updateItemById(int patientId, String updateContent) {
        List<PatientInfo> vipList = this.folderDataSource.getPList();
        int vipPosition = -1;
        PatientInfo item = null;
        for (int i = 0; i < vipList.size(); i++) {
            if (patientId == vipList.get(i).getId()) {
                vipPosition = i;
                item = vipList.get(i);
                break;
            }
        }

        if (vipPosition >= 0) {
            vipList.remove(vipPosition);
            notifyItemRemoved(MIN_SIZE + folderDataSource.getTItemCount() + vipPosition + MIN_SIZE);
            notifyItemRangeChanged(MIN_SIZE + folderDataSource.getTItemCount() + vipPosition + MIN_SIZE, vipList.size() - (vipPosition + 1));
            item.setUpdateTime(System.currentTimeMillis());
            item.setLastContent(updateContent);
            PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance()).updatePatientInfo(item);
            insertItem(item);
        }
    }

    /**
     * Sets the message count on the first matching patient in place, saves it, and rebinds only
     * that row; the list order is unchanged.
     */
    public void updateItemById(int patientId, int messageCount) {
        List<PatientInfo> vipList = this.folderDataSource.getPList();
        int vipPosition = -1;
        PatientInfo item = null;
        for (int i = 0; i < vipList.size(); i++) {
            if (patientId == vipList.get(i).getId()) {
                vipPosition = i;
                vipList.get(i).setMessageCount(messageCount);
                item = vipList.get(i);
                break;
            }
        }

        if (vipPosition >= 0) {
            PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance()).updatePatientInfo(item);
            notifyItemChanged(MIN_SIZE + folderDataSource.getTItemCount() + vipPosition + MIN_SIZE);
        }
    }

    /**
     * A null argument is ignored, keeping the previous folder info and colors. Each color string
     * goes through Color.parseColor, which throws IllegalArgumentException on a format it does not
     * recognise, and a null or empty color list leaves the earlier themeColors in place. The full
     * refresh follows because the project row, headers and team rows read both values.
     */
    public void setBusinessEntrance(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        if (folderInfo.getThemeColors() != null && folderInfo.getThemeColors().size() > 0) {
            themeColors = new int[folderInfo.getThemeColors().size()];
            List<String> colors = folderInfo.getThemeColors();
            for (int i = 0; i < colors.size(); i++) {
                themeColors[i] = Color.parseColor(colors.get(i));
            }
        }
        this.folderInfo = folderInfo;
        notifyDataSetChanged();
    }

    /**
     * The team header shows only for a non-empty list. The full refresh is needed because every
     * patient position moves with the team rows.
     */
    public void setTeams(List<Team> teams) {
        this.folderDataSource.setTList(teams);
        if (null != teams && teams.size() > 0) {
            this.folderDataSource.setShowTHeader(true);
        } else {
            this.folderDataSource.setShowTHeader(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the change shows at a later refresh such as setWorkflowList.
     */
    public void setWorkflow(ProjectWorkflow workflow) {
        this.folderDataSource.setWorkflow(workflow);
    }

    public void setWorkflowList(List<ProjectWorkflowItem> workflowList) {
        this.folderDataSource.setWorkflowList(workflowList);
        notifyDataSetChanged();
    }

    /**
     * Among the rows, only the project row is bound with status, so only position 0 is refreshed;
     * the add-patient check reads it at tap time.
     */
    public void setStatus(String status) {
        this.status = status;
        notifyItemChanged(0);
    }

    /**
     * Refreshes only the patient header, the row that displays this count.
     */
    public void setCount(int count) {
        this.count = count;
        notifyItemChanged(getPatientHeaderPosition());
    }

    /**
     * No refresh here; patient rows use the new type when they are next bound.
     */
    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    @Override
    public boolean isPinnedPosition(int position) {
        return getItemViewType(position) == HEADER && layoutMode == MODE_NORMAL;
    }

    /**
     * Any exception from the cast or from setPinned is ignored, so a holder that is not a
     * PinnedHeaderViewHolder is left as it is instead of throwing.
     */
    @Override
    public void onBindPinnedViewHolder(RecyclerView.ViewHolder viewHolder, int pinnedPosition) {
        super.onBindPinnedViewHolder(viewHolder, pinnedPosition);
        try {
            ((PinnedHeaderViewHolder) viewHolder).setPinned();
        } catch (Exception e) {
        }
    }

    /**
     * The data source's header offsets plus the project row give adapter positions.
     */
    public int getPatientHeaderPosition() {
        return folderDataSource.getPHeadPosition() + MIN_SIZE;
    }

    public int getTeamHeadPosition() {
        return folderDataSource.getTHeadPosition() + MIN_SIZE;
    }


    /**
     * Stops the loading animation once its row leaves the window; binding the row again restarts
     * it.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof WorkLoadingItemViewHolder) {
            ((WorkLoadingItemViewHolder) holder).stopLottieAnimation();
        }
        super.onViewDetachedFromWindow(holder);
    }

}
