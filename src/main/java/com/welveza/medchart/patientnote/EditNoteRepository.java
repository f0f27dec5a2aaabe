/*
 * Wraps the DAO singletons the note screen needs, so the presenter reads and writes timeline rows,
 * attachment rows, attachment links, template fields and their values, and medical records through
 * one object. Each DAO is fetched once in the constructor with getInstance. Most methods forward
 * to a single DAO call. The ones with their own logic merge course type names from resources and
 * user templates, insert a timeline row only when it is absent, and turn the header's custom
 * fields into stored template field values.
 */
package com.welveza.medchart.patientnote;

import android.content.res.Resources;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.welveza.followup.model.Event_Attach_R;
import com.drarorel.dossier.model.MedicalRecord;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.medchart.patientnote.customfields.EditNoteCustomField;
import com.obleren.base.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditNoteRepository {
    private UserTemplateFieldsDao userTemplateFieldsDao;
    private final Chart_TimelineDao chartTimelineDao;
    private final MedicalRecord_AffixDao medicalRecordAffixDao;
    private final Event_Attach_RDao courseAttachmentRelationshipDao;
    private final UserTemplateFieldValueDao userTemplateFieldValueDao;
    private final MedicalRecordDao medicalRecordDao;

    /**
     * Written as the format on every value saved by saveCustomFields.
     */
    private static final int TEMPLATE_FIELD_FORMAT_TEXT = 0;
    /**
     * Written as the parent id on every value saved by saveCustomFields.
     */
    private static final int CHART_TIME_LINE_TEMPLATE_FIELD = 3;

    public EditNoteRepository() {
        userTemplateFieldsDao = UserTemplateFieldsDao.getInstance();
        chartTimelineDao = Chart_TimelineDao.getInstance();
        medicalRecordAffixDao = MedicalRecord_AffixDao.getInstance();
        userTemplateFieldValueDao = UserTemplateFieldValueDao.getInstance();
        medicalRecordDao = MedicalRecordDao.getInstance();
        courseAttachmentRelationshipDao =Event_Attach_RDao.getInstance();
    }

    /**
     * Resource names come first, followed by the user's template names. Example: 3 resource
     * entries and 2 template names give a list of 5, with the resource entries at positions 0 to
     * 2.
     */
    public List<String> getAllCourseTypes() {
        Resources resources = XSLApplicationLike.getInstance().getResources();
        String[] courseTypes = resources.getStringArray(R.array.record_attachement_type);
        String[] templateTypes = getTemplateTypes();
        String[] strings = new String[courseTypes.length + templateTypes.length];
        System.arraycopy(courseTypes, 0, strings, 0, courseTypes.length);
        System.arraycopy(templateTypes, 0,strings, courseTypes.length, templateTypes.length);
        return Lists.newArrayList(strings);
    }

    public Chart_Timeline getCourseById(String id) {
        // Without a logged-in user, the DAO's no-user lookup is used instead of the normal one.
        return !UserSystemUtil.hasUserLogin()
                ? chartTimelineDao.noUserfindChart_Timeline(id)
                : chartTimelineDao.findChart_Timeline(id);
    }

    public ArrayList<MedicalRecord_Affix> getAttachmentWithoutForm(String id, String medicalRecordUID) {
        return medicalRecordAffixDao.findAllWithNoForm_in_Ea(id, medicalRecordUID);
    }

    public List<MedicalRecord_Affix> getAllFormAttachments(String id, String medicalRecordUID) {
        return medicalRecordAffixDao.findAttachmentsByType(id, medicalRecordUID,"form");
    }

    public HashMap<String, Object> getCustomizedFieldKeyValueParis(String chartTimelineUid, String medicalRecordUid) {
        return userTemplateFieldValueDao.getTemplateKeyValuePairs(medicalRecordUid, chartTimelineUid);
    }

    public ArrayList<UserTemplateField> getChartTimeLineTemplateFields(int userId){
        return userTemplateFieldsDao.getChartTimeLineTemplateFields(userId);
    }

    public ArrayList<UserTemplateFieldValue> getChartTimeLineTemplateValues(String medicalRecordId, String noteId) {
        return userTemplateFieldValueDao.getChartTimeLineTemplateValues(medicalRecordId,noteId);
    }

    public MedicalRecord getMedicalRecordById(String id) {
        return medicalRecordDao.findMedicalRecord(id);
    }

    public String findUserId(String medicalRecordId) {
        return medicalRecordDao.findUserId(medicalRecordId);
    }

    public void insertMedicalRecordAffix(MedicalRecord_Affix recordAffix) {
        medicalRecordAffixDao.insertMedicalRecord_Affix(recordAffix);
    }

    public void insertEventAttachRelationship(Event_Attach_R eventAttachR) {
        courseAttachmentRelationshipDao.insertEvent_Attach_R(eventAttachR);
    }

    public void insertChartTimelineIfNotExist(Chart_Timeline ct) {
        // findId returns null when no row has this uid; an existing row is never updated here.
        String chart_timeline = chartTimelineDao.findId(ct.getUid());
        if (chart_timeline == null) {
            chartTimelineDao.insertChart_Timeline(ct);
        }
    }

    public void insertMedicalRecord(MedicalRecord medicalRecord) {
        medicalRecordDao.insertMedicalRecord(medicalRecord);
    }

    public void updateMedicalRecordEditStatus(String medicalRecordUid) {
        medicalRecordDao.updateEditStatus(medicalRecordUid);
    }

    public void updatePatientNote(Chart_Timeline chart_timeline, String patientNoteUid) {
        // A missing row is inserted and then updated with the same values, so a new note is
        // inserted and updated in a single call.
        String temp = chartTimelineDao.findId(patientNoteUid);

        if (temp == null) {
            chartTimelineDao.insertChart_Timeline(chart_timeline);
        }

        chartTimelineDao.updateChart_Timeline(chart_timeline, patientNoteUid);
    }

    //数据库获取病程类型
    private String[] getTemplateTypes() {
        StringBuilder stringBuilder;
        ArrayList<String> templateNames = new ArrayList<>();
        ArrayList<UserTemplateField> userTemplateField;
        userTemplateField = userTemplateFieldsDao.getAllUserTemplateFields(Integer.parseInt(UserSystemUtil.getCurrentUserId()));
        if (userTemplateField.size() > 0) {
            stringBuilder = new StringBuilder();
            for (int i = 0; i < userTemplateField.size(); i++) {
                UserTemplateField Field = userTemplateField.get(i);
                if (Field.getTemplateFieldParentID() == 4 && Field.getTemplateFieldUseableStatus() == 1) {
                    stringBuilder.append(Field.getTemplateFieldName());
                    stringBuilder.append(",");
                    templateNames.add(String.valueOf(Field.getTemplateFieldName()));
                }
            }
            if(stringBuilder.length()>0) {
                return templateNames.toArray(new String[0]);
            } else {
                return new String[0];
            }
        }else {
            return new String[0];
        }

    }

    public void saveCustomFields(List<EditNoteCustomField> customFields, String chartTimlineUID, String medicalrecordUID) {
        // A null or empty list writes nothing and leaves the stored values unchanged.
        if (customFields == null || customFields.size()==0) {
            return;
        }

        ArrayList<UserTemplateFieldValue> fields = new ArrayList<>();
        // Each header field becomes one value row tied to this note and record. The row gets text
        // format, the timeline parent id, status 1, create and update times set to now, and a
        // not-uploaded mark. All rows reach the DAO together in one saveOrUpdate call.
        for (EditNoteCustomField ef : customFields) {
            UserTemplateFieldValue userTemplateFieldValue = new UserTemplateFieldValue();
            userTemplateFieldValue.setChartTimelineUid(chartTimlineUID);
            userTemplateFieldValue.setTemplateFieldUid(ef.getFieldId());
            userTemplateFieldValue.setMedicalRecordUid(medicalrecordUID);
            userTemplateFieldValue.setTemplateFieldValue(ef.getFieldValue());
            userTemplateFieldValue.setTemplateFieldName(ef.getFieldName());
            userTemplateFieldValue.setTemplateFieldFormat(TEMPLATE_FIELD_FORMAT_TEXT);
            userTemplateFieldValue.setTemplateFieldParentId(CHART_TIME_LINE_TEMPLATE_FIELD);
            userTemplateFieldValue.setTemplateFieldStatus(1);
            userTemplateFieldValue.setUpdateTime(TimeUtil.gettimeYMDkkms());
            userTemplateFieldValue.setCreateTime(TimeUtil.gettimeYMDkkms());
            userTemplateFieldValue.setUnUploaded();
            // Looked up once per field. The record owner's id must be stored as a numeric string,
            // or Integer.valueOf throws NumberFormatException.
            userTemplateFieldValue.setUserId(Integer.valueOf(medicalRecordDao.findUserId(medicalrecordUID)));
            fields.add(userTemplateFieldValue);

        }
        userTemplateFieldValueDao.saveOrUpdateChartTimelineFieldValue(fields);

    }

}
