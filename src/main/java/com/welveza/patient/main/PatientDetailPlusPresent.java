/*
 * Drives the patient detail screen. It checks that the patient record is valid, loads the patient,
 * then loads the project's tab configuration and business status, and also handles chat, invite
 * and delete actions. checkPatient must run first: it stores patientId, projectId and groupId,
 * which start, deletePatient, deletePatientCheck and the event-bus reload all read. Each network
 * result is added with addSubscription and then pushed to the activity through view callbacks.
 * Error code 410 is treated as "patient deleted": it broadcasts a deletion event and closes the
 * activity.
 */
package com.welveza.patient.main;

import android.app.Activity;
import android.view.View;

import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.eventbus.event.PatientUpdatedEvent;
import com.welveza.baseService.model.config.TabConfigure;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.operator.HttpResponseListOperator;
import com.welveza.baseService.utils.ConfigTools;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.baseService.utils.RxUtils;
import com.welveza.business.BusinessTool;
import com.welveza.business.module.UserInProjectInfo;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseView;
import com.welveza.patient.base.DefaultPresenter;

import java.util.List;

public class PatientDetailPlusPresent extends DefaultPresenter {

    /**
     * Callbacks the presenter's view side must provide, such as loading state, dialogs, tab
     * configuration and project status.
     */
    interface PatientDetailView extends BaseView {

        void showInviteDialog();

        void deletePatient(String msg);

        void onClick(View view);

        void updatePhoneNum(String phoneNum);

        void setTags(List<String> tags);

        void loading();

        void stopLoading();

        void updateCurrentPatient(Patient patient);

        void setTabConfig(TabConfigure tabConfig);

        void showCooperative(boolean isShow);

        void setProjectStatus(UserInProjectInfo status);

        void showCheckDialog(String message);

        boolean isFinish();

        Activity getActivity();
    }

    private PatientDetailPlusActivity view;
    private int patientId;
    private int groupId;
    private String projectId;
    /**
     * True until the integrity check in checkPatient succeeds, and never set back to true
     * afterwards.
     */
    private boolean isNeedCheck = true;

    public boolean isNeedCheck() {
        return isNeedCheck;
    }

    public PatientDetailPlusPresent(PatientDetailPlusActivity v) {
        view = v;
    }

    /**
     * Uses the groupId field, so it expects checkPatient to have set it; otherwise groupId is 0
     * and the call without a group is made. Each call registers one more event-bus subscription.
     */
    public void start(Patient patient) {
        loadPatient(patient.getId(), groupId, null, true);
        registerEventBus();
    }

    public void checkPatient(Patient patient) {
        patientId = patient.getId();
        projectId = patient.getProjectId();
        groupId = patient.getGroupId();
        // Without a network connection nothing is checked or loaded, and only a toast is shown.
        if (!NetworkUtils.isNetworkConnected()) {
            view.showToast(R.string.patient_check_network_failed);
            return;
        }
        addSubscription(
                PatientTools.checkPatientIntegrity(view, patientId)
                        .subscribe(object -> {
                            isNeedCheck = false;
                            start(patient);
                        }, e -> {
                            if (e instanceof HttpResponseListOperator.XslRequestFailedWithReasonException) {
                                HttpResponseListOperator.XslRequestFailedWithReasonException exception = (HttpResponseListOperator.XslRequestFailedWithReasonException) e;
                                // Code 410 means the patient no longer exists: other screens are
                                // told through the event bus and this screen closes. Code 490
                                // shows the server message in a check dialog. Any other code of
                                // this exception type produces no message.
                                if (HttpResponseListOperator.EXCEPTION_CODE_410 == exception.getXslCode()) {
                                    //直接在这里提醒并退出
                                    PatientEventBus.notifyPatientDeleted(patientId);
                                    view.showToast(e.getMessage());
                                    view.getActivity().finish();
                                } else if (HttpResponseListOperator.EXCEPTION_CODE_490 == exception.getXslCode()) {
                                    view.showCheckDialog(e.getMessage());
                                }
                            } else {
                                view.showToast(e.getMessage());
                            }
                        })
        );
    }

    private void loadTabConfig() {
        addSubscription(
                ConfigTools.getPatientHome(view, projectId)
                        .subscribe(tabConfigure -> {
                            view.setTabConfig(tabConfigure);
                        }, e -> {
                            view.showToast(e.getMessage());
                        }));
    }


    /**
     * Fetches the patient, with a group-specific request when groupId is non-zero, and passes the
     * result to initPatientLayout. With init true it also loads the project status and the tab
     * configuration. A non-null target gets its click replayed after the load, and also after a
     * failure that is not a reason exception. An id of 0 returns silently, but only after the
     * network check has passed.
     */
    public void loadPatient(int id, int groupId, View target, final boolean init) {
        if (!NetworkUtils.isNetworkConnected()) {
            view.showToast(R.string.patient_check_network_failed);
            return;
        }
        if (id == 0) return;
        view.loading();
        addSubscription(
                (groupId == 0
                        ? PatientTools.getPatient(view, id, false, false)
                        : PatientTools.getPatient(view, id, groupId, false, false))
                        .subscribe(patient -> {
                    view.stopLoading();
                    view.initPatientLayout(patient);
                    if (init) {
                        // projectId must be set before loadTabConfig, because loadTabConfig reads
                        // the field rather than taking the patient.
                        projectId = patient.getProjectId();
                        initProject(patient);
                        loadTabConfig();
                    }
                    if (target != null) {
                        view.onClick(target);
                    }
                }, e -> {
                            view.stopLoading();
                            if (e instanceof HttpResponseListOperator.XslRequestFailedWithReasonException) {
                                HttpResponseListOperator.XslRequestFailedWithReasonException exception = (HttpResponseListOperator.XslRequestFailedWithReasonException) e;
                                // Handled the same way as in checkPatient: broadcast the deletion
                                // and close the activity. Other reason codes only show their
                                // message.
                                if (HttpResponseListOperator.EXCEPTION_CODE_410 == exception.getXslCode()) {
                                    //直接在这里提醒并退出
                                    PatientEventBus.notifyPatientDeleted(id);
                                    view.showToast(e.getMessage());
                                    view.getActivity().finish();
                                } else {
                                    view.showToast(e.getMessage());
                                }
                            } else {
                                if (target != null) {
                                    view.onClick(target);
                                }
                                view.showToast(e.getMessage());
                            }
                        }
                ));
    }

    private void initProject(Patient patient) {
        projectId = patient.getProjectId();
        // Status and cooperation info are fetched only for business patients. A failure to get the
        // status is ignored, while a failure to check cooperation hides the cooperation view.
        if (patient.isBusiness()) {
            addSubscription(
                    BusinessTool.getUserInProjectStatus(view.getActivity(), patient.getProjectId())
                            .subscribe(count -> {
                                // The status result can arrive after the activity has finished, so
                                // it is dropped in that case.
                                if (view.isFinish()) return;
                                view.setProjectStatus(count);
                            }, e -> {
                            }));
            addSubscription(
                    PatientTools.showCooperative(view, patient.getProjectId())
                            .subscribe(show -> {
                                view.showCooperative(show);
                            }, e -> {
                                view.showCooperative(false);
                            }));
        }
    }

    public void goChat(Patient patient) {
        if (patient == null) {
            return;
        }
        if (view.isFinish()) {
            return;
        }
        // Patients with follow-up get a FollowupPatient built by copying the listed fields and
        // open the chat. Those without follow-up get the invite dialog.
        if (patient.hasFollowUp()) {
            FollowupPatient followupPatient = new FollowupPatient();
            followupPatient.setId(String.valueOf(patient.getId()));
            followupPatient.setProjectId(patient.getProjectId());
            followupPatient.setPatientName(patient.getName());
            followupPatient.setHeadImgUrl(patient.getHeadImg());
            followupPatient.setAge(patient.getAge());
            followupPatient.setAgeUnit(patient.getAgeUnit());
            followupPatient.setGender(patient.getGender());
            followupPatient.setFollowupMessageKey(patient.getFollowupMessageKey());
            followupPatient.setFollowupStatus(patient.getFollowupStatus());
            FollowupChatPlusActivity.go(view.getActivity(), followupPatient, "");
        } else {
            //邀请
            view.showInviteDialog();
        }

    }


    public void sendInviteMsg(Patient patient, String phoneNum) {
        // The phone number is validated before any request is made. Only after the server accepts
        // the invite are the patient model and the view updated with the new number.
        if (!StringUtils.checkPhoneNum(phoneNum)) {
            view.showToast(R.string.p_patient_telephone_tip);
            return;
        }
        addSubscription(
                PatientTools.sendInviteMsg(view, patient.getId(), phoneNum)
                        .subscribe(object -> {
                            patient.setTelephone(phoneNum);
                            view.updatePhoneNum(phoneNum);
                            view.showToast("发送成功");
                        }, e -> {
                            e.printStackTrace();
                            view.showToast(e.getMessage());
                        }));
    }


    /**
     * Relies on patientId having been set by checkPatient. On success it broadcasts the deletion
     * and closes the activity.
     */
    public void deletePatient() {
        addSubscription(
                PatientTools.deletePatientCollaboration(view, patientId)
                        .subscribe(object -> {
                            PatientEventBus.notifyPatientDeleted(patientId);
                            view.getActivity().finish();
                        }, e -> {
                            view.showToast(e.getMessage());
                        })
        );
    }

    public void deletePatientCheck() {
        addSubscription(
                PatientTools.deleteCheck(view, patientId)
                        .subscribe(object -> {
                            // The response's "tips" string is passed to the view's deletePatient
                            // callback.
                            view.deletePatient(object.getString("tips"));
                        }, e -> {
                            view.showToast(e.getMessage());
                        }));
    }

    private void registerEventBus() {
        addSubscription(
                PatientEventBus
                        .eventsOfType(PatientUpdatedEvent.class)
                        .compose(RxUtils.applySchedulers())
                        .subscribe(patientUpdatedEvent -> {
                            // Reloads with init false, so only the patient layout refreshes. Tab
                            // configuration and project status are not fetched again.
                            loadPatient(patientId, groupId, null, false);
                        }, e -> {

                        }));
    }

}
