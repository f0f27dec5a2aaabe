package com.seltetro.cooperation.schemeAction;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.seltetro.patient.project.ProjectPasswordActivity;
import com.seltetro.patient.project.ProjectPasswordUtils.ProjectPasswordUtil;
import com.seltetro.patient.project.faceDetect.FaceDetectVerActivity;
import com.seltetro.patient.project.faceDetect.util.ProjectFaceDetectUtil;
import com.seltetro.patient.recordlist.docLibrary.DocLibraryActivity;
import com.seltetro.patient.workflow.WorkflowTasksActivity;
import com.seltetro.patient.workflow.WorkflowTodosActivity;
import com.welveza.bff.module.project.config.ProjectFaceConfig;
import com.welveza.patient.main.PatientDetailPlusActivity;
import com.welveza.patientMedPlus.patientRecipe.RecipeRouteActivity;
import com.welveza.patientMedPlus.patientRecipe.custom.LogisticsActivity;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.scheme.SchemeAction;

public class PatientSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "patient";
    public static final String URI_PATH_FOLLOWUP = "/followup";
    public static final String URI_PATH_TODOS_PAGE = "/todosPage";
    public static final String URI_PATH_TASKS_PAGE = "/tasksPage";
    public static final String URI_PATH_PRECRIPTION = "/prescription";
    public static final String URI_PATH_LOGISTICS = "/logistics";
    public static final String URI_PATH_DOCUMENTLIB = "/documentLib";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();
        switch (path) {
            case URI_PATH_FOLLOWUP:
                try {
                    String projectId = uri.getQueryParameter("projectId");
                    String groupIdText = uri.getQueryParameter("groupId");
                    // patientId is required: parseInt of a missing or non-numeric value throws,
                    // the catch below takes it and nothing opens. groupId defaults to 0 when
                    // absent or empty.
                    int patientId = Integer.parseInt(uri.getQueryParameter("patientId"));
                    final int groupId = TextUtils.isEmpty(groupIdText) ? 0 : Integer.parseInt(groupIdText);
                    if(!TextUtils.isEmpty(projectId)){
                        // The callback runs after the password lookup, possibly after doAction has
                        // returned. success opens the password screen with the returned password
                        // and role, fail does nothing, and jumpVerify goes through the face-config
                        // check.
                        ProjectPasswordUtil.getProjectPsd((Activity) context, projectId, new ProjectPasswordUtil.ProjectPasswordCallBack() {
                            @Override
                            public void success(String password, String roleIdentifier) {
                                ProjectPasswordActivity.start((Activity) context, projectId, roleIdentifier, "patient", password, groupId, patientId);
                            }

                            @Override
                            public void fail() {

                            }

                            @Override
                            public void jumpVerify() {
                                beforeGoPatientDetail(context, patientId, groupId, projectId);
                            }
                        });
                        // Leaves the switch, so the plain patient-detail start below runs only
                        // when no projectId was given.
                        break;
                    }
                    PatientDetailPlusActivity.start(context, patientId);
                } catch (Exception e) {

                }
                break;
            case URI_PATH_TODOS_PAGE:
                WorkflowTodosActivity.start(context, uri);
                break;
            case URI_PATH_TASKS_PAGE:
                String projectId = uri.getQueryParameter("projectId");
                String phaseId = uri.getQueryParameter("phaseId");
                // phaseId must parse as an int; otherwise the NumberFormatException is caught and
                // the tasks screen is not opened.
                try {
                    WorkflowTasksActivity.start(context, Integer.parseInt(phaseId), projectId);
                } catch (NumberFormatException e) {

                }
                break;
            case URI_PATH_PRECRIPTION:
                // Boolean.parseBoolean is true only for "true" in any letter case, so a missing or
                // other value means preview mode; for example isEdit=TRUE edits while isEdit=1
                // previews.
                boolean isEdit = Boolean.parseBoolean(uri.getQueryParameter("isEdit"));
                String prescriptionId = uri.getQueryParameter("id");
                if(isEdit){
                    boolean drugsBanEdit = Boolean.parseBoolean(uri.getQueryParameter("drugsBanEdit"));
                    RecipeRouteActivity.goEdit(context, prescriptionId, uri.getQueryParameter("type"), drugsBanEdit);
                }else {
                    RecipeRouteActivity.goPreView(context, prescriptionId, uri.getQueryParameter("statusText"), uri.getQueryParameter("statusColor"));
                }
                break;
            case URI_PATH_LOGISTICS:
                String no = uri.getQueryParameter("no");
                LogisticsActivity.go(context, no);
                break;
            case URI_PATH_DOCUMENTLIB:
                String docLibProjectId = uri.getQueryParameter("projectId");
                // Unlike the follow-up branch, patientId here stays a string and is passed on
                // unparsed.
                String patientId = uri.getQueryParameter("patientId");
                DocLibraryActivity.start(context, docLibProjectId, patientId);
                break;
            default:
                break;
        }

    }

    /**
     * Fetches the project's face config. On success it opens face detection only when the config
     * is non-null and enables face verification, and a null config or disabled verification opens
     * the patient editor directly. A failed fetch shows a toast and opens nothing. The context
     * must be an Activity.
     */
    private void beforeGoPatientDetail(Context context, int patientId, int groupId, String projectId) {
        ProjectFaceDetectUtil.getFaceConfig((Activity) context, projectId, new ProjectFaceDetectUtil.ProjectFaceDetect() {
            @Override
            public void success(ProjectFaceConfig config) {
                if (null != config && config.isEnableFaceVerification()) {
                    FaceDetectVerActivity.start((Activity) context, patientId, groupId, projectId);
                } else {
                    PatientDetailPlusActivity.editPatient(context, patientId, groupId);
                }
            }

            @Override
            public void fail() {
                XToast.makeText(context, "获取人脸识别配置失败").show();
            }
        });
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
