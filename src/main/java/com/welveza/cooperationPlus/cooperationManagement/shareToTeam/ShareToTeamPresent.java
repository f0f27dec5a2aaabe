/*
 * Presenter for the team-picking screen. start loads the teams that can be added and save submits
 * the chosen ones. Each outcome is reported back through ShareToTeamView, including toasts and the
 * progress indicator that BaseView supplies.
 */
package com.welveza.cooperationPlus.cooperationManagement.shareToTeam;

import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseView;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.search.DefaultPresenter;
import com.welveza.cooperationPlus.loadData.CooperationDataSource;
import com.welveza.cooperationPlus.model.CooperatorIdsBean;
import com.welveza.cooperationPlus.model.Team;

import java.util.List;

public class ShareToTeamPresent extends DefaultPresenter {
    private ShareToTeamView view;

    private int patientId;

    private int groupId;

    private String projectId;

    public ShareToTeamPresent(ShareToTeamView view, int patientId, int groupId, String projectId) {
        this.view = view;
        this.patientId = patientId;
        this.groupId = groupId;
        this.projectId = projectId;
    }

    public void start() {
        // An empty or null project id uses the patient-only query; otherwise the overload that
        // also takes the project id is used. Load errors are printed and shown as a toast.
        addSubscription((TextUtils.isEmpty(projectId) ?
                CooperationDataSource.loadEnableCooperativeTeamList(patientId) :
                CooperationDataSource.loadEnableCooperativeTeamList(patientId,projectId))
                .subscribe(list -> view.setTeam(list), throwable -> {
                    throwable.printStackTrace();
                    view.showToast(throwable.getMessage());
                }));
    }

    public void save(CooperatorIdsBean cooperatorIdsBean) {
        // Offline, nothing is sent and no progress is shown; only a warning toast appears.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
        } else {
            // Progress is hidden on both the success and the failure path before the outcome is
            // reported, so it is dismissed whichever way the request ends.
            view.showProgress();
            addSubscription(CooperationDataSource.saveCooperative(cooperatorIdsBean)
                    .subscribe(unused -> {
                        view.hideProgress();
                        view.saveSuccess();
                    }, throwable -> {
                        view.hideProgress();
                        throwable.printStackTrace();
                        view.showToast(throwable.getMessage());
                    }));
        }
    }

    /**
     * Extends BaseView, which supplies the showToast, showProgress and hideProgress calls used
     * above.
     */
    interface ShareToTeamView extends BaseView {
        void setTeam(List<Team> teams);

        void saveSuccess();
    }
}
