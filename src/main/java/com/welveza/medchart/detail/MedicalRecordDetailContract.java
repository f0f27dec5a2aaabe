/*
 * Defines the screen's MVP contract for the medical record detail page. BodyView is implemented by
 * the detail activity and covers the note list, navigation and dialogs. HeadView covers patient
 * info, template fields, tags, diagnoses, sort buttons and folding. DataSource loads and changes
 * records. Its Observable methods return results asynchronously through RxJava, and the others
 * return or act directly.
 */
package com.welveza.medchart.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.drarorel.dossier.common.BaseView;
import com.drarorel.dossier.http.MedChartHttpJsonResult;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.medchart.detail.model.PatientNoteModel;

import java.util.ArrayList;

import rx.Observable;

public class MedicalRecordDetailContract {
    public static interface BodyView extends BaseView {

        void refreshBodyView(ArrayList<PatientNoteModel> caseModels);

        void refreshHeadView();

        /**
         * In the activity, this is the number of notes in the adapter, excluding header and footer
         * rows.
         */
        int getCommonItemCount();

        int getHeaderCount();

        /**
         * Despite the parameter name, the activity puts this value into the intent as the patient
         * uid. It treats position as a ListView position that includes the header.
         */
        void goAttachmentActivity(String caseModel, int position);

        void showDeleteDialog(int position);

        void showLoading();

        void hideLoading();

        void showNoteTitle();

        void hideNoteTitle();

        void finishActivity();

        void showLoginDialog();

        void goMainTabActivity();

        ViewGroup getRootView();
    }

    public static interface HeadView extends BaseView {


        void showPatientInfo(MedicalRecord patient, ArrayList<UserTemplateFieldValue> userSystemGroupList);

        void showEmptyBasicInformation();

        void showBasicInformation(String tempId, ArrayList<UserTemplateFieldValue> userSystemGroupList);

        void showTags(ArrayList<String> tags);

        void showEmptyTag();

        void setDescBtnSelected();

        void setAscBtnSelected();

        void showDiagnose(ArrayList<String> diagnoses);

        void showEmptyDiagnose();

        void showNumberClickDialog(String number);

        /**
         * Same signature as the Android startActivityForResult with options, so an Activity or
         * Fragment already provides it.
         */
        void startActivityForResult(Intent intent, int requestCode, Bundle bundle);

        public void foldPatientInfoView(boolean isFolded);

        void setSwitchBtnText(String text);
    }

    public interface DataSource {

        public Observable<MedicalRecord> getMedicalRecordByUid(String uid);

        public Observable<MedChartHttpJsonResult<String>> getPatientId(String uid);

        public Observable<Object> updateVersionByStatus(String uid);

        public ArrayList<MedicalRecord_Group> getTagsByUid(String uid);

        /**
         * Returns the list directly, unlike getCaseModelList below, which returns it as an
         * Observable for the same arguments.
         */
        public ArrayList<Chart_Timeline> getNoteList(String patientID, boolean isAuthor);

        public Observable<ArrayList<PatientNoteModel>> getCaseModelList(String patientID, boolean isAuthor);

        public ArrayList<MedicalRecordDiagnosis> getDiagnoseByUid(String uid);

        /**
         * Returns nothing, so callers cannot tell from the result whether the deletion succeeded.
         */
        public void deleteNote(String noteID, String patientID, boolean isAuthor);

        public void saveMedicalRecord(MedicalRecord medicalRecord, String[] tagStrs);

        public void hardDeleteMedicalRecord(String patientID);

        public Observable<ArrayList<UserTemplateFieldValue>> getUserTemplateList(String patientID, String tempId);
    }
}
