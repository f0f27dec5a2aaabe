/*
 * Bundles one course note with what a list row needs: its attachments, its template values and,
 * for notes that are not collaboration notes, the matching field definitions. init runs all of its
 * DAO queries synchronously on the calling thread. A note counts as collaboration when its record
 * is collaborated by others and owned by a user other than the current one. The collaboration flag
 * decides both which value query runs and whether templateFields is filled.
 */
package com.welveza.medchart.detail.model;

import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.model.MedicalRecord;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.model.Chart_Timeline;

import java.util.ArrayList;

/**
 * 病历的病程记录model
 */

public class PatientNoteModel {
    private Chart_Timeline note;
    private ArrayList<MedicalRecord_Affix> affixList;
    private ArrayList<UserTemplateFieldValue> templateFieldValues;
    private ArrayList<UserTemplateField> templateFields;
    /**
     * The flag is computed once in init and decides how NoteListAdapter lays out the template
     * fields.
     */
    private boolean isCollaboration;


    public static PatientNoteModel init(Chart_Timeline note, MedicalRecord medicalRecord){
        PatientNoteModel patientNoteModel = new PatientNoteModel();
        String currentUserId = UserSystemUtil.getCurrentUserId();
        patientNoteModel.note = note;
        // Attachments are looked up by both the note uid and its record uid.
        patientNoteModel.affixList = MedicalRecord_AffixDao.getInstance().findAllAffixInEa(note.getUid(), note.getMedicalrecorduid());
        patientNoteModel.isCollaboration = isCooperationMedicalRecordFromOut(medicalRecord, currentUserId);
        if(patientNoteModel.isCollaboration) {
            // Collaboration values are looked up by record and note uid. templateFields stays null
            // on this path.
            patientNoteModel.templateFieldValues = UserTemplateFieldValueDao.getInstance().getChartTimeLineTemplateValues(note.getMedicalrecorduid(), note.getUid());
        } else {
            patientNoteModel.templateFieldValues = UserTemplateFieldValueDao.getInstance().getChartTimelineTemplateValues(note.getUid());
            // A null or empty value list leaves templateFields null.
            if(patientNoteModel.templateFieldValues != null && patientNoteModel.templateFieldValues.size() > 0) {
                int i = 0;
                // Field uids are collected in the same order as the values. NoteListAdapter pairs
                // the returned definitions with the values by index.
                String[] uids = new String[patientNoteModel.templateFieldValues.size()];
                for(UserTemplateFieldValue value : patientNoteModel.templateFieldValues) {
                    uids[i] = value.getTemplateFieldUid();
                    i ++;
                }
                patientNoteModel.templateFields = UserTemplateFieldsDao.getInstance().getChartTimelineTemplates(uids);
            }
        }
        return patientNoteModel;
    }

    private static boolean isCooperationMedicalRecordFromOut(MedicalRecord record, String userId) {
        // A missing record is treated as a record that is not a collaboration.
        if (record == null) {
            return false;
        }
        // For example, a record collaborated by others and owned by user "7", viewed by current
        // user "9", counts as collaboration. The same record viewed by "7" does not.
        return record.isCollaboratedByOthers() && !record.getUserID().equals(userId);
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
