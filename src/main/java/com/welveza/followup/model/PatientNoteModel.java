/*
 * Gathers, for one timeline note, the note itself, its attachments and its template field values,
 * all loaded once through the DAO singletons in init. init first decides whether the medical
 * record is collaborated by others and owned by someone other than the current user. That choice
 * picks which value query runs and whether template field definitions are loaded at all. The
 * getters only return what init stored.
 */
package com.welveza.followup.model;

import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.welveza.followup.dao.MedicalRecord_AffixDao;
import com.welveza.followup.dao.UserTemplateFieldValueDao;
import com.welveza.followup.dao.UserTemplateFieldsDao;
import com.welveza.followup.utils.UserSystemUtil;

import java.util.ArrayList;

public class PatientNoteModel {

    private Chart_Timeline note;
    private ArrayList<MedicalRecord_Affix> affixList;
    private ArrayList<UserTemplateFieldValue> templateFieldValues;
    private boolean isCollaboration;
    /**
     * Null for collaborated records and when no values were found; otherwise holds the definitions
     * for the template field UIDs of templateFieldValues.
     */
    private ArrayList<UserTemplateField> templateFields;


    /**
     * In the collaboration case values are queried by the note's medical record UID and its UID,
     * otherwise by the note UID alone. For values with template field UIDs u1, u2 and u3, an array
     * of those three is passed to getChartTimelineTemplates. A null medicalRecord counts as not
     * collaborated.
     */
    public static PatientNoteModel init(Chart_Timeline note, MedicalRecord medicalRecord){
        PatientNoteModel patientNoteModel = new PatientNoteModel();
        String currentUserId = UserSystemUtil.getCurrentUserId();
        patientNoteModel.note = note;
        patientNoteModel.affixList = MedicalRecord_AffixDao.getInstance().findAllAffixInEa(note.getUid(), note.getMedicalrecorduid());
        patientNoteModel.isCollaboration = isCooperationMedicalRecordFromOut(medicalRecord, currentUserId);
        if(patientNoteModel.isCollaboration){
            patientNoteModel.templateFieldValues = UserTemplateFieldValueDao
                    .getInstance().getChartTimeLineTemplateValues(note.getMedicalrecorduid(), note.getUid());
        }else {
            patientNoteModel.templateFieldValues = UserTemplateFieldValueDao
                    .getInstance().getChartTimelineTemplateValues(note.getUid());
            if(patientNoteModel.templateFieldValues != null && patientNoteModel.templateFieldValues.size() > 0) {
                String[] uids = new String[patientNoteModel.templateFieldValues.size()];
                for (int j = 0; j < patientNoteModel.templateFieldValues.size(); j++) {
                    uids[j] = patientNoteModel.templateFieldValues.get(j).getTemplateFieldUid();
                }
                patientNoteModel.templateFields = UserTemplateFieldsDao.getInstance().getChartTimelineTemplates(uids);
            }
        }
        return patientNoteModel;
    }

    // 病历由他人协作共享，且不属于当前用户
    private static boolean isCooperationMedicalRecordFromOut(MedicalRecord medicalRecord, String currentUserId) {
        // With no record there is nothing to check, so the note is treated as the current user's
        // own.
        if (medicalRecord == null) {
            return false;
        }
        return medicalRecord.isCollaboratedByOthers() && !medicalRecord.getUserID().equals(currentUserId);
    }

    public Chart_Timeline getNote() {
        return note;
    }

    public ArrayList<MedicalRecord_Affix> getAffixList() {
        return affixList;
    }

    public ArrayList<UserTemplateFieldValue> getTemplateFieldValues() {
        return templateFieldValues;
    }

    public boolean isCollaboration() {
        return isCollaboration;
    }

    public ArrayList<UserTemplateField> getTemplateFields() {
        return templateFields;
    }
}
