/*
 * Loads screened patients one page at a time, plus their total count, and pushes results to a
 * ScreenContract viewer. The filters are fixed at construction. pageIndex and patientInfoList
 * persist between calls: start(String) resets the page to one, and screenPatient fetches the
 * current page, then appends it. Every request is added to one CompositeSubscription, which stop()
 * unsubscribes.
 */
package com.welveza.crowd.screen;

import android.text.TextUtils;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.utils.PatientTools;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public class ScreenPresenter implements ScreenContract.Presenter {
    private ScreenContract.Viewer mViewer;
    private CompositeSubscription mCompositeSubscription;
    private String projectId;
    private String status;
    private List<String> tags;

    /**
     * Pages are 20 items each and pageIndex counts from 1; it advances only after a load returns a
     * non-empty list.
     */
    private int pageSize = 20;
    private int pageIndex = 1;
    /**
     * Accumulates every page loaded so far, and this same list instance is handed to the viewer
     * after each page.
     */
    private List<Patient> patientInfoList = new ArrayList<>();
    private String timeType;
    private Long startTime, endTime;


    public ScreenPresenter(ScreenContract.Viewer mViewer, String projectId, String status, List<String> tags, String timeType, Long startTime, Long endTime) {
        this.mViewer = mViewer;
        this.projectId = projectId;
        this.status = status;
        this.tags = tags;
        this.timeType = timeType;
        this.startTime = startTime;
        this.endTime = endTime;
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void screenPatient(String fragmentType) {
        // With no network the viewer shows its no-network view, no request is made and pageIndex
        // stays as it was.
        if (!NetworkUtil.isNetworkAvailable(mViewer.getScreenContext())) {
            mViewer.showNoNetView();
            return;
        }
        mCompositeSubscription.add(PatientTools.screenPatient(mViewer.getScreenContext(), projectId, fragmentType, status, tags, timeType, startTime, endTime, pageIndex, pageSize)
                .subscribe(patientInfoDataModel -> {
                    // Page one means a fresh load, so earlier results are dropped before the new
                    // page is added.
                    if (pageIndex == 1) {
                        patientInfoList.clear();
                    }
                    patientInfoList.addAll(patientInfoDataModel.getList());
                    mViewer.setPatientData(patientInfoList);
                    // With a count of 45: page 1 gives 20 items and pageIndex becomes 2, page 2
                    // gives 40 and pageIndex becomes 3, and page 3 gives 45, which is at least 45,
                    // so setNoMoreData stops further loading.
                    if (patientInfoList.size() == 0) {
                        mViewer.setNoMoreData();
                    } else {
                        pageIndex++;
                        if (patientInfoList.size() >= patientInfoDataModel.getCount()) {
                            mViewer.setNoMoreData();
                        }
                    }
                }, error -> {
                    // An error with a null or empty message shows nothing, and because pageIndex
                    // is unchanged a retry fetches the same page.
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        mViewer.showToast(error.getMessage());
                    }
                }));
    }

    @Override
    public void screenPatientCount(String fragmentType) {
        if (!NetworkUtil.isNetworkAvailable(mViewer.getScreenContext())) {
            mViewer.showNoNetView();
            return;
        }
        // The resulting total reaches the viewer through setPatientCount.
        mCompositeSubscription.add(PatientTools.screenPatientCount(mViewer.getScreenContext(), projectId, status, tags, timeType, startTime, endTime)
                .subscribe(screenCount -> mViewer.setPatientCount(screenCount), error -> {
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        mViewer.showToast(error.getMessage());
                    }
                }));
    }

    @Override
    public void start() {

    }

    @Override
    public void start(String fragmentType) {
        // Starts over from the first page, so the result replaces the list.
        pageIndex = 1;
        screenPatient(fragmentType);
    }

    @Override
    public void stop() {
        if (mCompositeSubscription != null) {
            // Once unsubscribed, RxJava cancels any subscription added later at once, so this
            // presenter cannot load again after stop.
            mCompositeSubscription.unsubscribe();
        }
    }
}
