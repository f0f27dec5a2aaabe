/*
 * Fetches the duplicate patients for one patient JSON page by page, keeps the pages merged in
 * patientInfoList, and pushes the whole merged list to the view after each page. start() checks
 * the network, shows loading and restarts at page 1; loadDuplicate() then serves both the first
 * page and later pages.
 */
package com.welveza.patient.duplicate;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.patient.base.BaseView;
import com.welveza.patient.base.DefaultPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 重复病例的presenter
 */
public class PatientDuplicatePresent extends DefaultPresenter {
    private PatientDuplicateView view;
    /**
     * The 1-based number of the next page to request; it is incremented only after a non-empty
     * merged result.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private List<Patient> patientInfoList = new ArrayList<>();
    private JSONObject patient;

    public PatientDuplicatePresent(PatientDuplicateView view, JSONObject patient) {
        this.view = view;
        this.patient = patient;
    }

    public void start() {
        if (!NetworkUtil.isNetworkAvailable(view.getActivity())) {
            view.showNoNetView();
            return;
        }
        view.loading();
        pageIndex = 1;
        loadDuplicate();
    }

    public void loadDuplicate() {
        addSubscription(PatientTools
                .loadDuplicateList(view.getActivity(), patient, pageIndex, pageSize)
                .subscribe(result -> {
                    view.stopLoading();
                    // A page-1 result replaces earlier results, so start() acts as a refresh.
                    if (pageIndex == 1) {
                        patientInfoList.clear();
                    }
                    patientInfoList.addAll(result.getList());
                    view.setPatientData(patientInfoList);
                    if (patientInfoList.size() == 0){
                        view.setNoMoreData();
                        return;
                    }
                    pageIndex += 1;
                    // Paging stops once the merged list reaches the server's total. For example,
                    // with a count of 45 and pageSize 20, it ends after the third page (20, 40,
                    // 45).
                    if (patientInfoList.size() >= result.getCount()) {
                        view.setNoMoreData();
                    }
                }, e -> {
                    // On failure the page index is unchanged, so the next load asks for the same
                    // page again.
                    view.stopLoading();
                    view.showToast(e.getMessage());
                }));
    }

    @Override
    public void stop() {
        super.stop();
    }

    interface PatientDuplicateView extends BaseView {
        Activity getActivity();

        void loading();

        void stopLoading();

        void setPatientData(List<Patient> patientList);

        void setNoMoreData();

        void showNoNetView();
    }
}
