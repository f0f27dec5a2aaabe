/*
 * Lets the user pick patients to receive a group notification. On each resume with nothing
 * selected, the patient list is fetched from the server into the adapter. The tag dialog can
 * instead reload patients from the local DAO, either every normal patient or only those matched by
 * the chosen tags. Row clicks and the select-all toggle both go through setSelectCount, which
 * keeps the id-keyed selection map, the selected counter and each patient's check flag in step;
 * the next-step label and the select-all label are then refreshed. The next button hands the
 * checked patients to the notification screen through MemoryStore.
 */
package com.welveza.followup.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.db.IndexListDaoHelper;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.welveza.followup.http.MedChartHttpClient;
import com.welveza.followup.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.MemoryStore;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.views.TagDialog;
import com.obleren.base.google.common.collect.Lists;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Implements the tag dialog's listener so the dialog can hand back the chosen tag filter and its
 * loaded tag data.
 */
public class SelectGroupSendPatientActivity extends BaseActivity implements TagDialog.OnSelectCompleteListener {

    private GroupSendPatientListAdapter patientsListAdapter;

    private ListView patientsListView;

    /**
     * Rows currently shown. Item clicks index into this list by position, so it must match the
     * order the adapter was last refreshed with.
     */
    private List<FollowupPatient> patients = new ArrayList<>();

    private RelativeLayout headerArea;

    private TextView nextStep;

    private TextView selectAll;

    private TextView mTitle;

    private RelativeLayout next;

    private ImageView back;

    /**
     * True when the next select-all click should check every row; false means it should clear
     * them. It is recomputed after each row click and flipped by setSelectAll.
     */
    private boolean showSelectAll;

    private IndexListDaoHelper daoHelper;
    private ArrayList<MedicalRecord_Group> selectedTags;
    /**
     * Every patient whose check state has been set since the last tag reload, keyed by id, whether
     * checked or not. Only entries with isCheck true are sent on.
     */
    private HashMap<String, FollowupPatient> patientsSelected = new HashMap<>();
    /**
     * Number of checked entries in patientsSelected. It changes only when a patient's state
     * actually flips, so selecting the same patient twice does not count twice.
     */
    private int patientsSelectedNUm;
    private TextView mRecordCount;
    /**
     * Tag counts and tag lookup, filled by onDataLoadCompleted and passed back into each new
     * TagDialog.
     */
    private HashMap<String, Integer> numOfTag = new HashMap<>();
    private HashMap<String, MedicalRecord_Group> allTagMap = new HashMap<>();

    public static void go(Context activity) {
        Intent intent = new Intent(activity, SelectGroupSendPatientActivity.class);
        activity.startActivity(intent);
    }

    {
        // Built in the instance initializer so the adapter already exists when initView attaches
        // it to the list.
        patientsListAdapter = new GroupSendPatientListAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_select_group_send_patient);
        initDataForViews();
        initView();
        initListener();
        initTitle();
    }

    private void initTitle() {
        mTitle.setText("全部患者");
    }

    private void initDataForViews() {
        selectedTags = new ArrayList<>();
        daoHelper = new IndexListDaoHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetScreen();
    }

    private void resetScreen() {
        // A reload only happens while nothing is selected, so returning from the notification
        // screen with a selection keeps that selection.
        if (patientsSelected == null || patientsSelected.size() == 0) {
            selectAll.setText(getString(R.string.common_select_all));
            showSelectAll = true;
            showSelectCount();

            // Without a network the old list stays on screen and no loading dialog is shown.
            if (NetworkUtils.noNetworkConnection()) {
                showToast(XSLApplicationLike.getInstance().getString(R.string.tipinfo_network_notfound));
                return;
            }
            ProgressDialogWrapper.showLoading(this, getString(R.string.data_loading));
            addSubscription(
                getPatients().subscribe((patients) -> {
                    // The server list replaces the shown one. On success the loading dialog is
                    // closed by doOnCompleted in getPatients; the error branch closes it itself.
                    this.patients = patients;
                    patientsListAdapter.refresh(patients);
                }, (e) -> {
                    ProgressDialogWrapper.dismissLoading();
                    showToast(getString(R.string.load_error));
                }));
        }
    }

    private Observable<List<FollowupPatient>> getPatients() {
        // Dismissal is hooked to the raw call's completion, before the response operator unwraps
        // the payload and the shared schedulers are applied.
        return MedChartHttpClient.getServiceInstance()
            .getFollowupPatientList()
            .doOnCompleted(()->ProgressDialogWrapper.dismissLoading())
            .lift(new MedChartHttpResponseOperator<>())
            .compose(RxUtils.applySchedulers());
    }

    private void initView() {
        patientsListView = (ListView)findViewById(R.id.group_send_patients);
        patientsListView.setAdapter(patientsListAdapter);
        selectAll = (TextView)findViewById(R.id.select_all);
        nextStep = (TextView)findViewById(R.id.next_step);
        mTitle = (TextView)findViewById(R.id.list_title_name);
        mRecordCount = (TextView)findViewById(R.id.medicalrecord_count);

        next = (RelativeLayout)findViewById(R.id.next);
        back = (ImageView)findViewById(R.id.back_img);
        headerArea = (RelativeLayout)findViewById(R.id.header_group);

        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        patientsListView.setEmptyView(emptyView);
    }

    private void initListener() {
        back.setOnClickListener((view) -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        selectAll.setOnClickListener((view) -> {
            setSelectAll();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        next.setOnClickListener((view) -> {
            // With no patient checked, the button only records the click and does nothing else.
            if (patientsSelectedNUm <= 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            MedChartDataAnalyzer.trackClick("全部患者列表页","选择患者");
            MedChartDataAnalyzer.trackClick("全部患者列表页","点击下一步");
            goGroupSendScreen();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        patientsListView.setOnItemClickListener((parent, view, position, id) ->{
            // Toggles the clicked row, then rescans every row. The label reads select-all if any
            // row is still unchecked, and cancel once all rows are checked.
            FollowupPatient sendPatient = patients.get(position);
            setSelectCount(sendPatient, !sendPatient.isCheck());
            showSelectCount();
            patientsListAdapter.refresh(patients);

            showSelectAll = false;
            for (FollowupPatient patient : patients) {
                if (!patient.isCheck()) {
                    showSelectAll = true;
                    break;
                }
            }
            selectAll.setText(getString(showSelectAll ? R.string.common_select_all : R.string.common_cancel));
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });

        headerArea.setOnClickListener((view) -> {
            // This activity is passed as the listener, so onSelectCompleted and
            // onDataLoadCompleted receive the dialog's results.
            new TagDialog(this, selectedTags, this, 1, numOfTag, allTagMap).show();
            MedChartDataAnalyzer.trackClick("全部患者列表页","标签页");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void goGroupSendScreen() {
        ArrayList<FollowupGroupNotificationPatientInfo> notificationPatientInfos = new ArrayList<>();
        // Unchecked map entries are skipped. Ids go through Integer.parseInt, which throws on a
        // non-numeric id.
        for (Map.Entry<String, FollowupPatient> entry : patientsSelected.entrySet()) {
                FollowupPatient sendPatient = entry.getValue();
            if (sendPatient.isCheck()) {
                FollowupGroupNotificationPatientInfo p = new FollowupGroupNotificationPatientInfo();
                p.setPatientId(Integer.parseInt(sendPatient.getId()));
                p.setPatientName(sendPatient.getPatientName());
                notificationPatientInfos.add(p);
            }
        }
        // The built list is left in MemoryStore under this key for the notification screen to
        // read.
        MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION",
            FollowupGroupNotificationPatientInfo.getFollowupPatientInfo(notificationPatientInfos));
        FollowupGroupNotificationActivity.go(this, false, "全部患者页");
    }

    /**
     * setAllSelect
     */
    private void setSelectAll(){
                // Works on the adapter's data rather than the patients field. It returns early on
                // an empty list, so the label and flag stay unchanged.
                List<FollowupPatient> patients = patientsListAdapter.getData();
        if (patients.size() == 0) {
            return;
        }
        for (FollowupPatient patient : patients) {
            // Every row gets the current flag. With showSelectAll true, all rows become checked,
            // the label turns to cancel and the flag flips to false; the next click clears all
            // rows and reverts.
            setSelectCount(patient, showSelectAll);
        }
        showSelectCount();
        patientsListAdapter.refresh(patients);
        selectAll.setText(getString(showSelectAll ? 
            R.string.common_cancel : R.string.common_select_all));
        showSelectAll = !showSelectAll;
    }

    private void setSelectCount(FollowupPatient patient, boolean check) {
        String patientId = patient.getId();
        // For a known id, the counter moves only on a real change, and both the passed object and
        // the stored one are updated because they may be different instances. Example: with a
        // count of 2 and the stored entry checked, check=false gives 1; calling again with false
        // leaves 1.
        if (patientsSelected.containsKey(patientId)) {
            if (patientsSelected.get(patientId).isCheck() != check) {
                patientsSelectedNUm += check ? 1 : -1;
                patient.setCheck(check);
                patientsSelected.get(patientId).setCheck(check);
            }
        } else {
            // For an unknown id, the patient is counted only when checked. It is stored even when
            // unchecked so later toggles find it.
            patientsSelectedNUm = check ? patientsSelectedNUm + 1 : patientsSelectedNUm;
            patient.setCheck(check);
            patientsSelected.put(patientId, patient);
        }
    }

    private void showSelectCount() {
        // Above zero, the label shows the count through the next_count format and uses the
        // title_bg color. Otherwise it shows the plain next-step text in blue.
        if (patientsSelectedNUm > 0) {
            nextStep.setText(String.format(getString(R.string.next_count), patientsSelectedNUm));
            nextStep.setTextColor(getResources().getColor(R.color.title_bg));
        } else {
            nextStep.setText(getString(R.string.common_next_step));
            nextStep.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    /**
     * Number of checked patients found during the last tag reload. It is compared with the list
     * size to set the select-all label.
     */
    int selectCount;
    @Override
    public void onSelectCompleted(String tagName, ArrayList<MedicalRecord_Group> selectedTags) {
        mTitle.setText(tagName);
        // The previous selection is dropped entirely, so switching filters starts with nothing
        // counted.
        selectCount = 0;
        patientsSelected.clear();
        patientsSelectedNUm = 0;
        ProgressDialogWrapper.showLoading(this);
        List<FollowupPatient> patients = Lists.newArrayList();
        addSubscription(Observable.<List<FollowupPatient>>create(subscriber ->{
            // Compared against the same literal that initTitle uses. That entry loads every normal
            // patient and also replaces the patients field. A tag filter instead loads patients by
            // the record ids matched to the chosen tags.
            if (tagName.equals("全部患者")) {
                this.patients.clear();
                this.patients.addAll(FollowupDao.getInstance().loadNormalPatients());
                patients.addAll(this.patients);
            } else {
                this.selectedTags = selectedTags;
                ArrayList<String> recordUids = daoHelper.getMediaRecordIdByTags(selectedTags);
                patients.addAll(FollowupDao.getInstance().loadPatientsByRecordUIDs(recordUids));
            }
            for (FollowupPatient patient : patients) {
                // The map was cleared above, so patients here normally come out unchecked and
                // selectCount stays 0.
                Boolean isSelected = patientsSelected.containsKey(patient.getId()) && patientsSelected.get(patient.getId()).isCheck();
                patient.setCheck(isSelected);
                selectCount += isSelected ? 1 : 0;
            }
            // Emits the list only if the subscription is still active.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(patients);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.applySchedulers())
            .subscribe((patientsList) -> {
                this.patients.clear();
                this.patients.addAll(patientsList);
                // Running each patient through setSelectCount registers it in the freshly cleared
                // map and rebuilds the counter from the check flags.
                for (int i = 0; i < patientsList.size(); i++) {
                    setSelectCount(patientsList.get(i), patientsList.get(i).isCheck());
                }
                showSelectCount();
                // Shows cancel only when every row is checked and the list is non-empty. An empty
                // result shows select-all, and showSelectAll becomes false for it because 0 < 0
                // fails.
                selectAll.setText(getString(selectCount == patientsList.size() && patientsList.size() > 0 ? R.string.common_cancel : R.string.common_select_all));
                showSelectAll = selectCount < patientsList.size();
                mRecordCount.setText(String.valueOf(patientsList.size()));
                patientsListAdapter.refresh(patientsList);
            }, e -> {
                hideProgress();
                showToast(getString(R.string.load_error));
            }, () -> hideProgress()));
    }

    @Override
    public void onDataLoadCompleted(HashMap<String, Integer> numOfTag, HashMap<String, MedicalRecord_Group> allTagMap) {
        // Keeps the dialog's loaded tag counts and tag map so the next TagDialog opens with them.
        this.numOfTag = numOfTag;
        this.allTagMap = allTagMap;
    }
}
