/*
 * Shows one project's folder, with either a paged patient list plus its teams or, in workflow
 * mode, a workflow list, all driven by a presenter that calls back through the FolderContract.View
 * methods. Entry runs through three static steps: start checks for a project password,
 * beforeGoFolder fetches the face-verification config, and goFolder packs the project into intent
 * extras. onCreate reads those extras, restores the per-project sort order, builds the views and
 * the adapter, then creates the presenter. Each onResume refreshes folder info and gates the page,
 * first behind the certificate view when entry config exists, otherwise behind face verification.
 */
package com.seltetro.patient.recordlist.folderPatient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.NotificationActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.seltetro.patient.courseLibrary.CourseLibraryActivity;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.model.ProjectWorkflow;
import com.seltetro.patient.model.ProjectWorkflowItem;
import com.seltetro.patient.project.ProjectPasswordActivity;
import com.seltetro.patient.project.ProjectPasswordUtils.ProjectPasswordUtil;
import com.seltetro.patient.project.faceDetect.FaceDetectVerActivity;
import com.seltetro.patient.project.faceDetect.util.ProjectFaceDetectUtil;
import com.seltetro.patient.recordlist.folderPatient.cert.ProjectCertView;
import com.seltetro.views.PopWindowViews;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.module.project.config.ProjectConfigStatus;
import com.welveza.bff.module.project.config.ProjectFaceConfig;
import com.welveza.business.module.FolderInfo;
import com.welveza.business.module.ProjectInfo;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.cooperationPlus.teamManagement.TeamSearch.TeamSearchActivity;
import com.welveza.cooperationPlus.teamManagement.teamMain.TeamMainActivity;
import com.welveza.cooperationPlus.teamManagement.teamManage.TeamManagementActicvity;
import com.welveza.crowd.screen.PatientScreenTagActivity;
import com.welveza.crowd.sharedPreferences.CrowdSharePreferences;
import com.welveza.followup.FollowupQrCodeActivity;
import com.welveza.patient.main.PatientDetailPlusActivity;
import com.welveza.utils.AuthUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.views.LoadMoreItemDecoration;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.SortDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.appBar.XSLAppBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * 文件夹内病例列表页面
 */

public class FolderPatientActivity extends BaseActivity implements FolderContract.View {
    /**
     * Keys shared by goFolder, which writes the extras, and handleIntent, which reads them;
     * several other extras use literal keys written the same way in both places, so a key must
     * change on both sides together.
     */
    public static String FOLDER_NAME = "folderName";
    public static String PROJECT_NAME = "projectName";
    public static String IS_HIDDEN_CASE = "hiddenCase";
    /**
     * Page name attached to the analytics click events sent from this screen.
     */
    private static final String DATA_ANALYZER_PAGE = "项目详情页";

    public static String IS_WORKFLOW = "isWorkflow";
    public static String PROJECT_STATUS = "projectStatus";
    private String folderName;
    private String projectName;
    private String projectId;
    /**
     * Tool menu ids passed on unchanged to the search, team and patient detail screens.
     */
    private String[] toolMenus;
    private String[] patientTags;
    private String projectStatus;
    private boolean isHiddenCase;
    private boolean isWorkflow;
    private FolderContract.Presenter presenter;

    private XSLAppBar xslAppBar;
    private LoadMoreRecyclerView patientRecyclerView;
    private FolderPatientAdapter adapter;
    private String orderField;
    private String orderSort;
    private SwipeRefreshLayout swipeRefresh;
    private SortDialog sortDialog;
    /**
     * Becomes true on the first scrollToPosition call, so the delayed initial scroll happens only
     * once for each instance.
     */
    private boolean isFirstOpen;
    /**
     * Empty until showFolderInfo fills it; passed to the team screen as its list title.
     */
    private String groupPatientListTitle = "";
    /**
     * Parsed from the folder info's color strings, or null when the folder has none; it styles the
     * direct-entry button and is handed to every child screen that takes colors.
     */
    private int[] themeColors;
    /**
     * Read from the intent; together with isFaceDetect it decides whether onResume or setCertView
     * launches face verification.
     */
    private boolean isEnableFaceVerification = false;
    /**
     * Set only in onActivityResult after verification returns RESULT_OK, which stops verification
     * from being launched again on later resumes.
     */
    private boolean isFaceDetect = false;
    private String introduction;
    public static String COURSE_RECORD_TYPE = "courseRecordType";
    private boolean isPatientPreCreate;
    private int courseRecordType;

    /**
     * Last approve count from showApproveCount; passed to the more popup each time it opens.
     */
    private int msgCount = 0;
    private String qrCodeUrl;
    /**
     * Non-empty means the certificate gate applies: the cert view starts visible and every
     * onResume asks the presenter to check it.
     */
    private String[] entryConfig;

    private ProjectCertView projectCertView;
    private FrameLayout viewCert;

    /**
     * True when the stored direct-entry project id equals this project; recomputed in
     * initRightTextView and read by the right button to choose between cancelling and setting.
     */
    private boolean isSet = false;
    /**
     * True only when the page was opened with source "train"; back, the left title button and the
     * exception alert then go to the main tab instead of simply finishing.
     */
    private boolean isBackMainTab;

    /**
     * The success callback opens the password screen with the front-end password, so the folder
     * opens from there; jumpVerify means no password is configured and continues to
     * beforeGoFolder. On fail, the main tab is reset to segment 0 only when the caller is
     * MainTabActivity and the source is non-empty and not "project"; otherwise nothing happens.
     */
    public static void start(final Activity context, final ProjectInfo projectInfo, final String source) {
        // 如果是有密码进入 需要先走校验项目密码验证
        ProjectPasswordUtil.getProjectPsd(context, projectInfo.getProjectId(), new ProjectPasswordUtil.ProjectPasswordCallBack() {
            @Override
            public void success(String fontPsd, String backendPsd) {
                ProjectPasswordActivity.start(context, projectInfo.getProjectId(), projectInfo.getProjectName(), source, fontPsd);
            }

            @Override
            public void jumpVerify() {
                // 如果配置没有密码
                FolderPatientActivity.beforeGoFolder(context, projectInfo, source);
            }

            @Override
            public void fail() {
                // 如果用户取消过密码输入 是不用跳到详情页面 需要回到主tab 不是project 跳转传值
                if (context instanceof MainTabActivity && !TextUtils.isEmpty(source) && !source.equals("project")) {
                    MainTabActivity.startBySegmentId(context, 0);
                }
            }
        });

    }

    /**
     * Second step of the entry chain: the folder opens only once the face config has loaded, and a
     * failed load just shows a toast without navigating.
     */
    public static void beforeGoFolder(final Activity context, final ProjectInfo projectInfo, final String source) {
        ProjectFaceDetectUtil.getFaceConfig(context, projectInfo.getProjectId(), new ProjectFaceDetectUtil.ProjectFaceDetect() {
            @Override
            public void success(ProjectFaceConfig config) {
                FolderPatientActivity.goFolder(context, projectInfo, source, config);
            }

            @Override
            public void fail() {
                XToast.makeText(context, "获取人脸识别配置失败");
            }
        });
    }

    /**
     * Final step: copies the project fields into extras and starts the page for a result, using
     * request code 100.
     */
    public static void goFolder(final Activity activity, final ProjectInfo projectInfo, final String source, ProjectFaceConfig config) {
        Intent intent = new Intent(activity, FolderPatientActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectInfo.getProjectId());
        intent.putExtra(FOLDER_NAME, projectInfo.getFolderName());
        intent.putExtra(PROJECT_NAME, projectInfo.getProjectName());
        intent.putExtra(PROJECT_STATUS, projectInfo.getStatus());
        intent.putExtra(IS_HIDDEN_CASE, projectInfo.isHiddenCase());
        intent.putExtra("patientPreCreate", projectInfo.isOpenPresetItem());
        intent.putExtra(COURSE_RECORD_TYPE, projectInfo.getRecordType());
        intent.putExtra(IS_WORKFLOW, projectInfo.isWorkFlow());
        intent.putExtra("intentResource", source);
        intent.putExtra("KEY_FACE_VER", config.isEnableFaceVerification());
        intent.putExtra("KEY_PROJECT_INTRO", projectInfo.getIntroduction());
        // Each list extra is added only when non-null, so handleIntent gets a null array for a
        // missing list, and the folder keeps no tags, tool menus or certificate gate.
        if (projectInfo.getTags() != null)
            intent.putExtra("KEY_PATIENT_TAG", projectInfo.getTags().toArray(new String[projectInfo.getTags().size()]));
        if (projectInfo.getEntryConfig() != null)
            intent.putExtra("KEY_PROJECT_ISCERT", projectInfo.getEntryConfig().toArray(new String[projectInfo.getEntryConfig().size()]));
        if (projectInfo.getToolMenus() != null)
            intent.putExtra("toolMenus", projectInfo.getToolMenus().toArray(new String[projectInfo.getToolMenus().size()]));

        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_patient);
        handleIntent();
        orderField = CrowdSharePreferences.getOrderField(this, projectId);
        orderSort = CrowdSharePreferences.getOrderSort(this, projectId);
        initview();
        presenter = new FolderPatientPresent(this, projectId, isHiddenCase, orderField, orderSort, entryConfig);
        if (entryConfig != null && entryConfig.length > 0) {

        }
        // Patient mode starts the presenter once here, while workflow mode only switches the
        // presenter and leaves start to onResume, so the workflow list reloads whenever the page
        // comes back to the front.
        if (isWorkflow) {
            presenter.setWorkflowMode();
        } else {
            presenter.start();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新文件夹相关的信息
        presenter.refreshFolderInfo();

        if (entryConfig != null && entryConfig.length > 0) {
            presenter.checkCert();
        } else if (isEnableFaceVerification && !isFaceDetect) {
            FaceDetectVerActivity.start(this, projectId, getIntent().getStringExtra("intentResource"));
        }
        if (isWorkflow) {
            presenter.start();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(Menu.NONE, 1, 1, "更多");
        menuItem.setActionView(R.layout.folder_patient_more);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.getActionView().setOnClickListener((view) -> {
            showMorePop();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The popup is anchored to the recycler view and shows msgCount as its notification badge; the
     * user id entry only asks the presenter, whose answer arrives in showProjectUserIdView.
     */
    private void showMorePop() {
        PopWindowViews.showMenuMorePopView(patientRecyclerView, new PopWindowViews.menuItemOnClickListener() {
            @Override
            public void menuNotificationClick() {
                NotificationActivity.start(FolderPatientActivity.this);

                // 通知点击埋点
                noticeTrack("病例文件夹页", "通知", projectId);
            }

            @Override
            public void menuScreenClick() {
                PatientScreenTagActivity.start(FolderPatientActivity.this, projectId, themeColors);
                MedChartDataAnalyzer.trackClick(DATA_ANALYZER_PAGE,
                        "点击进入筛选入口",
                        "项目：" + projectId);
            }

            @Override
            public void menuUidClick() {
                presenter.getProjectUserId();
            }

            @Override
            public void menuSearchClick() {
                TeamSearchActivity.start(FolderPatientActivity.this, projectId, themeColors, toolMenus);
            }
        }, msgCount);

	}

	/**
	 * Replaces the system clipboard content with the given plain text.
	 */
	private void copyText(String content) {
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(content);
    }


    /**
     * Builds the certificate overlay, the list and the adapter, then wires the mode-specific
     * refresh behaviour; the overlay starts visible only when entryConfig is non-empty, and
     * setCertView toggles it later.
     */
    private void initview() {
        initTitleView();
        viewCert = (FrameLayout) findViewById(R.id.view_cert);

        projectCertView = new ProjectCertView(this, introduction);
        viewCert.addView(projectCertView);
        // Returning true consumes every touch on the certificate view, so nothing behind it can be
        // scrolled or tapped while the gate is shown.
        projectCertView.setOnTouchListener((v, event) -> true);

        viewCert.setVisibility((entryConfig == null || entryConfig.length == 0) ? View.GONE : View.VISIBLE);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        patientRecyclerView = findViewById(R.id.patient_recycler_view);

        swipeRefresh.setColorSchemeResources(com.obleren.R.color.top_bar_text_pressed);

        // The adapter reports user actions through these callbacks; adding a patient goes through
        // the presenter's whitelist request instead of opening a screen directly.
        adapter = new FolderPatientAdapter(projectId, isHiddenCase, orderField, new ArrayList<>(), new FolderPatientAdapter.onClickLister() {
            @Override
            public void addSubscription(Subscription subscription) {
                FolderPatientActivity.this.addSubscription(subscription);
            }

            @Override
            public void addPatient() {
                presenter.getWhitelistPatient();
            }

            @Override
            public void sort() {
                FolderPatientActivity.this.sort();
            }

            @Override
            public void itemOnClick(PatientInfo patient) {
                gotoDetail(patient);
            }

            @Override
            public void itemOnClick(Team team) {
                TeamMainActivity.start(FolderPatientActivity.this
                        , projectId
                        , projectName
                        , team.getId()
                        , team.getName()
                        , team.getAclCode()
                        , team.getGroupRole()
                        , themeColors
                        , toolMenus
                        , groupPatientListTitle);
            }

            @Override
            public void teamMoreOnClick(Team team) {
                // Builds the labels for the team menu: the follow-up QR entry appears only when
                // AuthUtil.isNewPatient accepts the team's ACL code, and group role 1 gets the
                // management label instead of the members label. showTeamMoreAlert matches these
                // exact strings, so both places must change together.
                List<String> items = new ArrayList<>();
                if (AuthUtil.isNewPatient(team.getAclCode())) {
                    items.add("随访二维码");
                }
                boolean isTeamAdmin = team.getGroupRole() == 1;
                items.add(isTeamAdmin ? "团队管理" : "团队成员");
                showTeamMoreAlert(items, team);
            }

            @Override
            public void itemOnLongClick(View view, PatientInfo patient) {
                PopWindowViews.showDeletaMedicalPopView(view, new PopWindowViews.DeleteOnClickListener() {
                    @Override
                    public void deleteOnClick() {
                        // Only the check request is sent here; the presenter answers through
                        // deletePatient, which shows the confirmation dialog, and the row is
                        // removed later in patientDeleted.
                        presenter.deletePatientCheck(patient.getId());
                        PopWindowViews.hideBottomDialog();
                    }
                });
            }

            @Override
            public void itemOnLongClick(View view, Team team) {

            }

            @Override
            public void goAddFollowUpPatient() {
                FolderPatientActivity.this.goAddFollowUpPatient();
            }

            @Override
            public void goCourseLibrary() {
                CourseLibraryActivity.start(FolderPatientActivity.this,
                        projectId, null, null);
            }

            @Override
            public void getFollowupUnreadCount() {
                // Guarded because the adapter may ask for this before the presenter exists.
                if(presenter != null) {
                    presenter.getFollowupUnreadCount();
                }
            }
        }, isWorkflow);
        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(
                FolderPatientActivity.this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        patientRecyclerView.setLayoutManager(layoutManager);
        patientRecyclerView.setAdapter(adapter);
        // The certificate view's action re-runs the check, and the result comes back through
        // setCertView.
        projectCertView.setListener(() -> {
            presenter.checkCert();
        });
        if (isWorkflow) {
            initView4Workflow();
        } else {
            initView4Patient(layoutManager);
        }
    }

    /**
     * Patient mode adds a decoration with two clickable areas, load-more paging and
     * pull-to-refresh.
     */
    private void initView4Patient(WrapContentLinearLayoutManager layoutManager) {
        patientRecyclerView.addItemDecoration(new LoadMoreItemDecoration(new LoadMoreItemDecoration.ItemDecorationClick2Listener() {
            @Override
            public void onItemDecorationClickListener() {
                // When a team section exists and the list's top is still above the patient header,
                // a tap collapses the teams instead of adding. For example, with the team head at
                // 1, the patient header at 5 and the first visible item at 2, teamShrink runs;
                // with the first visible item at 6, the whitelist request runs.
                int teamHeadPosition = adapter.getTeamHeadPosition();
                int patientHeaderPosition = adapter.getPatientHeaderPosition();
                if (teamHeadPosition > 0 && layoutManager.findFirstVisibleItemPosition() < patientHeaderPosition) {
                    adapter.teamShrink(null);
                } else {
                    presenter.getWhitelistPatient();
                }
            }

            @Override
            public void onItemDecorationClick2Listener() {
                // Same rule as the first area, except that the fallback action is sorting.
                int teamHeadPosition = adapter.getTeamHeadPosition();
                int patientHeaderPosition = adapter.getPatientHeaderPosition();
                if (teamHeadPosition > 0 && layoutManager.findFirstVisibleItemPosition() < patientHeaderPosition) {
                    adapter.teamShrink(null);
                } else {
                    sort();
                }
            }
        }));
        // Pages hold 20 patients and the next page number comes from the loaded count: 40 patients
        // gives 40 / 20 + 1 = 3, and 45 also gives 3 through integer division. The 200 ms delay
        // runs before the request, and the refresh spinner is stopped so both indicators never
        // show together.
        patientRecyclerView.setLoadMoreListener(() -> patientRecyclerView.postDelayed(() -> {
            swipeRefresh.setRefreshing(false);
            presenter.loadMore(adapter.getPatientCount() / 20 + 1);
        }, 200));

        swipeRefresh.setOnRefreshListener(() -> {
            //设置2s进度条消失
            new Handler().postDelayed(() -> {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }, 2000);
            presenter.refreshFolderInfo();
            presenter.refresh();
        });
    }

    /**
     * Workflow mode has no paging or decoration; refresh resets the presenter's workflow request
     * count to 0 before reloading the folder info and the workflow.
     */
    private void initView4Workflow() {
        swipeRefresh.setOnRefreshListener(() -> {
            //设置2s进度条消失
            new Handler().postDelayed(() -> {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }, 2000);
            presenter.setRequestWorkflowCount(0);
            presenter.refreshFolderInfo();
            presenter.refreshWorkflow();
        });
    }

    private void initTitleView() {
        if (xslAppBar == null) {
            xslAppBar = (XSLAppBar) findViewById(R.id.xslappBar);
        }
        // Decides the back behaviour for the whole page.
        isBackMainTab = getIntent().hasExtra("intentResource")
                && "train".equals(getIntent().getStringExtra("intentResource"));
        xslAppBar.setDescription(folderName);
        xslAppBar.getLeftTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The right button toggles this project as the direct-entry target, identified by an
        // in-app link built from projectId; the new state is shown once the presenter calls
        // updateTrainSetView.
        preventRepeatedClick(xslAppBar.getRightTextView(), v -> {
            String projectCodeJson = "welveza-medchart-inner://home/project?id=" + projectId;
            if (isSet) {
                MedChartDataAnalyzer.trackDirecTrainClick("项目详情页",
                        "点击取消直达", folderName);
                presenter.cancelTrain(projectCodeJson);
            } else {
                MedChartDataAnalyzer.trackDirecTrainClick("项目详情页",
                        "点击设为直达", folderName);
                presenter.setTrain(projectCodeJson);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        initRightTextView();
        xslAppBar.setOnOffsetChangedListener(new XSLAppBar.OnOffsetChangedListener() {
            // Only the fully expanded bar enables pull-to-refresh and shows the direct-entry
            // button; collapsing puts the folder name in the toolbar title instead.
            @Override
            public void onExpanded() {
                // A single space keeps the toolbar title blank while the expanded header already
                // shows the folder name.
                xslAppBar.setTitle(" ");
                swipeRefresh.setEnabled(true);
                if (isBackMainTab)
                    xslAppBar.getLeftTextView().setText("返回首页");
                else
                    xslAppBar.getLeftTextView().setText("");
                xslAppBar.getRightTextView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onCollapsed() {
                xslAppBar.setTitle(folderName);
                swipeRefresh.setEnabled(false);
                xslAppBar.getLeftTextView().setText("");
                xslAppBar.getRightTextView().setVisibility(View.GONE);
            }

            @Override
            public void onScrolling() {
                xslAppBar.setTitle(" ");
                swipeRefresh.setEnabled(false);
                xslAppBar.getLeftTextView().setText("");
                xslAppBar.getRightTextView().setVisibility(View.GONE);
            }
        });

        Toolbar toolbar = xslAppBar.getToolbar();
        // Indents the collapsed title by 40 dp so it clears the left text view.
        toolbar.setTitleMarginStart(ScreenUtil.dip2px(this, 40));
        setSupportActionBar(xslAppBar.getToolbar());
    }

    /**
     * Exits to the main tab when the page came from direct entry, otherwise just closes.
     */
    public void goBack() {
        if (isBackMainTab) {
            MedChartDataAnalyzer.trackDirecTrainClick("项目详情页",
                    "点击返回首页", folderName);
            goMainTab(0);
        } else {
            finish();
        }
    }

    /**
     * The dialog is built on the first call and reused, so its initial selection comes from the
     * order in effect at that time; later choices are persisted per project, applied to the
     * adapter's time display, and trigger a reload with the new order.
     */
    public void sort() {
        if (sortDialog == null) {
            sortDialog = new SortDialog(this);
            sortDialog.setSort(orderField, orderSort);
            sortDialog.setCallback(new SortDialog.SortCallback() {
                @Override
                public void sort(String type, String sort) {
                    CrowdSharePreferences.setOrderField(FolderPatientActivity.this, projectId, type);
                    CrowdSharePreferences.setOrderSort(FolderPatientActivity.this, projectId, sort);
                    orderField = type;
                    orderSort = sort;
                    adapter.setTimeType(orderField);
                    presenter.refresh(orderField, orderSort);
                    // 埋点
                    trackSort();
                }

                @Override
                public void close() {
                    // 点击关闭
                    MedChartDataAnalyzer.trackClick("患者排序弹窗页",
                            "点击关闭", "项目：" + projectId);
                }
            });
        }
        sortDialog.show();

        // 点击排序的时候埋点
        MedChartDataAnalyzer.trackClick(DATA_ANALYZER_PAGE,
                "患者排序",
                "项目：" + projectId);
    }

    /**
     * 排序的方式：创建更新时间，降序升序
     */
    private void trackSort() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "患者排序弹窗页");
        map.put("description", "选择排序方式");
        map.put("type", "CREATE_TIME".equals(orderField) ?
                "创建时间" : "更新时间");
        map.put("order", "ASC".equals(orderSort) ?
                "升序" : "降序");
        map.put("source", "项目：" + projectId);
        MedChartDataAnalyzer.trackClick(map);
    }

    /**
     * Opens the main tab on the given segment with a left push transition and finishes this page
     * so it does not stay underneath.
     */
    private void goMainTab(int segmentId) {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isJump", false);
        intent.putExtra("EXTRA_KEY_SEGMENT_ID", segmentId);
        startActivity(intent);
        TransitionUtility.LeftPushInTrans(this);
        finish();
    }

    /**
     * isSet starts false and becomes true only when the stored id is non-empty and equal to
     * projectId. When not set, the button uses a gradient from themeColors if present, otherwise
     * the main drawable; it is restyled here after folder info changes the colors and after a set
     * or cancel.
     */
    private void initRightTextView() {
        String trainProjectId = MySharedPreferences.getTrainProjectId();
        isSet = false;
        if (!TextUtils.isEmpty(trainProjectId) && trainProjectId.equals(projectId)) {
            isSet = true;
        }
        TextView rightTextView = xslAppBar.getRightTextView();
        if (isSet) {
            rightTextView.setBackgroundResource(com.obleren.R.drawable.xsl_button_unimportant);
        } else {
            if (themeColors == null) {
                rightTextView.setBackgroundResource(com.obleren.R.drawable.xsl_button_main);
            } else {
                rightTextView.setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, themeColors));
            }
        }
        rightTextView.setText(isSet ? "取消直达" : "设为直达");
        rightTextView.setTextAppearance(this, isSet ? com.obleren.R.style.XSL_Button_Small_unimportant :
                com.obleren.R.style.XSL_Button_Small_main);
    }


    /**
     * Missing extras fall back to false, 0 or null, so a page opened without them behaves as a
     * plain, ungated, non-workflow folder.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        folderName = intent.getStringExtra(FOLDER_NAME);
        projectName = intent.getStringExtra(PROJECT_NAME);
        projectId = intent.getStringExtra("KEY_PROJECT_ID");
        projectStatus = intent.getStringExtra(PROJECT_STATUS);
        toolMenus = intent.getStringArrayExtra("toolMenus");
        patientTags = intent.getStringArrayExtra("KEY_PATIENT_TAG");
        isHiddenCase = intent.getBooleanExtra(IS_HIDDEN_CASE, false);
        isWorkflow = intent.getBooleanExtra(IS_WORKFLOW, false);
        isPatientPreCreate = intent.getBooleanExtra("patientPreCreate", false);
        courseRecordType = intent.getIntExtra(COURSE_RECORD_TYPE, 0);
        entryConfig = intent.getStringArrayExtra("KEY_PROJECT_ISCERT");
        introduction = intent.getStringExtra("KEY_PROJECT_INTRO");
        isEnableFaceVerification = intent.getBooleanExtra("KEY_FACE_VER", false);
    }

    /**
     * Opens the project-level follow-up QR page, passing 0 for the team id and null team details.
     */
    private void goAddFollowUpPatient() {
        FollowupQrCodeActivity.go(this, projectId, 0, 0, projectName, themeColors, null, null, null);
        MedChartDataAnalyzer.trackPageView("二维码添加页", "项目:" + folderName + projectId);
    }

    /**
     * A null patient is treated as a request to add one; otherwise opens the editor, passing
     * whether a team section exists, which is known from a team head position above 0.
     */
    public void gotoDetail(PatientInfo patientInfo) {
        if (patientInfo == null) {
            presenter.getWhitelistPatient();
        } else {
            PatientDetailPlusActivity.editPatient(this, patientInfo.toPatient(), patientInfo.getMessageCount(), projectId, folderName, adapter.getTeamHeadPosition() > 0, true, themeColors, toolMenus);
            MedChartDataAnalyzer.trackClickWithItemId(
                    "患者列表页",
                    "患者详情",
                    String.valueOf(patientInfo.getId()));
        }
    }

    /**
     * Dispatches on the tapped label: both team labels open management, with the flag true only
     * for the admin label, and the QR entry opens a team-level code subtitled with the member
     * count; any other label does nothing.
     */
    private void showTeamMoreAlert(List<String> items, Team team) {
        new BottomDialog(this)
                .setClick(new BottomDialog.ItemClick() {
                    @Override
                    public void onclick(int position) {
                        String item;
                        switch (item = items.get(position)) {
                            case "团队成员":
                            case "团队管理":
                                TeamManagementActicvity.start(FolderPatientActivity.this, team.getName()
                                        , team.getId(), themeColors, item.equals("团队管理"));
                                break;
                            case "随访二维码":
                                FollowupQrCodeActivity.go(FolderPatientActivity.this,
                                        team.getProjectId(),
                                        team.getId(),
                                        0,
                                        projectName,
                                        themeColors,
                                        team.getName(),
                                        "共" + team.getMemberCount() + "名成员",
                                        team.getHeadImg());
                                MedChartDataAnalyzer.trackPageView("二维码添加页",
                                        "团队:" + team.getName() + team.getId());
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setDataSource(items)
                .IsaddCancelItem(true)
                .show();
    }

    @Override
    public void showApproveCount(int count) {
        msgCount = count;
        xslAppBar.setRemindCount(count == 0 ? count : -1);
    }

    @Override
    public void hideApproveCount() {
        xslAppBar.setRemindCount(0);
    }

    @Override
    public void refresh(List<PatientInfo> patientInfos) {
        adapter.reloadData(patientInfos);
        patientRecyclerView.notifyMoreFinish(patientInfos.size() == 20);
    }

    @Override
    public void showMoreData(List<PatientInfo> patientInfos, int currentPage) {
        adapter.add(patientInfos, currentPage);
        patientRecyclerView.notifyMoreFinish(patientInfos.size() == 20);
    }

    @Override
    public void showNoMoreData() {
        patientRecyclerView.notifyMoreFinish(false);
    }

    @Override
    public void scrollToPosition(int position) {
        if (!isFirstOpen) {
            isFirstOpen = true;
            patientRecyclerView.postDelayed(() -> ((LinearLayoutManager) patientRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0), 500);
        }
    }

    @Override
    public void showFolderInfo(FolderInfo folderInfo) {
        adapter.setBusinessEntrance(folderInfo);
        List<String> colors = folderInfo.getThemeColors();

        if (colors != null) {
            themeColors = new int[folderInfo.getThemeColors().size()];
            for (int i = 0; i < colors.size(); i++) {
                themeColors[i] = Color.parseColor(colors.get(i));
            }
        } else {
            themeColors = null;
        }
        presenter.setThemeColors(themeColors);
        initRightTextView();
        groupPatientListTitle = folderInfo.getGroupPatientListTitle();
        adapter.setPatientTitle(folderInfo.getProjectPatientListTitle());
    }

    @Override
    public void updateTrainSetView() {
        initRightTextView();
    }

    @Override
    public void viewfinish() {
        finish();
    }

    @Override
    public void setProjectStatus(String status, String actionName) {
        if (status.equals("已删除") || status.equals("终止")) {
            showExceptAlert(getString(R.string.project_except));
        } else if (actionName.equals("删除")) {
            showExceptAlert(getString(R.string.user_in_project_delete));
        } else {
            adapter.setStatus(status);
        }
    }

    @Override
    public void setTeams(List<Team> teams) {
        adapter.setTeams(teams);
    }

    @Override
    public void setWorkflow(ProjectWorkflow workflow) {
        adapter.setWorkflow(workflow);
    }

    @Override
    public void setWorkflowList(List<ProjectWorkflowItem> workflowList) {
        adapter.setWorkflowList(workflowList);
    }

    @Override
    public void setCertView(ProjectConfigStatus data) {
        if (data == null || !data.isPass()) {
            viewCert.setVisibility(View.VISIBLE);
            projectCertView.setInfo(data);
        } else {
            viewCert.setVisibility(View.GONE);
            if (isEnableFaceVerification && !isFaceDetect) {
                FaceDetectVerActivity.start(this, projectId, getIntent().getStringExtra("intentResource"));
            }
        }
    }

    @Override
    public void setFollowupUnreadCount(int count, long lastReadTime) {
        adapter.setFollowupUnreadCount(count, lastReadTime);
    }

    @Override
    public void updateButtonCornerCount(Map<String, Integer> countData) {
        adapter.updateButtonCornerCount(countData);
    }

    private void showExceptAlert(String exceptContent) {
        // Only the confirm button acts: it leaves through goMainTab or finish, and dismissing by
        // the left button keeps the page open.
        XAlert.create(this).setHinteStyle("提示", exceptContent, getString(R.string.common_ok), new XAlertCallback() {
            @Override
            public void onLeftButtonClick() {

            }

            @Override
            public void onRightButtonClick(String... msg) {
                if (isBackMainTab) goMainTab(0);
                else finish();
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        if (isBackMainTab) goMainTab(0);
        else super.onBackPressed();
    }

    @Override
    public void insertPatient(PatientInfo patientInfo) {
        presenter.refresh();
        patientRecyclerView.scrollToPosition(adapter.getPatientHeaderPosition());
    }

    @Override
    public void patientDeleted(int patientId) {
        adapter.deleteItemById(patientId);
    }

    @Override
    public void deletePatient(final int patientId, String userApplyNum) {
        DialogUtil.showDeleteDialog(this, getString(R.string.delete_patient_warning_title), userApplyNum, new CommonDialogCallback() {

            @Override
            public void onOKButtonClick() {
                presenter.deletePatient(patientId);
            }

            @Override
            public void onCancelButtonClick() {

            }
        });
    }

    @Override
    public void updatePatient(PatientInfo patientInfo) {
        presenter.refresh();
        patientRecyclerView.scrollToPosition(adapter.getPatientHeaderPosition());
    }

    @Override
    public void setCount(int count) {
        adapter.setCount(count);
    }

    @Override
    public void showProjectUserIdView(final String projectUserId) {
        XAlert.create(this).setPositiveStyle(getString(R.string.project_userid_tips),
                projectUserId, "取消", "复制", new XAlertCallback() {
                    @Override
                    public void onRightButtonClick(String... msg) {
                        copyText(projectUserId);
                        showToast("已复制");
                    }

                    @Override
                    public void onLeftButtonClick() {

                    }
                }).show();
    }

    @Override
    public void updatePatient(int id, String animalNumber) {
        adapter.updateItemById(id, animalNumber);
    }

    @Override
    public void updatePatient(int id, int patientNumber) {
        adapter.updateItemById(id, patientNumber);
    }

    @Override
    public void toPatientTop() {
        patientRecyclerView.scrollToPosition(adapter.getPatientHeaderPosition());
    }

    /**
     * 消息埋点
     *
     * @param page        跳转的页面
     * @param description 点击的button名称
     * @param folderId    项目的Id
     */
    private void noticeTrack(String page, String description, String folderId) {
        Map<String, Object> pageMap = new HashMap<>();
        pageMap.put("page", page);
        pageMap.put("description", description);
        pageMap.put("folder_id", folderId);

        MedChartDataAnalyzer.trackClick(pageMap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity started for a result from this
        // page that comes back cancelled also closes this page. The RESULT_OK check below still
        // runs afterwards but has no visible effect once finishing.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
        if (resultCode == RESULT_OK) {
            // Android delivers onActivityResult before onResume, so
            // the flag is already true when onResume runs next, and face verification is not
            // launched a second time.
            if (requestCode == FaceDetectVerActivity.REQUEST_CODE_USER_AUTH) {
                isFaceDetect = true;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.stop();
        super.onDestroy();
    }
}
