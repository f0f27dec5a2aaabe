/*
 * Loads the group's doctors and submits the referral over HTTP for ReferralContract.Viewer. Each
 * request first checks connectivity and shows a warning toast instead when offline; otherwise it
 * passes through HttpResponseListOperator and RxUtils.applySchedulers, its subscription is
 * registered with addSubscription, and results or error messages go back to the viewer.
 */
package com.welveza.followup.Referral;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.usercenter.models.user.User;
import com.welveza.followup.R;
import com.welveza.followup.common.BasePresent;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.xDesign.XToast;

public class ReferralPresenter extends BasePresent implements ReferralContract.Presenter {

    private ReferralContract.Viewer mViewer;
    private int groupId;
    private String issueId;
    private String followupMessageKey;

    public ReferralPresenter(ReferralContract.Viewer viewer, String issueId, int groupId, String followupMessageKey) {
        this.mViewer = viewer;
        this.issueId = issueId;
        this.groupId = groupId;
        this.followupMessageKey = followupMessageKey;
    }

    @Override
    public void start() {
        // getDoctor runs only from here, once the activity has built the presenter.
        getDoctor();
    }

    private void getDoctor() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }
        // Errors show their message in a toast and leave the list unchanged.
        addSubscription(HttpClient.getPatientService()
                .getGroupDoctor(groupId)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(groupDoctors -> mViewer.setDoctorData(groupDoctors),
                        throwable -> {
                            XToast.makeText(mViewer.getContext(), throwable.getMessage());
                        }));
    }

    public void referralApply(User doctor, String desc) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }
        // The body sends the doctor's id as assigneeId, the description as comment and the message
        // key from the intent.
        JSONObject params = new JSONObject();
        params.put("assigneeId", doctor.getId());
        params.put("comment", desc);
        params.put("followupMessageKey", followupMessageKey);
        // Success ignores the response body, and the viewer then reports success and closes.
        addSubscription(HttpClient.getPatientService()
                .referralApply(params)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(str -> mViewer.referralSucceed(), throwable -> {
                    // Only a non-null error shows a toast with its message.
                    if (throwable != null) {
                        mViewer.showToast(throwable.getMessage());
                    }
                }));
    }
}
