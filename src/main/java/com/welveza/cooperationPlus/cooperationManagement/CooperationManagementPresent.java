/*
 * Loads the data for the collaborator management screen and pushes each result into the view: the
 * user list, the team list and the ENABLE_COOPERATE permission flag for the patient. Every request
 * is registered with addSubscription. Failures are dropped without reaching the view.
 */
package com.welveza.cooperationPlus.cooperationManagement;

import com.seltetro.patient.search.DefaultPresenter;
import com.welveza.cooperationPlus.loadData.CooperationDataSource;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.cooperationPlus.model.User;
import com.welveza.patientMedPlus.loadData.CooperativePermission;
import com.welveza.patientMedPlus.loadData.LoadPatientDataSource;

import java.util.List;

public class CooperationManagementPresent extends DefaultPresenter {
    private CooperationManagementView view;
    private int patientId;

    public CooperationManagementPresent(CooperationManagementView view, int patientId) {
        this.view = view;
        this.patientId = patientId;
    }

    /**
     * Fires the three requests one after another without waiting on any of them; each result
     * reaches the view on its own.
     */
    public void start() {
        loadUser();
        loadTeam();
        addSubscription(LoadPatientDataSource.cooperativePermission(patientId, String.valueOf(CooperativePermission.ENABLE_COOPERATE), null)
                .subscribe(bool -> view.enableCooperate(bool), throwable -> {
                }));
    }

    /**
     * Can be called alone to reload only the user list.
     */
    public void loadUser() {
        addSubscription(CooperationDataSource.loadCooperativeUserList(patientId)
                .subscribe(list -> view.setUser(list), throwable -> {
                }));
    }

    public void loadTeam() {
        addSubscription(CooperationDataSource.loadCooperativeTeamList(patientId)
                .subscribe(list -> view.setTeam(list), throwable -> {
                }));
    }

    /**
     * Implemented by the screen that hosts the list; each method receives one request's result.
     */
    interface CooperationManagementView {
        void setUser(List<User> list);

        void setTeam(List<Team> list);

        void enableCooperate(boolean enable);
    }
}
