/*
 * Loads the data for the cooperation screen and pushes it to its view. start issues three separate
 * requests, for the user list, the team list and the cooperate permission, and loadTeam can be
 * called again later to refresh teams. Each request is registered through addSubscription, and
 * errors are dropped, so the view keeps whatever it showed before. The view is cast to Context for
 * every request, so it must be a Context, such as the activity.
 */
package com.welveza.patient.cooperationManagement;

import android.content.Context;

import com.welveza.baseService.model.group.Team;
import com.welveza.baseService.model.group.User;
import com.welveza.baseService.model.patient.CooperativePermission;
import com.welveza.baseService.utils.CooperationTools;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.common.BasePresent;

import java.util.List;

public class CooperationManagementPresent extends BasePresent {

    interface CooperationManagementView {
        void setUser(List<User> userList);

        void setTeam(List<Team> teams);

        void enableCooperate(boolean b);
    }

    private CooperationManagementView view;
    private int patientId;

    public CooperationManagementPresent(CooperationManagementView view, int patientId) {
        this.view = view;
        this.patientId = patientId;
    }

    @Override
    public void start() {
        loadUser();
        loadTeam();
        // The permission result only sets the view's cooperate flag.
        addSubscription(PatientTools.cooperativePermission((Context) view, patientId, String.valueOf(CooperativePermission.ENABLE_COOPERATE), null)
                .subscribe(enable -> {
                    view.enableCooperate(enable);
                }, error -> {
                }));
    }

    public void loadUser() {
        addSubscription(CooperationTools.loadCooperativeUserList((Context) view, patientId).subscribe(userList -> {
            view.setUser(userList);
        }, error -> {
        }));
    }

    public void loadTeam() {
        addSubscription(CooperationTools.loadCooperativeTeamList((Context) view, patientId).subscribe(teams -> {
            view.setTeam(teams);
        }, error -> {
        }));
    }

}
