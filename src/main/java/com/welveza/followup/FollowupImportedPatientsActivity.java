/*
 * Lists the patients already imported into one follow-up solution, lets the user remove a patient
 * through a swipe list, and returns the changed solution to the caller. go starts the screen for a
 * result with the solution under KEY_SOLUTION. onCreate finds the list, wires the back arrow, then
 * binds the adapter, reads the solution, fills the title and count, and requests the patients. The
 * adapter wraps this activity's own patients list, so refilling that list and notifying the
 * adapter updates the rows. A removal calls the server first; on success the row goes, the
 * patient's stored solution info is reset and the count drops by one.
 */
package com.welveza.followup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.FollowupPatientSolution;
import com.welveza.followup.domain.SolutionInfo;
import com.welveza.followup.followupsolution.FollowupSolutionListActivity;
import com.welveza.followup.http.MedChartDefaultErrorHandler;
import com.welveza.followup.http.MedChartHttpClientNew;
import com.welveza.followup.http.MedChartHttpResponseOperator;
import com.welveza.followup.http.MedChartHttpResponseWithoutDataOperator;
import com.welveza.followup.model.FollowupSolution;
import com.welveza.followup.views.ImportedListItemView;
import com.obleren.xDesign.customview.ProgressDialogWrapper;
import com.obleren.xDesign.customview.swipeListview.BaseSwipeListViewListener;
import com.obleren.xDesign.customview.swipeListview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * patient is already imported
 */
public class FollowupImportedPatientsActivity extends BaseActivity {
    /**
     * Set by goBackBeforeActivity each time the screen is left by the back arrow or back key,
     * whether or not any patient was removed.
     */
    public static final int REMOVE_PATIENT_RESULT_CODE = 100;
    public static final String KEY_SOLUTION = "followupPatientSolution";
    private SwipeListView patientList;
    private PatientsAdapter adapter;
    private FollowupSolution solution;
    /**
     * The same instance is held by PatientsAdapter, so getPatientsInSolution refilling it and
     * adapter.remove both change what the list shows.
     */
    private List<FollowupPatientSolution> patients = new ArrayList<FollowupPatientSolution>();

    public static void go(Activity activity, FollowupSolution followupPatientSolution) {
        Intent intent = new Intent(activity, FollowupImportedPatientsActivity.class);
        intent.putExtra(KEY_SOLUTION, followupPatientSolution);
        // Started with request code 1, and the solution is parcelled under KEY_SOLUTION, which
        // loadData requires.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_imported_patients);
        initView();
        initListeners();
        loadData();
    }

    private void loadData() {
        // showList only needs patientList, so initView must run before loadData. It binds the
        // adapter while the patients list is still empty.
        showList();
        // The solution is dereferenced right away and again in both request bodies, so the extra
        // must be present.
        solution = getIntent().getParcelableExtra(KEY_SOLUTION);
        setTextViewText(R.id.sub_title, solution.getName());
        setTextViewText(R.id.imported_patients_count, getString(R.string.imported_patients_count,
                solution.getPatientsCount()));
        // Must come after the solution is read, because the request body uses its solutionUID.
        getPatientsInSolution();
    }

    private void showList() {
        patientList.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickBackView(int position) {
                // Tapping a row's revealed back view just slides that row closed again.
                patientList.closeAnimate(position);
            }
        });
        adapter = new PatientsAdapter(patients);
        patientList.setAdapter(adapter);
    }

    private void initView() {
        patientList = (SwipeListView) findViewById(R.id.patients_list);
    }

    private void initListeners() {
        findViewById(R.id.back_img).setOnClickListener(v -> {
            goBackBeforeActivity();
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void goBackBeforeActivity() {
        // Returns the solution, whose patient count may have been decremented, under the extra key
        // "SOLUTION".
        Intent i = new Intent();
        i.putExtra("SOLUTION", solution);
        setResult(REMOVE_PATIENT_RESULT_CODE, i);
        // Hands the same solution and an action string to
        // FollowupSolutionListActivity.refreshSolutionList, so the list screen gets the updated
        // count.
        FollowupSolutionListActivity.refreshSolutionList(solution,
                "com.drarorel.dossier.followup.action.COUNT_CHANGED");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackBeforeActivity();
            finish();
        }
        return false;
    }

    private void deleteSolutionPatient(final FollowupPatientSolution followupPatientSolution) {
        ProgressDialogWrapper.showLoading(this);
        String patientId = followupPatientSolution.getId();
        // The request runs on the io scheduler, and the result is observed on the main thread, so
        // httpResultHandle may update views.
        addSubscription(
                MedChartHttpClientNew.getServiceInstance()
                        .removeSolutionPatient(getRemovePatientRequestBody(patientId))
                        .subscribeOn(Schedulers.io())
                        .lift(new MedChartHttpResponseWithoutDataOperator())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((httpResult) -> {
                            ProgressDialogWrapper.dismissLoading();
                            httpResultHandle(followupPatientSolution);
                        }, new MedChartDefaultErrorHandler()));
    }

    /**
     * Removes a single patient: its id alone goes under "patientIds", together with the solution's
     * UID.
     */
    private HashMap<String, String> getRemovePatientRequestBody(String patientId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("solutionUID", solution.getSolutionUID());
        map.put("patientIds", patientId);
        return map;
    }

    private void httpResultHandle(FollowupPatientSolution followupPatientSolution) {
        // List.remove(Object) matches by equals and removes only the first match; the adapter then
        // refreshes.
        adapter.remove(followupPatientSolution);
        patientList.closeOpenedItems();
        String patientId = followupPatientSolution.getId();
        SolutionInfo solutionInfo = new SolutionInfo();
        // Stores an empty SolutionInfo for the patient, clearing its local link to any solution.
        FollowupDao.getInstance().updatePatientSolutionInfo(patientId, solutionInfo);
        // The count is kept as a string: for example, "5" is parsed, becomes 4 and is stored as
        // "4". A non-numeric value throws NumberFormatException.
        solution.setPatientsCount(String.valueOf(Integer.valueOf(solution.getPatientsCount()) - 1));
        // The shown count is taken from the adapter's list size, not from the stored count just
        // decremented.
        setTextViewText(R.id.imported_patients_count, getString(R.string.imported_patients_count,
                String.valueOf(adapter.getSolutions().size())));
    }

    private void getPatientsInSolution() {
        ProgressDialogWrapper.showLoading(this);
        addSubscription(MedChartHttpClientNew.getServiceInstance()
                .getSolutionPatients(getPatientsRequestBody())
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((followupPatients) -> {
                    ProgressDialogWrapper.dismissLoading();
                    // An empty response returns early, so the list keeps whatever it already held,
                    // which is empty on the first load.
                    if (followupPatients.isEmpty()) {
                        return;
                    }

                    // Clears and refills the shared list instead of replacing it, because the
                    // adapter holds this same instance.
                    patients.clear();
                    patients.addAll(followupPatients);
                    adapter.notifyDataSetChanged();
                }, new MedChartDefaultErrorHandler()));
    }

    private HashMap<String, String> getPatientsRequestBody() {
        HashMap<String, String> map = new HashMap<>();
        map.put("solutionUID", solution.getSolutionUID());
        return map;
    }

    /**
     * Adapter over the list passed in. Its rows are ImportedListItemView instances, each with a
     * delete button.
     */
    private class PatientsAdapter extends BaseAdapter {
        private final List<FollowupPatientSolution> list;

        public PatientsAdapter(List<FollowupPatientSolution> list) {
            this.list = list;
        }

        public List<FollowupPatientSolution> getSolutions() {
            return this.list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public FollowupPatientSolution getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids are not stable across removals.
            return position;
        }

        public void remove(FollowupPatientSolution followupPatientSolution) {
            list.remove(followupPatientSolution);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImportedListItemView importedListItemView;
            // Reuses the recycled row when one is given; otherwise it creates a new
            // ImportedListItemView.
            if (convertView == null) {
                importedListItemView = new ImportedListItemView(parent.getContext());
            } else {
                importedListItemView = (ImportedListItemView) convertView;
            }

            importedListItemView.setPatientSolution(getItem(position));
            // The listener is set again on each bind, so a reused row deletes the patient at its
            // current position rather than the one it showed before.
            importedListItemView.setDeleteButtonOnClickListener(v -> {
                deleteSolutionPatient(getItem(position));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            return importedListItemView;
        }

    }

}
