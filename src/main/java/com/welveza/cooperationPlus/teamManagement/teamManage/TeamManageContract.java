/*
 * Declares the view and presenter pair for managing a team's members: loading the member list and
 * permission options, removing a member and changing one member's permissions.
 */
package com.welveza.cooperationPlus.teamManagement.teamManage;

import android.widget.ImageView;

import com.drarorel.dossier.common.BasePresenter;
import com.drarorel.dossier.common.BaseView;
import com.welveza.cooperationPlus.model.TeamPermissionBean;
import com.welveza.cooperationPlus.model.User;
import com.welveza.views.AuthBottomDialog;

import java.util.List;

public class TeamManageContract {
    public interface View extends BaseView {
        void setUserData(List<User> patientInfoList);

        void setNoMoreData();

        void setUserCunt(int size);

        void setPermis(List<TeamPermissionBean> beans);

        void removeSuccess(AuthBottomDialog dialog);

        /**
         * The ImageView is handed back so the view can undo the toggle on that image when
         * isSuccess is false.
         */
        void modifySuccess(ImageView img, boolean isSuccess);

    }

    public interface Presenter extends BasePresenter {
        void getMemberList();

        void removeTeamMember(User user,AuthBottomDialog dialog);

        void modifyTeamMember(ImageView img,int auth,User user);

        void getTeamPermis();

    }

}
