/*
 * Loads the teams a patient can be shared with, saves the chosen cooperators and reports each
 * outcome to the view. Both requests go through addSubscription, and their callbacks pass the
 * list, progress, success or an error toast back to the view. The view is cast to Context for the
 * network calls, so it has to be an Android Context such as ShareToTeamActivity.
 */
package com.welveza.patient.cooperationManagement.shareToTeam;

import android.content.Context;
import android.text.TextUtils;

import com.welveza.baseService.model.group.CooperatorIdsBean;
import com.welveza.baseService.model.group.Team;
import com.welveza.baseService.utils.CooperationTools;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseView;
import com.welveza.patient.base.DefaultPresenter;

import java.util.List;

public class ShareToTeamPresent extends DefaultPresenter {
    private int patientId;
    private ShareToTeamView view;
    private String projectId;
    private int groupId;

    public ShareToTeamPresent(ShareToTeamView view ,int patientId,int groupId ,String projectId) {
        this.view = view;
        this.patientId = patientId;
        this.groupId = groupId;
        this.projectId = projectId;
    }

    public void start() {
        // TextUtils.isEmpty is true for null or empty, and then the overload without a project id
        // is used. Otherwise the project id is passed along with the patient id.
        addSubscription((TextUtils.isEmpty(projectId)
                ? CooperationTools.loadEnableCooperativeTeamList((Context) view, patientId)
                : CooperationTools.loadEnableCooperativeTeamList((Context) view, patientId, projectId))
                .subscribe(list -> {
                    view.setTeam(list);
                }, throwable -> {
                    throwable.printStackTrace();
                    view.showToast(throwable.getMessage());
                }));
    }

    public void save(CooperatorIdsBean cooperatorIdsBean) {
        // When offline it warns and returns before any progress is shown, so no request starts.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(R.string.patient_check_network_failed);
            return;
        }
        view.showProgress();
        addSubscription(PatientTools.saveCooperative((Context) view, cooperatorIdsBean)
                .subscribe(aVoid -> {
                    view.hideProgress();
                    view.saveSuccess();
                }, throwable -> {
                    // Progress is hidden on the failure path too, or the spinner would stay up.
                    view.hideProgress();
                    throwable.printStackTrace();
                    view.showToast(throwable.getMessage());
                }));
    }

    interface ShareToTeamView extends BaseView {

        /**
         * 设置可共享的团队列表
         */
        void setTeam(List<Team> list);

        void saveSuccess();

    }
}
