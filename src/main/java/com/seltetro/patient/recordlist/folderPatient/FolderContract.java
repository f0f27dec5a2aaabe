/*
 * Groups the two interfaces of a view–presenter pair for a patient list. View declares what a
 * screen can be told to show: patient inserts, updates and removals by position, paged data,
 * project status, workflow, teams and unread counts. Presenter declares the requests that screen
 * can make, such as refreshing, filtering, paging, deleting and train or workflow changes. The
 * contract holds no state or logic itself.
 */
package com.seltetro.patient.recordlist.folderPatient;

import com.drarorel.dossier.common.BasePresenter;
import com.drarorel.dossier.common.BaseView;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.model.ProjectWorkflow;
import com.seltetro.patient.model.ProjectWorkflowItem;
import com.welveza.bff.module.project.config.ProjectConfigStatus;
import com.welveza.business.module.FolderInfo;
import com.welveza.cooperationPlus.model.Team;

import java.util.List;
import java.util.Map;

public class FolderContract {
    /**
     * Member interfaces declared without a modifier are package-private, so only code in this
     * package can implement or reference View and Presenter.
     */
    interface View extends BaseView {

        void insertPatient(PatientInfo info);

        void deletePatient(int position, String teamName);

        void updatePatient(PatientInfo info);

        /**
         * There are three updatePatient overloads; when an int position comes first, Java chooses
         * between this one and the status version by whether the second argument is a String or an
         * int.
         */
        void updatePatient(int position, String patientUid);

        void patientDeleted(int position);

        void refresh(List<PatientInfo> data);

        void showMoreData(List<PatientInfo> data, int count);

        void showNoMoreData();

        void updateTrainSetView();

        void setProjectStatus(String status, String time);

        void showApproveCount(int count);

        void hideApproveCount();

        void setCertView(ProjectConfigStatus projectConfigStatus);

        void setWorkflowList(List<ProjectWorkflowItem> workflowList);

        void setWorkflow(ProjectWorkflow projectWorkflow);

        void showFolderInfo(FolderInfo info);

        void setTeams(List<Team> tList);

        void updatePatient(int position, int status);

        void scrollToPosition(int position);

        void setCount(int count);

        void toPatientTop();

        void viewfinish();

        void showProjectUserIdView(String userId);

        void updateButtonCornerCount(Map<String, Integer> map);

        void setFollowupUnreadCount(int followupUnreadCount,long buTieUnreadCount);
    }

    interface Presenter extends BasePresenter {

        void deletePatient(int position);

        void loadMore(int limit);

        void deletePatientCheck(int position);

        void getProjectUserId();

        void refresh();

        void cancelTrain(String projectArchiveId);

        void setWorkflowMode();

        void setRequestWorkflowCount(int position);

        void setTrain(String orderInProject);

        void refreshFolderInfo();

        void refresh(String filter, String filterType);

        void setThemeColors(int[] colors);

        void refreshWorkflow();

        void checkCert();

        void getFollowupUnreadCount();

        void getWhitelistPatient();
    }
}
