/*
 * Loads the first page of a patient's prescription history and passes it to a View.
 * loadPrescription checks the patient id and connectivity, then requests page 1 with 20 items and
 * status "PASS", unwraps the list response, applies the RxUtils schedulers, and reports either the
 * list or the error to the view; the subscription is handed to the base class through
 * addSubscription.
 */
package com.welveza.followup.prescriptionPlus.prescriptionHistory;

import android.content.Context;
import android.text.TextUtils;

import com.welveza.followup.common.BasePresent;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.RxUtils;

import java.util.List;

public class PrescriptionHistoryPresent extends BasePresent {
    private View mView;
    private String patientId;

    public PrescriptionHistoryPresent(View mView, String patientId ){
        this.mView = mView;
        this.patientId=patientId;
    }

    @Override
    public void start() {
        loadPrescription();
    }

    public void loadPrescription(){
        // A null or empty id means no request and no view callback at all.
        if (TextUtils.isEmpty(patientId)) {
            return;
        }

        // When offline, the view shows its no-network state and no request is made.
        if (!NetworkUtils.isNetworkConnected()) {
            mView.showNoNetWork();
            return;
        }
        addSubscription(HttpClient.getHospitalOnlinePrescriptionService().getDocPrescriptions(patientId, "PASS", 1, 20)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(prescriptionsBeanDataBase -> {
                    mView.setPrescriptions(prescriptionsBeanDataBase.getResult());
                }, throwable -> {
                    // On failure the error message is shown as a toast before the error callback
                    // runs.
                    mView.showToast(throwable.getMessage());
                    mView.showNetError();
                }));
    }

    /**
     * Callbacks the presenter uses to drive the screen; the fragment implements them.
     */
    interface View{
        Context getContext();
        void setPrescriptions(List<PrescriptionsBean> resultList);
        void showNetError();
        void showNoNetWork();
        void showToast(String content);
        void showLoading();
        void dismissLoading();
    }
}
