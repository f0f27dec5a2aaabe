/*
 * Drives a patient create-or-edit screen over the PatientEditView contract, with patient id 0
 * meaning a new patient. loadPatient fetches the patient JSON for an existing patient and then
 * requests the project's input metas for the current scene through loadConfig. It also starts a
 * duplicate lookup when the record has a project id but no edit lock id, and subscribes to the
 * patient's MQTT topic. Saves, pre-checks and lock releases go through PatientTools observables
 * registered by addSubscription. A 490 failure reloads the metas, and a 410 failure while loading
 * marks the patient deleted and closes the screen.
 */
package com.welveza.patient.edit;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.model.patient.DuplicateResult;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.operator.HttpResponseListOperator;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.bff.BFFConfigTool;
import com.welveza.bff.module.project.config.PatientInputMeta;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseView;
import com.welveza.patient.base.DefaultPresenter;
import com.welveza.patient.main.PatientDetailPlusActivity;
import com.welveza.patient.mqtt.PersistentConnection;
import com.obleren.mqtt.manager.XSLMQTTUtils;

import java.util.List;

public class PatientEditPresent extends DefaultPresenter {

    /**
     * Scene value sent with the config request, chosen by getScene from whether patientId is 0.
     */
    private static final String SCENE_CREATING = "creating";
    private static final String SCENE_UPDATING = "updating";

    private PatientEditView view;
    /**
     * 0 marks a new patient. It decides the scene, whether a patient is fetched, whether MQTT is
     * subscribed and which event follows a save.
     */
    private int patientId;
    /**
     * Overwritten by the fetched patient's projectId, because the config request is keyed on this
     * field.
     */
    private String projectId;
    private int groupId;
    private int[] themeColor;

    /**
     * Recorded after subscribing so stop() only unsubscribes a topic that was subscribed.
     */
    private boolean isSubscribe;

    public PatientEditPresent(PatientEditView view, int patientId, String projectId, int groupId,
                              int[] themeColor) {
        this.view = view;
        this.patientId = patientId;
        this.projectId = projectId;
        this.groupId = groupId;
        this.themeColor = themeColor;
    }

    /**
     * After the network check it only delegates to loadPatient.
     */
    public void start() {
        if (!NetworkUtil.isNetworkAvailable(view.getActivity())) {
            view.showToast(view.getActivity().getString(R.string.patient_check_network_failed));
            return;
        }
        loadPatient();
    }

    /**
     * The config is looked up by project and scene only. The loading state ends on both success
     * and failure. When isCurrentEdit is true, the patient values are set after the metas so the
     * fields exist first.
     */
    public void loadConfig(boolean isCurrentEdit, String scene, JSONObject patient) {
        if (!NetworkUtil.isNetworkAvailable(view.getActivity())) {
            view.stopLoading();
            view.showToast(view.getActivity().getString(R.string.patient_check_network_failed));
            return;
        }
        addSubscription(BFFConfigTool.getPatientConfigByProjectId(view.getActivity(), 1,
                projectId,
                scene).subscribe(
                config -> {
                    view.stopLoading();
                    if (config != null && config.getMeta() != null) {

                        view.setData(config.getMeta());

                        if (isCurrentEdit) {
                            view.setData(patient);
                        }
                    } else {
                        view.showToast("meta  is null");
                    }
                }, ex -> {
                    view.stopLoading();
                    view.showToast(ex.getMessage());
                }));
    }

    /**
     * Shows duplicate details on success. On failure a 490 code reloads the metas, and a toast
     * appears only when the message is non-empty.
     */
    public void loadDuplicateResult(JSONObject patient) {
        if (!NetworkUtil.isNetworkAvailable(view.getActivity())) {
            view.stopLoading();
            view.showToast(view.getActivity().getString(R.string.patient_check_network_failed));
            return;
        }
        addSubscription(PatientTools.loadDuplicateResult(view.getActivity(), patient)
                .subscribe(duplicateResult -> {
                    view.setDuplicateView(duplicateResult);
                }, ex -> {
                    // 490 时重新加载配置
                    if (ex instanceof HttpResponseListOperator.XslRequestFailedWithReasonException) {

                        HttpResponseListOperator.XslRequestFailedWithReasonException xslRequestFailedWithReasonException = (HttpResponseListOperator.XslRequestFailedWithReasonException) ex;
                        if (HttpResponseListOperator.EXCEPTION_CODE_490 == xslRequestFailedWithReasonException.getXslCode()) {
                            // With false, the null patient is never read, so only the metas
                            // refresh.
                            loadConfig(false, getScene(), null);
                        }
                    }
                    if (!TextUtils.isEmpty(ex.getMessage())) {
                        view.showToast(ex.getMessage());
                    }
                }));
    }

    /**
     * Shows the loading state, which loadConfig or the error path later ends.
     */
    public void loadPatient() {
        if (!NetworkUtil.isNetworkAvailable(view.getActivity())) {
            view.showToast(view.getActivity().getString(R.string.patient_check_network_failed));
            return;
        }
        view.loading();
        //新增患者
        if (patientId == 0) {
            loadConfig(false, getScene(), null);
        } else {
            addSubscription(PatientTools.getPatientJson(view.getActivity(), patientId, false, true)
                    .subscribe(jsonObject -> {
                        // The fetched object is converted to text and reparsed so its fields can
                        // be read with getString.
                        JSONObject patient = JSONObject.parseObject(jsonObject.toString());
                        projectId = patient.getString("projectId");
                        String editLockId = patient.getString("editLockId");
                        loadConfig(true, getScene(), patient);
                        // The lookup runs only with a non-empty projectId and an empty editLockId.
                        // For example, projectId "p1" with no lock id triggers it, while any lock
                        // id skips it.
                        if (!TextUtils.isEmpty(projectId) && TextUtils.isEmpty(editLockId)) {
                            loadDuplicateResult(patient);
                        }
                        // Called once both requests are issued, without waiting for their results.
                        seaWaterSubscribe();
                    }, e -> {
                        view.stopLoading();
                        // 410 时按患者已删除处理并关闭页面
                        if (e instanceof HttpResponseListOperator.XslRequestFailedWithReasonException) {
                            HttpResponseListOperator.XslRequestFailedWithReasonException xslRequestFailedWithReasonException = (HttpResponseListOperator.XslRequestFailedWithReasonException) e;
                            if (HttpResponseListOperator.EXCEPTION_CODE_410 == xslRequestFailedWithReasonException.getXslCode()) {
                                // A 410 response broadcasts the deletion and finishes the
                                // activity, and the message is still toasted.
                                PatientEventBus.notifyPatientDeleted(patientId);
                                view.getActivity().finish();
                            }
                        }
                        view.showToast(e.getMessage());
                    }));
        }
    }

    /**
     * Builds a Patient from the server's id plus the held projectId and groupId. A new patient
     * opens the detail screen and posts a created event, while an existing one posts an updated
     * event. The screen then closes in both cases.
     */
    public void updatePatientInfoToRemote(JSONObject patient) {
        if (!NetworkUtil.isNetworkAvailable(view.getActivity())) {
            view.showToast(view.getActivity().getString(R.string.patient_check_network_failed));
            return;
        }
        view.loading();
        addSubscription(PatientTools.savePatient(view.getActivity(), patient).subscribe(fullPatientInfo -> {
            view.stopLoading();
            Patient savePatient = new Patient();
            savePatient.setId(fullPatientInfo.getId());
            savePatient.setProjectId(projectId);
            savePatient.setGroupId(groupId);
            if (patientId == 0) {
                PatientDetailPlusActivity.start(view.getActivity(), savePatient, themeColor);
                PatientEventBus.notifyPatientCreated(savePatient);
            }else {
                PatientEventBus.notifyPatientUpdated(savePatient);
            }
            view.getActivity().finish();
        }, e -> {
            //刷新配置
            if (e instanceof HttpResponseListOperator.XslRequestFailedWithReasonException) {
                HttpResponseListOperator.XslRequestFailedWithReasonException xslRequestFailedWithReasonException = (HttpResponseListOperator.XslRequestFailedWithReasonException) e;
                // A 490 response refreshes the metas before the loading state ends and the message
                // is shown.
                if (HttpResponseListOperator.EXCEPTION_CODE_490 == xslRequestFailedWithReasonException.getXslCode()) {
                    loadConfig(false, getScene(), null);
                }
            }
            view.stopLoading();
            view.showToast(e.getMessage());
        }));
    }

    /**
     * Shows the loading state and sends the pre-check. On failure a 490 code reloads the metas,
     * loading ends, and only a non-empty message is toasted.
     */
    public void savePreCheck(JSONObject patient){
        if (!NetworkUtil.isNetworkAvailable(view.getActivity())) {
            view.showToast(view.getActivity().getString(R.string.patient_check_network_failed));
            return;
        }
        view.loading();
        addSubscription(PatientTools.savePatientPreCheck(view.getActivity(), patient).subscribe(savePatientPreCheckResult -> {
        }, e -> {
            // 490 时重新加载配置
            if (e instanceof HttpResponseListOperator.XslRequestFailedWithReasonException) {

                HttpResponseListOperator.XslRequestFailedWithReasonException xslRequestFailedWithReasonException = (HttpResponseListOperator.XslRequestFailedWithReasonException) e;
                if (HttpResponseListOperator.EXCEPTION_CODE_490 == xslRequestFailedWithReasonException.getXslCode()) {
                    loadConfig(false, getScene(), null);
                }
            }
            view.stopLoading();
            if (!TextUtils.isEmpty(e.getMessage())) {
                view.showToast(e.getMessage());
            }
        }));
    }

    /**
     * Frees the edit lock held under lockId. Success closes the screen, and failure toasts the
     * message while the screen stays open.
     */
    public void release(String lockId) {
        if (!NetworkUtil.isNetworkAvailable(view.getActivity())) {
            view.showToast(view.getActivity().getString(R.string.patient_check_network_failed));
            return;
        }
        view.loading();
        addSubscription(PatientTools.release(view.getActivity(), patientId, lockId).subscribe(patientEditLossResult -> {
            view.stopLoading();
            view.getActivity().finish();
        }, e -> {
            view.stopLoading();
            view.showToast(e.getMessage());
        }));
    }

    /**
     * Skips new patients, which have no topic. Each message is parsed as JSON, and its "event"
     * string selects the action, where only "lock/free" calls lockFree. The try wraps only the
     * switch.
     */
    public void seaWaterSubscribe() {
        if (patientId == 0) {
            return;
        }

        XSLMQTTUtils.subscribeToTopic(PersistentConnection.getPatientTopic(patientId), (topic, message) -> {
            // Messages that arrive after the view reports it is finishing are ignored.
            if (view.isFinish()) {
                return;
            }
            JsonParser parser = new JsonParser();
            JsonObject object = parser.parse(message).getAsJsonObject();
            String event = object.get("event").getAsString();
            try {
                switch (event) {
                    case "lock/free":
                        view.lockFree();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        });
        isSubscribe = true;
    }

    /**
     * Returns "creating" for patientId 0 and "updating" otherwise.
     */
    private String getScene() {
        return patientId == 0 ? SCENE_CREATING : SCENE_UPDATING;
    }

    /**
     * Drops the topic subscription first, then lets the base presenter finish its own cleanup.
     */
    @Override
    public void stop() {
        if (isSubscribe) {
            XSLMQTTUtils.unsubscribeToTopic(PersistentConnection.getPatientTopic(patientId));
        }
        super.stop();
    }

    /**
     * The screen contract. getActivity provides the context for network checks, strings,
     * navigation and finishing.
     */
    interface PatientEditView extends BaseView {

        void loading();

        Activity getActivity();

        void stopLoading();

        void setData(List<PatientInputMeta> metas);

        void setData(JSONObject patient);

        void setDuplicateView(DuplicateResult duplicateResult);

        void lockFree();

        boolean isFinish();
    }
}
