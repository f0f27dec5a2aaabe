/*
 * Declares the view and presenter pair for a team's main screen: the presenter loads the team's
 * child teams and a paged patient list and runs patient deletion, pushing results into the view.
 */
package com.welveza.cooperationPlus.teamManagement.teamMain;

import com.drarorel.dossier.common.BasePresenter;
import com.drarorel.dossier.common.BaseView;
import com.seltetro.patient.model.PatientInfo;
import com.welveza.cooperationPlus.model.Team;

import java.util.List;

public class TeamMainContract {
    public interface View extends BaseView {
        void setTeamData(List<Team> teamList);

        void setPatientData(List<PatientInfo> patientInfoList);

        void setNoMoreData();

        void setPatientCount(int count);


        /**
         * Called with the tips text returned by the presenter's delete check, ahead of any actual
         * delete.
         */
        void deletePatient(int patientId, String tips);

        void setListTop();

        void patientDeleted(int id);
    }

    public interface Presenter extends BasePresenter {

        void getPatientData(int pageIndex);

        void deletePatient(int patientId);

        void deletePatientCheck(int patientId);

        void getTeamData();
    }

}
