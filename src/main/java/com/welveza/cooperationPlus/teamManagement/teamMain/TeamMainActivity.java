/*
 * Shows one team's screen: a list of its sub-teams followed by its patients, with ways to open a
 * sub-team, a patient's details, search, a team's QR code and member management. onCreate reads
 * the extras written by start(), then builds the adapter and list, then the title bar, and last
 * creates the presenter and starts it to begin loading. The presenter sends results back through
 * the TeamMainContract.View methods, which pass them to TeamMainAdapter. The activity and the
 * adapter share one FolderDataSource. Paging, deleting and adding patients go back through the
 * presenter or open other screens, and onDestroy stops the presenter.
 */
package com.welveza.cooperationPlus.teamManagement.teamMain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.views.TopBarView;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.recordlist.folderPatient.FolderDataSource;
import com.seltetro.patient.recordlist.folderPatient.FolderPatientActivity;
import com.seltetro.views.PopWindowViews;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.cooperationPlus.teamManagement.TeamSearch.TeamSearchActivity;
import com.welveza.cooperationPlus.teamManagement.teamManage.TeamManagementActicvity;
import com.welveza.crowd.sharedPreferences.CrowdSharePreferences;
import com.welveza.followup.FollowupQrCodeActivity;
import com.welveza.patient.edit.PatientEditPlusActivity;
import com.welveza.patient.main.PatientDetailPlusActivity;
import com.welveza.utils.AuthUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.views.LoadMoreItemDecoration;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.RecyclerViewOperaView;
import com.welveza.views.WrapContentLinearLayoutManager;
import com.obleren.xDesign.alert.BottomDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class TeamMainActivity extends BaseActivity implements TeamMainContract.View {

    @BindView(R.id.teamTitleBar)
    TopBarView titleBar;
    @BindView(R.id.recycler_operationView)
    FrameLayout operationView;
    @BindView(R.id.team_recycler_view)
    LoadMoreRecyclerView teamRecyclerView;

    private RecyclerViewOperaView operaView;
    private TeamMainAdapter mAdapter;
    /**
     * 数据源
     */
    private FolderDataSource<Team, PatientInfo, String, String> dataSource = new FolderDataSource<>();

    private String folderId;
    private int groupId;
    private String projectName;
    private String groupName;
    private int groupAuthValue;
    private String status;
    /**
     * Read per folder from CrowdSharePreferences in onCreate. It goes to the adapter as its
     * timeType and to the presenter together with orderSort.
     */
    private String orderField;
    private String orderSort;
    private int[] themeColors;
    private String[] toolMenus;
    private int groupRole;
    /**
     * Replaced by each setTeamData call. The pinned-header callback in initView checks only
     * whether this list is non-empty.
     */
    private List<Team> teamList = new ArrayList<>();

    private TeamMainPresenter mPresenter;
    private boolean isGroup = true;
    private boolean isPatient = false;
    private String patientTitle;

    /**
     * The extra keys written here must match the ones onCreate reads; groupAuthValue is stored
     * under "aclCode". A team row click also calls this to open a sub-team, passing that team's
     * id, name, ACL code and role with the same folder, project and theme.
     */
    public static void start(Activity activity, String folderId, String projectName, int groupId, String groupName,
                             int groupAuthValue, int groupRole, int[] themeColors, String[] toolMenus, String patientTitle) {
        Intent intent = new Intent(activity, TeamMainActivity.class);
        intent.putExtra("folderID", folderId);
        intent.putExtra(FolderPatientActivity.PROJECT_NAME, projectName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("themeColors", themeColors);
        intent.putExtra("aclCode", groupAuthValue);
        intent.putExtra("groupRole", groupRole);

        intent.putExtra("toolMenus", toolMenus);
        intent.putExtra("patientTitle", patientTitle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_main);
        // groupId falls back to -1 and groupAuthValue to 0 when the extra is absent.
        groupId = getIntent().getIntExtra("group_id", -1);
        folderId = getIntent().getStringExtra("folderID");
        projectName = getIntent().getStringExtra(FolderPatientActivity.PROJECT_NAME);
        groupName = getIntent().getStringExtra("group_name");
        themeColors = getIntent().getIntArrayExtra("themeColors");
        status = getIntent().getStringExtra(FolderPatientActivity.PROJECT_STATUS);
        toolMenus = getIntent().getStringArrayExtra("toolMenus");
        groupAuthValue = getIntent().getIntExtra("aclCode", 0);
        patientTitle = getIntent().getStringExtra("patientTitle");
        // Sort settings are stored by folderId, so every team screen opened in the same folder
        // uses the same order.
        orderField = CrowdSharePreferences.getOrderField(this, folderId);
        orderSort = CrowdSharePreferences.getOrderSort(this, folderId);
        // initView builds mAdapter before initData creates and starts the presenter. The view
        // callbacks the presenter uses, such as setTeamData, write straight into mAdapter.
        initView();
        initTitlebar();
        initData();
    }

    private void initTitlebar() {
        titleBar.setTitle(groupName);
        titleBar.setTitleLineVisible(false);
        // The right icon opens TeamSearchActivity with this screen's folder, group, permission
        // value, theme and tool menus.
        titleBar.getRightImageView().setImageResource(com.obleren.R.drawable.xsl_titlebar_search);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {

            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                TeamSearchActivity.start(TeamMainActivity.this, folderId, groupId, groupName, groupAuthValue, themeColors, toolMenus);
            }
        });

    }

    private void initView() {

        mAdapter = new TeamMainAdapter(folderId,
                orderField, dataSource, groupAuthValue, themeColors, patientTitle, new TeamMainAdapter.onClickLister() {
            @Override
            public void addPatient() {
                TeamMainActivity.this.addPatient();
            }

            @Override
            public void itemOnClick(PatientInfo itemInfo) {
                gotoDetail(itemInfo);
            }

            @Override
            public void itemOnClick(Team itemInfo) {
                // Opening a sub-team starts another instance of this activity on top, so team
                // levels stack and the back button returns one level.
                TeamMainActivity.start(TeamMainActivity.this, folderId
                        , projectName, itemInfo.getId(), itemInfo.getName(), itemInfo.getAclCode(), itemInfo.getGroupRole()
                        , themeColors, toolMenus, patientTitle);
            }

            @Override
            public void itemOnLongClick(View view, Team itemInfo) {
            }

            @Override
            public void teamMoreOnClick(Team team) {
                // These labels are also the keys that showTeamMoreAlert switches on, so the text
                // must match exactly in both places. The QR code entry is added only when
                // AuthUtil.isNewPatient accepts the team's ACL code. Role 1 gets "团队管理"; any other
                // role gets "团队成员".
                List<String> data = new ArrayList<>();
                if(AuthUtil.isNewPatient(team.getAclCode())){
                    data.add("随访二维码");
                }
                data.add(team.getGroupRole() == 1 ? "团队管理" : "团队成员");

                showTeamMoreAlert(data, team);
            }

            @Override
            public void itemOnLongClick(View view, PatientInfo itemInfo) {
                // A long press offers deletion. deletePatientCheck only starts the check in the
                // presenter; the confirmation dialog is shown by deletePatient, the view callback
                // below.
                PopWindowViews.showDeletaMedicalPopView(view, new PopWindowViews.DeleteOnClickListener() {
                    @Override
                    public void deleteOnClick() {
                        mPresenter.deletePatientCheck(itemInfo.getId());
                        PopWindowViews.hideBottomDialog();
                    }
                });
            }

            @Override
            public void addSubscription(Subscription subscription) {
            }
        });
        teamRecyclerView.setAdapter(mAdapter);
        //添加悬浮
        teamRecyclerView.addItemDecoration(new LoadMoreItemDecoration(() -> {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) teamRecyclerView.getLayoutManager();
            int position = linearLayoutManager.findFirstVisibleItemPosition();
            if (null != teamList && teamList.size() > 0) {
                // checkHeaderPatientPosition returns -1 when no second header is found. The test
                // is then false and the add path runs.
                if (position < checkHeaderPatientPosition()) {
                    mAdapter.teamShrink(null);
                } else {
                    if (!NetworkUtils.isNetworkConnected()) {
                        DialogUtil.showInternetSettingDialog(this);
                        return;
                    }
                    addPatient();
                }
            } else {
                if (!NetworkUtils.isNetworkConnected()) {
                    DialogUtil.showInternetSettingDialog(this);
                    return;
                }
                addPatient();
            }
        }));
        // The decoration callback casts getLayoutManager() to LinearLayoutManager, so any
        // replacement must still be a LinearLayoutManager subtype.
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this
                , LinearLayoutManager.VERTICAL, false);
        teamRecyclerView.setLayoutManager(linearLayoutManager);
        teamRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                teamRecyclerView.postDelayed(
                        () -> {
                            // Pages hold 20 patients, and the next page number is loaded count /
                            // 20 + 1. For example, 20 loaded patients request page 2 and 40
                            // request page 3.
                            mPresenter.getPatientData((mAdapter.getPatientCount() / 20) + 1);
                        }, 200);
            }
        });
    }

    private void initData() {
        // The presenter is given the group and the sort settings. start() begins loading, and
        // results come back through the View methods below.
        mPresenter = new TeamMainPresenter(this, groupId, orderField, orderSort);
        mPresenter.start();
    }

    /**
     * Shows a bottom sheet of the given labels with a cancel entry added. The tapped position
     * indexes the same list, and the label at that position selects the action. The QR entry opens
     * FollowupQrCodeActivity with a member-count caption and logs a page view. The two team-screen
     * entries differ only in the boolean passed to TeamManagementActicvity.
     */
    private void showTeamMoreAlert(List<String> items, Team team) {
        BottomDialog mDialog = new BottomDialog(this);
        mDialog.setClick(new BottomDialog.ItemClick() {
            @Override
            public void onclick(int position) {
                switch (items.get(position)) {
                    case "随访二维码":
                        FollowupQrCodeActivity.go(TeamMainActivity.this, team.getProjectId(), team.getId(), 0,
                                projectName, themeColors,
                                team.getName(),
                                "共" + team.getMemberCount() + "名成员",
                                team.getHeadImg());
                        MedChartDataAnalyzer.trackPageView("二维码添加页","团队:"+team.getName()+team.getId());
                        break;
                    case "团队成员":
                        TeamManagementActicvity.start(TeamMainActivity.this, team.getName(), team.getId(), themeColors, false);
                        break;
                    case "团队管理":
                        TeamManagementActicvity.start(TeamMainActivity.this, team.getName(), team.getId(), themeColors, true);
                        break;
                }
            }
        }).setDataSource(items).IsaddCancelItem(true).show();
    }

    private void initPeraView() {
        operaView = new RecyclerViewOperaView(this,
                new RecyclerViewOperaView.OperationClick() {
                    @Override
                    public void onRightTextClick() {
                        if (isPatient) {
                            addPatient();
                        }
                    }

                    @Override
                    public void onRightIconClick() {
                        if (isGroup) {
                        }
                    }
                });
        operationView.addView(operaView);
    }

    /**
     * Returns the first row after position 0 whose view type is 1, the adapter's HEADER, or -1 if
     * there is none. Because position 0 is skipped, the result is the second header, which starts
     * the patient section. This depends on HEADER keeping the value 1.
     */
    private int checkHeaderPatientPosition() {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItemViewType(i) == 1) {
                if (i > 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void setTeamData(List<Team> teamList) {
        // Stored for the decoration callback, then passed to the adapter, which also shows or
        // hides the team header.
        this.teamList = teamList;
        mAdapter.setTeams(teamList);
    }

    @Override
    public void setPatientData(List<PatientInfo> patientList) {
        mAdapter.setPatient(patientList);
        // Ends the pending load-more with true. setNoMoreData passes false instead.
        teamRecyclerView.notifyMoreFinish(true);
    }

    @Override
    public void setPatientCount(int count) {
        // This is the number shown on the patient header. The adapter redraws only that header
        // row.
        mAdapter.setCount(count);
    }

    @Override
    public void setListTop() {
        teamRecyclerView.scrollToPosition(0);
    }

    @Override
    public void setNoMoreData() {
        teamRecyclerView.notifyMoreFinish(false);
    }

    @Override
    public void patientDeleted(int patientId) {
        // Removes the row locally once the delete has gone through. The adapter also lowers its
        // header count by one.
        mAdapter.deleteItemById(patientId);
    }

    @Override
    public void deletePatient(final int patientId, String message) {
        // Nothing is deleted unless the user confirms. OK hands the id back to the presenter, and
        // cancel does nothing.
        DialogUtil.showDeleteDialog(this, getString(R.string.delete_patient_warning_title), message,
                new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {
                        mPresenter.deletePatient(patientId);
                    }

                    @Override
                    public void onCancelButtonClick() {
                    }
                });
    }

    /**
     * Used by the adapter's add button, the pinned-header callback and gotoDetail. Without the add
     * permission from AuthUtil.isNewPatient it returns silently. When offline it shows the network
     * settings dialog. Otherwise it opens the patient editor for this folder and group.
     */
    private void addPatient() {
        if (!AuthUtil.isNewPatient(groupAuthValue)) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            DialogUtil.showInternetSettingDialog(this);
            return;
        }

        PatientEditPlusActivity.addPatient(this, folderId, groupId, themeColors);
    }

    /**
     * 进入到患者详情
     */
    public void gotoDetail(PatientInfo patientInfo) {
        // A null item is treated as a request to add a patient.
        if (patientInfo == null) {
            addPatient();
        } else {
            // The current groupId is written onto the item before it is converted with toPatient()
            // for the detail screen.
            patientInfo.setGroupId(groupId);
            int countMessage = patientInfo.getMessageCount();
            PatientDetailPlusActivity.editPatient(
                    this, patientInfo.toPatient(), countMessage, themeColors, patientInfo.getFollowupMessageKey());
            MedChartDataAnalyzer.trackClickWithItemId("患者列表页", "患者详情", String.valueOf(patientInfo.getId()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPresenter is still null if onCreate never reached initData.
        if (mPresenter != null) {
            mPresenter.stop();
        }
    }
}
