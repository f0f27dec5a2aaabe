/*
 * Backs the team management screen: start loads the whole member list and the group's permission
 * options. The remove and modify calls each send one member's change for groupId and report the
 * outcome to the view. The member list is loaded in full each time, so every reload replaces
 * patientInfoList rather than appending to it.
 */
package com.welveza.cooperationPlus.teamManagement.teamManage;

import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.search.DefaultPresenter;
import com.welveza.cooperationPlus.loadData.CooperationDataSource;
import com.welveza.cooperationPlus.model.TeamMemberIdsBean;
import com.welveza.cooperationPlus.model.User;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.views.AuthBottomDialog;

import java.util.ArrayList;
import java.util.List;

public class TeamManagePresenter extends DefaultPresenter implements TeamManageContract.Presenter {

    private TeamManageContract.View mView;
    private List<User> patientInfoList = new ArrayList<>();
    private CooperationDataSource cooperationDataSource = new CooperationDataSource();
    private int pageSize = 20;
    private int pageIndex = 0;
    private int groupId;

    public TeamManagePresenter(TeamManageContract.View view, int groupId) {
        mView = view;
        this.groupId = groupId;
    }


    @Override
    public void start() {
        pageIndex = 0;
        getMemberList();
        getTeamPermis();

    }


    @Override
    public void getMemberList() {
        // When offline, the load is skipped with a toast and the view keeps its current rows.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }
        addSubscription(CooperationDataSource
                .loadTeamMemberList(groupId)
                .subscribe(model -> {
                    patientInfoList.clear();
                    patientInfoList.addAll(model);
                    // The member count shown in the header is the size of the returned list.
                    mView.setUserCunt(model.size());
                    mView.setUserData(model);

                }, EmptyErrorHandler.getEmptyErrorHandler()));
    }

    @Override
    public void getTeamPermis() {
        // Unlike the other calls, no network check runs first. A failure goes to the empty error
        // handler, so setPermis is not called and the view's permission list stays as it was.
        addSubscription(CooperationDataSource
                .getGroupPermis()
                .subscribe(model -> {
                    mView.setPermis(model);

                }, EmptyErrorHandler.getEmptyErrorHandler()));
    }

    @Override
    public void removeTeamMember(User user,AuthBottomDialog dialog) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }

        // The remove request takes a list of ids; here it always holds the one selected member.
        List<Integer> list = new ArrayList<>();
        list.add(user.getId());

        TeamMemberIdsBean bean = new TeamMemberIdsBean();
        bean.setGroupId(groupId);
        bean.setMemberIds(list);

        addSubscription(CooperationDataSource.removeGroupMember(bean)
                .subscribe(model -> {
                    // The dialog is passed through so the view can close it after a successful
                    // removal.
                    mView.removeSuccess(dialog);

                }, e -> {
                    ToastWrapper.showText(e.getMessage());
                }));
    }

    @Override
    public void modifyTeamMember(ImageView img, int auth, User user) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            // Reporting failure before returning lets the view revert the toggle it already
            // showed.
            mView.modifySuccess(img, false);
            return;
        }

        List<Integer> list = new ArrayList<>();
        list.add(user.getId());

        TeamMemberIdsBean bean = new TeamMemberIdsBean();
        bean.setGroupId(groupId);
        bean.setMemberId(user.getId());
        // auth is the full permission value built by the caller, not a single changed flag.
        bean.setPermission(auth);

        addSubscription(CooperationDataSource.modifyGroupMember(bean)
                .subscribe(model -> {
                    mView.modifySuccess(img, true);

                }, e -> {
                    mView.modifySuccess(img, false);
                    ToastWrapper.showText(e.getMessage());
                }));
    }

}
