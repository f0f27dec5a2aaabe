/*
 * Presenter behind the preview fragment. It fetches one prescription by id and delivers it to the
 * view's setPrescriptionsBean, or shows the error message as a toast. An empty id makes
 * loadPrescription do nothing. start triggers the same load, and the subscription is registered
 * with BasePresent through addSubscription.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail;

import android.content.Context;
import android.text.TextUtils;

import com.welveza.followup.common.BasePresent;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;
import com.welveza.followup.utils.RxUtils;

public class PrescriptionPreviewPresent extends BasePresent {

    /**
     * The loading callbacks and getContext are part of this contract, but this presenter calls
     * only setPrescriptionsBean and showToast.
     */
    interface View {
        void showToast(String msg);
        void showLoading();
        void dismissLoading();

        // 处方详情
        void setPrescriptionsBean(PrescriptionsBean prescriptionsBean);

        Context getContext();
    }

    // 处方编号
    private String prescriptionId;
    private View mView;

    public PrescriptionPreviewPresent(View mView, String prescriptionId) {
        this.mView = mView;
        this.prescriptionId = prescriptionId;
    }

    @Override
    public void start() {
        loadPrescription();
    }

    /**
     * The fragment calls this directly from onCreateView when it holds no bean, so the request can
     * run without start.
     */
    public void loadPrescription(){
        if (TextUtils.isEmpty(prescriptionId)){
            return;
        }
        addSubscription(HttpClient.getHospitalOnlinePrescriptionService().getRecipeBeanContext(prescriptionId)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(prescriptionsBean -> mView.setPrescriptionsBean(prescriptionsBean),
                        throwable -> mView.showToast(throwable.getMessage()))
        );
    }
}
