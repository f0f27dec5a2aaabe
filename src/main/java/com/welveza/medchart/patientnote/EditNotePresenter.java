/*
 * Drives the screen for adding or editing one timeline note of a medical record. init fixes the
 * note and record ids; when no note id is given it makes a new UUID and marks the note as new.
 * start then fills the title, header and footer views, either from defaults or from the stored
 * timeline row, loads attachments and custom fields, and registers on the EventBus. Attachment
 * results from other screens are stored as affix rows linked to the note. saveAndQuit writes the
 * record, the timeline row and the custom fields only after isDataChanged has been set, and stop
 * must be called to unregister from the bus.
 */
package com.welveza.medchart.patientnote;

import android.app.Activity;
import android.content.Intent;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.welveza.followup.model.Event_Attach_R;
import com.drarorel.dossier.model.MedicalRecord;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.XSLVideo;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.medchart.patientnote.customfields.EditNoteCustomField;
import com.welveza.medchart.patientnote.footerview.IEditNoteFooterView;
import com.welveza.medchart.patientnote.headerview.IEditNoteHeaderView;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditNotePresenter {
    /**
     * Compared with MedicalRecord.getIsShare() in isCooperationMedicalRecordFromOut; the record
     * counts as shared only when the stored string equals this value exactly.
     */
    private static final String MEDICAL_RECORD_IS_SHARE = "1";
    private EditNoteMainView view;
    private IEditNoteHeaderView headerView;
    private IEditNoteFooterView footView;
    private EditNoteRepository repository;

    private String noteId;
    private String medicalRecordId;
    /**
     * Chooses the default course type shown for a new note in start; it is not used for existing
     * notes.
     */
    private boolean isFirstVisit;
    /**
     * When true, saveAndQuit notifies MedicalRecordsEventBus on every call, whether or not
     * anything was written.
     */
    private boolean isFollowupSaveContent;
    //因为noteId是在进入页面之后创建的，所以需要一个标志位表示是否是新建时间轴
    private boolean isCreate;
    /**
     * Set in refreshAttachmentList and by a type-71 edit message; while it is false, saveAndQuit
     * performs no database writes.
     */
    private boolean isDataChanged;


    public EditNotePresenter(EditNoteMainView view, IEditNoteHeaderView headerView,
                             IEditNoteFooterView footView) {
        this.view = view;
        this.headerView = headerView;
        this.footView = footView;
        repository = new EditNoteRepository();
        // The header gets a back-reference to this presenter; the footer does not.
        headerView.setPresenter(this);
    }

    /**
     * Must run before start, because start reads isCreate and noteId, both of which are settled
     * here.
     */
    public void init(String noteId, String medicalRecordId, boolean isFirstVisit, boolean isFollowupSaveContent) {
        this.noteId = noteId;
        this.medicalRecordId = medicalRecordId;
        this.isFirstVisit = isFirstVisit;
        this.isFollowupSaveContent = isFollowupSaveContent;
        initNoteIdIfEmpty();
    }

    public String getNoteId() {
        return noteId;
    }

    public String getMedicalRecordId() {
        return medicalRecordId;
    }

    /**
     * Registration happens first so both onEventMainThread handlers receive bus messages while the
     * screen is shown. A new note gets a title, a course type chosen by isFirstVisit, today's date
     * and the keyboard. An existing note is filled from its stored timeline row.
     */
    public void start() {
        EventBus.getDefault().register(this);
        if (isCreate) {
            view.setTitle(XSLApplicationLike.getInstance().getString(R.string.add_chart_timeline));

            headerView.setCourseType(XSLApplicationLike.getInstance().getString(isFirstVisit
                    ? R.string.first_diagnosis
                    : R.string.repeat_diagnosis));
            footView.setCourseDate(TimeUtil.getTimeYMD());

            headerView.showKeyboard();

        } else {
            view.setTitle(XSLApplicationLike.getInstance().getString(R.string.edit_chart_timeline));
            // Looked up by the id passed to init; when no user is logged in, the repository uses a
            // separate lookup.
            Chart_Timeline timeline = repository.getCourseById(noteId);
            footView.setCourseDate(timeline.getItemdate());
            headerView.setCourseType(timeline.getItemtype());
            headerView.setCourseDetails(timeline.getItemcontent());
        }
        updateAttachments();
        showCustomizedFields();
    }

    private void initNoteIdIfEmpty() {
        // For a blank id, a fresh UUID becomes the note id and isCreate is set, so later saves and
        // attachment links use this generated id.
        if (StringUtils.isBlank(noteId)) {
            noteId = SystemUtils.generateUUID();
            isCreate = true;
        }
    }

    /**
     * Builds the header's custom field list from one of two sources. For a record shared by
     * another user, it uses the values already stored for this note, each carrying its own name
     * and value. Otherwise it uses the current user's timeline template fields, each paired with
     * its stored value. Example: fields A and B with the stored map {A: "120"} give A="120" and
     * B="".
     */
    private void showCustomizedFields() {
        HashMap<String, Object> customizedFieldKeyValueParis
                = repository.getCustomizedFieldKeyValueParis(noteId, medicalRecordId);

        List<EditNoteCustomField> fields = new ArrayList<>();

        if (isCooperationMedicalRecordFromOut()) {
            ArrayList<UserTemplateFieldValue> chartTimeLineTemplateValues
                    = repository.getChartTimeLineTemplateValues(medicalRecordId, noteId);

            for (UserTemplateFieldValue fieldValue : chartTimeLineTemplateValues) {
                fields.add(new EditNoteCustomField(fieldValue.getTemplateFieldUid(),
                        fieldValue.getTemplateFieldName(),
                        fieldValue.getTemplateFieldValue()));
            }

        } else {
            ArrayList<UserTemplateField> chartTimeLineTemplateFields =
                    repository.getChartTimeLineTemplateFields(
                            Integer.parseInt(UserSystemUtil.getCurrentUserId()));


            for (UserTemplateField field : chartTimeLineTemplateFields) {
                // An empty string is used when there is no value map at all or the map lacks this
                // field's uid.
                final String Value = (customizedFieldKeyValueParis == null
                        || !customizedFieldKeyValueParis.containsKey(field.getTemplateFieldUid()))
                        ? ""
                        : customizedFieldKeyValueParis.get(field.getTemplateFieldUid())
                        .toString();
                fields.add(new EditNoteCustomField(field.getTemplateFieldUid(),
                        field.getTemplateFieldName(),
                        Value));
            }
        }
        headerView.setCustomFields(fields);
    }

    private boolean isCooperationMedicalRecordFromOut() {
        // True only when the record exists, its share flag is exactly MEDICAL_RECORD_IS_SHARE, and
        // its owner id differs from the current user.
        MedicalRecord medicalRecord = repository.getMedicalRecordById(medicalRecordId);
        if (medicalRecord == null) {
            return false;
        }
        return StringUtils.isNotBlank(medicalRecord.getIsShare())
                &&medicalRecord.getIsShare().equals(MEDICAL_RECORD_IS_SHARE)
                &&!medicalRecord.getUserID().equals(UserSystemUtil.getCurrentUserId());
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    public List<String> getAllCourseTypes() {
        return repository.getAllCourseTypes();
    }

    public void updateAttachments() {
        // Form attachments are appended after the non-form ones in the same list, and the form
        // count is passed on separately, so the last count entries are the forms. Example: 3
        // non-form and 2 form attachments give a list of 5 with count 2.
        List<MedicalRecord_Affix> attachmentWithoutForm =
                repository.getAttachmentWithoutForm(noteId, medicalRecordId);
        List<MedicalRecord_Affix> allFormAttachments =
                repository.getAllFormAttachments(noteId, medicalRecordId);

        attachmentWithoutForm.addAll(allFormAttachments);
        view.showAttachments(attachmentWithoutForm, allFormAttachments.size());
    }

    /**
     * 保存视频图片附件数据处理
     *
     * @param data 附件页面返回数据
     */
    public void saveVideoAttachments(Intent data) {
        ArrayList<XSLVideo> videoList = data.getParcelableArrayListExtra("videoList");
        // Videos whose file size is not positive are skipped. For each other video, a thumbnail is
        // created from its path before the affix row and its link to this note are stored.
        if (videoList != null && videoList.size() > 0) {
            for (XSLVideo video : videoList) {
                if (FileUtils.getFileSize(video.getVideoPath()) > 0) {
                    ImageUtil.creatVideoImage(video.getVideoPath());
                    String attachn = saveAttachments(video.getVideoPath(), video.getRecordTime(), "vedio");
                    //添加病历关联
                    saveRelationship(medicalRecordId, noteId, attachn);
                }
            }
        }
    }

    /**
     * 保存语音附件数据处理
     *
     * @param data 附件页面返回数据
     */
    public void saveAudioAttachments(Intent data) {
        String audioFilePath = data.getStringExtra("audioFilePath");
        // Defaults to 0 when the result carries no duration.
        int audioTime = data.getIntExtra("audioTime", 0);
        String attachn = saveAttachments(audioFilePath, audioTime, "record");
        //添加病历关联
        saveRelationship(medicalRecordId, noteId, attachn);
    }

    public void saveAndQuit() {
        // The view values are read before the flag is checked, but they are used only when a save
        // actually happens.
        String courseDetails = getCourseDetails();
        String courseType = getCourseType();
        String courseDate = getCourseDate();
        if (isDataChanged) {

            // While this presenter is registered, the type-61 message also reaches its own
            // MedicalRecordDetailEventMessage handler, which reloads the attachment list.
            EventBus.getDefault().post(new
                    EventMessage.MedicalRecordDetailEventMessage(61));
             //病历数据 自定义字段的数据修改

            MedicalRecord medicalRecordById = repository.getMedicalRecordById(medicalRecordId);
            // The parent record row is created by uid when it is missing; otherwise only its edit
            // status is updated.
            if (medicalRecordById == null) {
                repository.insertMedicalRecord(MedicalRecord.newMedicalRecordWithUid(medicalRecordId));
            } else {
                repository.updateMedicalRecordEditStatus(medicalRecordId);
            }
            Chart_Timeline chart_timeline = getChartTimeline(courseDetails, courseType, courseDate);

            //判断时间轴是否存在更新或者插入。
            repository.updatePatientNote(chart_timeline, noteId);
            // Custom field values are taken from the header at save time, so edits made since
            // start are included.
            repository.saveCustomFields(headerView.getCustomFields(), noteId, medicalRecordId);
            ToastWrapper.success(com.obleren.R.string.common_save_success);
        }
        if (isFollowupSaveContent) {
            MedicalRecordsEventBus.notifyRecordUpdated(medicalRecordId);
        }
    }

    private Chart_Timeline getChartTimeline(String courseDetails, String courseType, String courseDate) {
        return Chart_Timeline.getChart_timeline(noteId, medicalRecordId,
                courseDetails, courseType, courseDate);
    }

    /**
     * 保存音频，视频和测量附件
     */
    public String saveAttachments(String filePath, int timeLength, String type) {
        // File size and duration are stored as decimal strings. A new UUID becomes the affix uid
        // and is returned, so callers can link the attachment to the note. The user id comes from
        // the record's owner, not from the current user.
        MedicalRecord_Affix recordAffix = MedicalRecord_Affix.createDefaultMedicalRecord_Affix();
        recordAffix.setFilesize(FileUtils.getFileSize(filePath) + "");
        recordAffix.setFilepath(filePath);
        recordAffix.setFiletype(type);
        recordAffix.setTimelength(Long.toString(timeLength));
        recordAffix.setMedicalrecorduid(medicalRecordId);
        recordAffix.setUid(SystemUtils.generateUUID());
        recordAffix.setUserid(repository.findUserId(medicalRecordId));
        recordAffix.setChanged();
        repository.insertMedicalRecordAffix(recordAffix);
        return recordAffix.getUid();
    }

    private void saveRelationship(String recordId, String uid, String attach) {
        // Each link row ties one attachment uid to the record and to the note, which is passed as
        // the event uid.
        Event_Attach_R eventAttachR = new Event_Attach_R();
        eventAttachR.setMedicalrecorduid(recordId);
        eventAttachR.setEventuid(uid);
        eventAttachR.setAttachuid(attach);
        eventAttachR.setChanged();
        repository.insertEventAttachRelationship(eventAttachR);
    }

    public void refreshAttachmentList(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, and results with no data, are ignored and leave
        // isDataChanged untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data != null) {
            try {
                // 3: video, 5: audio
                if (requestCode == 3) {
                    saveVideoAttachments(data);

                    Chart_Timeline ct = getChartTimeline(getCourseDetails(), getCourseType(), getCourseDate());
                    // A note row is inserted from the current view values only if none exists yet,
                    // so the attachment link has a note row before the first save; an existing row
                    // is left as it is.
                    repository.insertChartTimelineIfNotExist(ct);
                } else if (requestCode == 5) {
                    saveAudioAttachments(data);

                    Chart_Timeline ct = getChartTimeline(getCourseDetails(), getCourseType(), getCourseDate());
                    repository.insertChartTimelineIfNotExist(ct);
                }

                // Runs for any request code that reached this point, so even unknown codes reload
                // the list and mark the data as changed.
                updateAttachments();

                isDataChanged = true;

            } catch (Exception e) {
                e.printStackTrace();
                // Part of the result may already be stored, so the note is still written on save.
                isDataChanged = true;
            }
        }
    }

    private String getCourseDate() {
        return footView.getCourseDate();
    }

    private String getCourseType() {
        return headerView.getCourseType();
    }

    private String getCourseDetails() {
        return headerView.getCourseDetails();
    }

    public void onEventMainThread(EventMessage.EditPatientNoteEventMessage event) {
        // Only type 71 marks the data as changed; other types are ignored.
        if (71 == event.getType()) {
            isDataChanged = true;
        }
    }

    public void onEventMainThread(EventMessage.MedicalRecordDetailEventMessage event) {
        // Type 61 is also posted by saveAndQuit, so a save triggers a reload of the attachment
        // list.
        if (61 == event.getType()) {
            updateAttachments();
        }
    }

    /**
     * The action label depends on isCreate, so clicks on a new note and on an existing one are
     * tracked separately.
     */
    void trackAddAttachment(String filedName) {
        Map<String, Object> clickProperties = new HashMap<>();
        clickProperties.put("page", "病程页");
        clickProperties.put("description", filedName);
        clickProperties.put("action", isCreate ? "新建病程" : "编辑病程");
        MedChartDataAnalyzer.trackClick(clickProperties);
    }
}
