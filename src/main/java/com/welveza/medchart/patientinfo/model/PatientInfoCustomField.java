/*
 * Holds one custom template field of a patient record as public fields. One factory copies a
 * stored value row, the other combines a template field definition with a value supplied by the
 * caller. toDatabaseModel turns the object back into a value row for saving. The presenter matches
 * entries by id and overwrites fieldValue in place.
 */
package com.welveza.medchart.patientinfo.model;

import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;

public class PatientInfoCustomField {
    public String id;
    public String fieldName;
    public String fieldValue;
    public int parentId;
    public int format;
    public int sort;
    public int status;

    public static PatientInfoCustomField create(UserTemplateFieldValue userTemplateFieldValue) {
        PatientInfoCustomField info = new PatientInfoCustomField();
        // Every attribute comes from the stored value row, with status read from
        // getTemplateFieldStatus.
        info.id = userTemplateFieldValue.getTemplateFieldUid();
        info.fieldName = userTemplateFieldValue.getTemplateFieldName();
        info.fieldValue = userTemplateFieldValue.getTemplateFieldValue();
        info.parentId = userTemplateFieldValue.getTemplateFieldParentId();
        info.format = userTemplateFieldValue.getTemplateFieldFormat();
        info.sort = userTemplateFieldValue.getTemplateFieldSort();
        info.status = userTemplateFieldValue.getTemplateFieldStatus();
        return info;
    }

    /**
     * Used when a template field may have no saved value yet: the caller passes the value, which
     * is empty when nothing was stored.
     */
    public static PatientInfoCustomField create(UserTemplateField value, String fieldValue) {
        PatientInfoCustomField info = new PatientInfoCustomField();
        info.id = value.getTemplateFieldUid();
        info.fieldName = value.getTemplateFieldName();
        info.fieldValue = fieldValue;
        info.parentId = value.getTemplateFieldParentID();
        info.format = value.getTemplateFieldFormat();
        info.sort = value.getTemplateFieldSort();
        // The status here comes from the template's usable status, not from a saved row.
        info.status = value.getTemplateFieldUseableStatus();
        return info;
    }

    /**
     * Builds a new row on each call and stamps both creation and update times with the current
     * time from TimeUtil. It attaches the record id and user id given by the caller, and calls
     * setUnUploaded on the row before returning it.
     */
    public UserTemplateFieldValue toDatabaseModel(String medicalRecordId, int userID) {
        UserTemplateFieldValue info = new UserTemplateFieldValue();
        info.setTemplateFieldUid(id);
        info.setTemplateFieldValue(fieldValue);
        info.setUserId(userID);
        info.setTemplateFieldName(fieldName);
        info.setTemplateFieldParentId(parentId);
        info.setTemplateFieldFormat(format);
        info.setTemplateFieldSort(sort);
        info.setTemplateFieldStatus(status);
        info.setCreateTime(TimeUtil.gettimeYMDkkms());
        info.setUpdateTime(TimeUtil.gettimeYMDkkms());
        info.setMedicalRecordUid(medicalRecordId);
        info.setUnUploaded();
        return info;
    }
}
