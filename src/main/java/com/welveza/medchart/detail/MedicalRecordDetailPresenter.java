/*
 * Drives a medical-record detail screen by reading the record id and options from the launching
 * Intent, creating and saving a blank record when no id is given, then filling the head view with
 * the record, its template field values, tags and diagnoses, and the body view with its notes.
 * Loads run through RxJava and deliver results on the main thread, and most subscriptions go into
 * one CompositeSubscription that stop() releases. EventBus messages and onViewResume set the dirty
 * flags that handleGoBack later turns into an Activity result, record notifications or a hard
 * delete of an untouched new record. The constructor registers with EventBus, init() must run
 * before any load because it sets the record uid, and stop() unregisters.
 */
package com.welveza.medchart.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.service.DownloadMedicalRecord;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.utils.StringUtil;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.medchart.detail.model.PatientNoteModel;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.medchart.patientnote.EditNoteActivity;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MedicalRecordDetailPresenter {

    public static final String EXTRA_KEY_CREATE_ACTION = "create_action";
    /**
     * Intent extra key that createNewMedicalRecord reads to prefill the patient name of a new
     * record.
     */
    public static final String PATIENT_NAME = "patientName";
    /**
     * Values sent to the note editor as the "flag" extra by addNote, chosen through getNoteFlag.
     */
    private static final int NOTE_IS_EMPTY = 0;
    private static final int NOTE_IS_NOT_EMPTY = 1;

    private Context context;
    private MedicalRecordDetailContract.BodyView view;
    private MedicalRecordDetailContract.HeadView headView;
    /**
     * Comes from the KEY_RECORD_UID extra, or is generated in create mode; every data-source query
     * keys on it.
     */
    private String medicalRecordUid;
    /**
     * Stays null until a new record is created here or a load or version update delivers one;
     * handleGoBack treats null as nothing to report.
     */
    private MedicalRecord medicalRecord;
    private CompositeSubscription compositeSubscription;
    private String sdSourcePage;
    /**
     * Taken from the "setDefaultTag" extra and saved together with a newly created record.
     */
    private String[] tagUIDArray;
    /**
     * Notes in display order; deleteNote takes an index into this list.
     */
    private ArrayList<PatientNoteModel> modelList = new ArrayList<>();
    /**
     * Subset of modelList whose note order field is "0" or empty; resortNoteList reverses only
     * these entries and moves them to the end.
     */
    private ArrayList<PatientNoteModel> tailModelList = new ArrayList<>();
    private MedicalRecordDetailContract.DataSource dataSource;
    private Intent intent;
    /**
     * Set when something changed locally, which makes handleGoBack return RESULT_OK and makes each
     * resume bump the record version.
     */
    private boolean hasEdit;
    /**
     * Set by the upload-related event; in handleGoBack it takes priority over hasEdit and also
     * sends a created or updated notification.
     */
    private boolean hasUploaded;
    /**
     * Deferred refresh request: the event only sets it, and the next onViewResume reloads the
     * notes and clears it.
     */
    private boolean hasEditBody;
    private boolean hasEditHead;
    /**
     * True when the screen opened an existing record, false when it created one.
     */
    private boolean isViewMode;
    /**
     * The patient-info section starts folded; handleHeadSwitch toggles it.
     */
    private boolean folded = true;
    /**
     * Starts from the stored preference and is written back by resortNoteList, so the chosen order
     * persists between screens.
     */
    private boolean sortDesc = MySharedPreferences.getMedicalAffixSort();
    /**
     * Replaced in init by the "action" extra, which may be null; handleGoBack opens the main tab
     * only when it is non-null.
     */
    private String action = "";

    /**
     * Registers with the default EventBus right away, so stop() must be called to unregister; the
     * Intent is kept for init and createNewMedicalRecord.
     */
    public MedicalRecordDetailPresenter(Context context, MedicalRecordDetailContract.BodyView view,
                                        MedicalRecordDetailContract.HeadView headView,
                                        Intent intent, MedicalRecordDetailContract.DataSource dataSource) {
        sdSourcePage = "";
        compositeSubscription = new CompositeSubscription();
        this.context = context;
        this.view = view;
        this.headView = headView;
        this.intent = intent;
        this.dataSource = dataSource;
        EventBus.getDefault().register(this);
    }

    /**
     * Only meaningful after init; before that isViewMode is still false, so this returns true.
     */
    public boolean isCreateNew() {
        return !isViewMode;
    }

    public void start() {
        init();
    }

    /**
     * Named for EventBus main-thread delivery. Types 63 and 62 reload the notes at once, with 63
     * marking local changes as not uploaded and 62 marking them uploaded and clearing hasEdit.
     * Types 61 and 60 only set flags that the next onViewResume consumes, and other types are
     * ignored.
     */
    public void onEventMainThread(EventMessage.MedicalRecordDetailEventMessage event) {
        int type = event.getType();
        switch (type) {
            case 63: {
                refreshBody();
                hasUploaded = false;
                hasEdit = true;
                break;
            }
            case 61: {
                hasEditBody = true;
                break;
            }
            case 60: {
                hasEditHead = true;
                break;
            }
            case 62: {
                refreshBody();
                hasUploaded = true;
                hasEdit = false;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Records a page view on each resume, then applies any pending head or body refresh, each of
     * which also sets hasEdit. Since only event 62 clears hasEdit, every later resume repeats the
     * version update until then.
     */
    public void onViewResume() {
        trackPageView();
        if (hasEditHead) {
            refreshHead();
            hasEditHead = false;
            hasEdit = true;
        }
        if (hasEditBody) {
            refreshBody();
            hasEdit = true;
            hasEditBody = false;
        }
        if (hasEdit) {
            updateRecordVersionAndReloadData();
        }
    }


    /**
     * 重新从数据库读取病历
     */
    private Observable<MedicalRecord> reloadRecord() {
        return dataSource.getMedicalRecordByUid(medicalRecordUid);
    }

    /**
     * Must run before loadFromLocal or loadFromRemote, since medicalRecordUid is null until here
     * and handleViewAction may replace a blank one, so the stored edit id is the final uid.
     */
    public void init() {
        action = intent.getStringExtra("action");
        tagUIDArray = intent.getStringArrayExtra("setDefaultTag");
        medicalRecordUid = intent.getStringExtra("KEY_RECORD_UID");
        sdSourcePage = intent.getStringExtra("SensorsDataSourcePage");
        handleViewAction();
        //设置正在被编辑的病历的id
        MySharedPreferences.setEditRecordId(medicalRecordUid);
    }

    /**
     * A blank uid means create mode: a fresh UUID is generated and the new record is saved at once
     * with the default tags, so later queries by uid find it. If the user leaves without any edit,
     * handleGoBack hard-deletes it.
     */
    private void handleViewAction() {
        if (StringUtil.isNotBlank(medicalRecordUid)) {
            isViewMode = true;
            return;
        }

        isViewMode = false;
        medicalRecordUid = SystemUtils.generateUUID();
        medicalRecord = createNewMedicalRecord(medicalRecordUid);
        dataSource.saveMedicalRecord(medicalRecord, tagUIDArray);
    }

    private MedicalRecord createNewMedicalRecord(String medicalRecordUid) {
        MedicalRecord medicalRecord = MedicalRecord.newMedicalRecordWithUid(medicalRecordUid);
        // A prefilled name counts as an edit, so the new record is kept with RESULT_OK even if
        // nothing else changes.
        if (StringUtils.isNotBlank(intent.getStringExtra(PATIENT_NAME))) {
            medicalRecord.setPatientName(intent.getStringExtra(PATIENT_NAME));
            hasEdit = true;
        }
        return medicalRecord;
    }

    /**
     * After unsubscribe, RxJava 1 immediately unsubscribes anything added to a
     * CompositeSubscription, so this presenter cannot be restarted once stopped.
     */
    public void stop() {
        compositeSubscription.unsubscribe();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Clears the body and shows loading before the query so old notes are not shown during it. On
     * success the list contents are replaced, the title visibility and view are updated and the
     * tail list is rebuilt; any error toasts and closes the screen through onLoadFailed.
     */
    private void showNoteList() {
        view.showLoading();
        view.refreshBodyView(new ArrayList<>());
        compositeSubscription.add(
                dataSource.getCaseModelList(medicalRecordUid, sortDesc)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(models -> {
                            view.hideLoading();
                            modelList.clear();
                            modelList.addAll(models);
                            handleNoteTitle();
                            view.refreshBodyView(modelList);
                            refreshTailModelList();
                        }, throwable -> onLoadFailed()));
    }

    /**
     * Example: notes ordered "3", "0" and "" give a tail list holding the second and third notes,
     * in their current order.
     */
    private void refreshTailModelList() {
        tailModelList.clear();
        for (PatientNoteModel model : modelList) {
            if ("0".equals(model.getNote().getItemnumorder()) ||
                    TextUtils.isEmpty(model.getNote().getItemnumorder())) {
                tailModelList.add(model);
            }
        }
    }

    private void handleNoteTitle() {
        if (!modelList.isEmpty()) {
            view.showNoteTitle();
        } else {
            view.hideNoteTitle();
        }
    }


    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (isNotEffectiveListItem(position)) {
            return;
        }

        this.view.goAttachmentActivity(medicalRecordUid, position);
    }

    /**
     * Valid positions run from headerCount to headerCount + commonItemCount - 1. With one header
     * and five items, positions 1 to 5 pass while 0 and 6 are rejected.
     */
    private boolean isNotEffectiveListItem(int position) {
        return position < view.getHeaderCount() ||
                position > view.getCommonItemCount() + view.getHeaderCount() - 1;
    }

    /**
     * Returns true even for rejected positions, so the long click is consumed either way; the
     * dialog receives the position shifted down by one.
     */
    public boolean onItemLongClick(int position) {
        if (isNotEffectiveListItem(position)) {
            return true;
        }

        view.showDeleteDialog(position - 1);
        return true;
    }

    /**
     * Removes the note from modelList by index and from tailModelList by uid, refreshes the view
     * and title, marks hasEdit, then deletes it through the data source. An index outside
     * modelList throws before anything changes.
     */
    void deleteNote(int position) {
        Chart_Timeline note = modelList.get(position).getNote();
        String uid = note.getUid();
        modelList.remove(position);
        for (int i = tailModelList.size() - 1; i >= 0; i--) {
            if (uid.equals(tailModelList.get(i).getNote().getUid())) {
                tailModelList.remove(i);
                break;
            }
        }

        view.refreshBodyView(modelList);
        handleNoteTitle();
        hasEdit = true;
        dataSource.deleteNote(note.getMedicalrecorduid(), uid, true);
    }

    private void refreshBody() {
        showNoteList();
    }

    private void refreshHead() {
        view.refreshHeadView();
    }

    /**
     * Carries the record and its non-blank template values, split by parent id, from the
     * combineLatest combiner to the main-thread subscriber.
     */
    private static class PatientInfo {
        MedicalRecord medicalRecord;
        ArrayList<UserTemplateFieldValue> patientInfoTemplateList;
        ArrayList<UserTemplateFieldValue> basicInfoTemplateList;

        public MedicalRecord getMedicalRecord() {
            return medicalRecord;
        }

        public void setMedicalRecord(MedicalRecord medicalRecord) {
            this.medicalRecord = medicalRecord;
        }

        ArrayList<UserTemplateFieldValue> getPatientInfoTemplateList() {
            return patientInfoTemplateList;
        }

        void setPatientInfoTemplateList(ArrayList<UserTemplateFieldValue> patientInfoTemplateList) {
            this.patientInfoTemplateList = patientInfoTemplateList;
        }

        ArrayList<UserTemplateFieldValue> getBasicInfoTemplateList() {
            return basicInfoTemplateList;
        }

        void setBasicInfoTemplateList(ArrayList<UserTemplateFieldValue> basicInfoTemplateList) {
            this.basicInfoTemplateList = basicInfoTemplateList;
        }
    }

    /**
     * Bumps the version of the record first and only then re-reads it, so medicalRecord reflects
     * the new version; errors are ignored and leave the old record in place.
     */
    private void updateRecordVersionAndReloadData() {
        dataSource.updateVersionByStatus(medicalRecordUid)
                .flatMap(s -> reloadRecord())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(medicalRecord -> this.medicalRecord = medicalRecord, throwable -> {
                });
    }

    /**
     * combineLatest emits once both sources have emitted and again whenever either one emits, so
     * each emission refills the whole head and ends by reloading the notes. The sort buttons are
     * set right away, before any data arrives.
     */
    void loadFromLocal() {
        compositeSubscription.add(
                Observable.combineLatest(dataSource.getMedicalRecordByUid(medicalRecordUid),
                        dataSource.getUserTemplateList(
                                UserSystemUtil.getCurrentUserId(), medicalRecordUid),
                        (medicalRecord, userTemplateFieldList) -> {
                            PatientInfo patientInfo = new PatientInfo();
                            // The field is set here, and the subscriber below reads the field
                            // rather than a lambda parameter.
                            this.medicalRecord = medicalRecord;
                            patientInfo.setMedicalRecord(medicalRecord);

                            ArrayList<UserTemplateFieldValue> baseInfoValueFieldList = new ArrayList<>();
                            ArrayList<UserTemplateFieldValue> patientInfoValueFieldList = new ArrayList<>();

                            // For the record's own data, values come from the combined template
                            // list: parent id 2 goes to basic info, 1 to patient info, and blank
                            // values or other ids are dropped.
                            if (!medicalRecord.isCollaboratedByOthers()) {
                                for (UserTemplateFieldValue value : userTemplateFieldList) {
                                    if (StringUtils.isBlank(value.getTemplateFieldValue())) {
                                        continue;
                                    }

                                    if (value.getTemplateFieldParentId() == 2) {
                                        baseInfoValueFieldList.add(value);
                                    } else if (value.getTemplateFieldParentId() == 1) {
                                        patientInfoValueFieldList.add(value);
                                    }

                                }

                            } else {
                                // For a record shared by others, the combined list is ignored and
                                // values are read straight from the DAO for the user id picked by
                                // getUserIdForSearch.
                                int searchUid = getUserIdForSearch(medicalRecord);
                                ArrayList<UserTemplateFieldValue> templateValues = UserTemplateFieldValueDao.getInstance().getTemplateValues(medicalRecordUid, searchUid);
                                for (int i = 0; i < templateValues.size(); i++) {
                                    UserTemplateFieldValue value = templateValues.get(i);

                                    if (StringUtils.isBlank(value.getTemplateFieldValue())) {
                                        continue;
                                    }

                                    if (value.getTemplateFieldParentId() == 1) {
                                        patientInfoValueFieldList.add(value);
                                    }
                                    if (value.getTemplateFieldParentId() == 2) {
                                        baseInfoValueFieldList.add(value);
                                    }
                                }
                            }
                            patientInfo.setBasicInfoTemplateList(baseInfoValueFieldList);
                            patientInfo.setPatientInfoTemplateList(patientInfoValueFieldList);


                            return patientInfo;
                        })
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(patientInfo -> {

                    // A deleted record ends the screen with a toast before any view is filled.
                    if (medicalRecord.isDeleted()) {
                        view.showToast(XSLApplicationLike.getInstance().getString(R.string
                                .recordview_deleted));
                        view.finishActivity();
                        return;
                    }

                    headView.showPatientInfo(medicalRecord,
                            patientInfo.getPatientInfoTemplateList());

                    headView.foldPatientInfoView(folded);
                    // Tags and diagnoses are read synchronously on the main thread; a null or
                    // empty result shows the empty placeholder instead.
                    ArrayList<MedicalRecord_Group> tagList = dataSource.getTagsByUid
                            (medicalRecordUid);
                    if (tagList == null || tagList.isEmpty()) {
                        headView.showEmptyTag();
                    } else {
                        ArrayList<String> tagNameList = new ArrayList<>();
                        for (MedicalRecord_Group group : tagList) {
                            tagNameList.add(group.getGroupname());
                        }
                        headView.showTags(tagNameList);
                    }
                    ArrayList<MedicalRecordDiagnosis> diagnoseList = dataSource
                            .getDiagnoseByUid(medicalRecordUid);
                    ArrayList<String> diagnosisList = new ArrayList<>();
                    if (diagnoseList == null || diagnoseList.isEmpty()) {
                        headView.showEmptyDiagnose();
                    } else {
                        String diagnose = "";
                        for (int i = 0; i < diagnoseList.size(); i++) {
                            diagnose = diagnose+"," +diagnoseList.get(i).getDiagnose();
                            diagnosisList.add(diagnoseList.get(i).getDiagnose());
                        }
                        headView.showDiagnose(diagnosisList);
                    }

                    String basicInformation = medicalRecord.getBasicInformation();
                    // The basic-info section counts as empty only when both the record's free text
                    // and the basic template list are empty.
                    if (StringUtil.isEmpty(basicInformation) && patientInfo
                            .getBasicInfoTemplateList().isEmpty()) {
                        headView.showEmptyBasicInformation();
                    } else {
                        headView.showBasicInformation(basicInformation, patientInfo
                                .getBasicInfoTemplateList());
                    }
                    refreshBody();
                }, throwable -> onLoadFailed()));

        showSortBtn(sortDesc);
    }

    /**
     * Fetches the record over HTTP and saves a non-empty response locally, then calls
     * loadFromLocal on success or error, so the screen still shows whatever local data exists when
     * the network fails.
     */
    void loadFromRemote() {
        Observable
                .create(subscriber -> subscriber.onNext(HttpServese.getMedicalRecord(medicalRecordUid)))
                .flatMap(o -> {
                    String responseMessage = (String) o;
                    if (!TextUtils.isEmpty(responseMessage)) {
                        return Observable.create(subscriber -> subscriber.onNext(new
                                DownloadMedicalRecord().save(responseMessage)));
                    } else {
                        // An empty response skips the save but still emits, so the subscriber
                        // still reaches loadFromLocal.
                        return Observable.just(null);
                    }
                })
                .compose(RxUtils.applySchedulers())
                .subscribe(o -> loadFromLocal(),
                        throwable -> loadFromLocal());
    }

    private void onLoadFailed() {
        view.showToast(XSLApplicationLike.getInstance().getString(R.string.load_error));
        view.finishActivity();
    }

    /**
     * Tolerates a missing head view because loadFromLocal calls it unconditionally.
     */
    private void showSortBtn(boolean desc) {
        if (headView == null) {
            return;
        }

        if (desc) {
            headView.setDescBtnSelected();
        } else {
            headView.setAscBtnSelected();
        }
    }

    /**
     * An empty owner id falls back to the current user's id parsed as an int. Otherwise the owner
     * id is converted with 0 as the fallback value.
     */
    private int getUserIdForSearch(MedicalRecord medicalRecord) {
        String medicalRecordUserId = medicalRecord.getUserID();
        return TextUtils.isEmpty(medicalRecordUserId) ?
                Integer.parseInt(UserSystemUtil.getCurrentUserId()) : StringUtils.convertToInt(medicalRecordUserId, 0);
    }

    /**
     * Flips the fold state, and the button then offers "show more" when folded and "close more"
     * when expanded.
     */
    void handleHeadSwitch() {
        folded = !folded;
        headView.foldPatientInfoView(folded);
        headView.setSwitchBtnText(folded ?
                XSLApplicationLike.getInstance().getString(R.string.show_more) :
                XSLApplicationLike.getInstance().getString(R.string.close_more));
    }

    public String getMedicalRecordUid() {
        return medicalRecordUid;
    }

    public MedicalRecord getMedicalRecord() {
        return medicalRecord;
    }

    /**
     * Clears the stored edit id first. A null record returns RESULT_CANCELED with the launching
     * Intent and does not finish the screen. Otherwise hasUploaded wins and sends a created or
     * updated notification depending on mode, hasEdit alone returns RESULT_OK without notifying,
     * and with neither no result is set and a new record is hard-deleted.
     */
    void handleGoBack() {
        MySharedPreferences.setEditRecordId(null);
        if (medicalRecord == null) {
            ((Activity) context).setResult(Activity.RESULT_CANCELED, intent);
            return;
        }

        Intent intent = new Intent().putExtra("KEY_RECORD_UID", medicalRecordUid);
        intent.putExtra("PATIENT_NAME", medicalRecord.getPatientName());
        intent.putExtra("age", medicalRecord.getAge());
        intent.putExtra("ageUnit", medicalRecord.getAgeunit());

        if (hasUploaded) {
            if (isViewMode) {
                MedicalRecordsEventBus.notifyRecordUpdated(medicalRecordUid, true);
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
            } else {
                MedicalRecordsEventBus.notifyRecordCreated(medicalRecordUid, true);
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
            }
        } else if (hasEdit) {
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
        } else {
            if (!isViewMode) {
                dataSource.hardDeleteMedicalRecord(medicalRecordUid);
            }
            if (action != null) {
                view.goMainTabActivity();
            }
        }
        // Opening from this one source page also goes to the main tab, whichever branch ran above.
        if ("协作病历更新通知".equals(sdSourcePage)) {
            view.goMainTabActivity();
        }
        view.finishActivity();
    }

    /**
     * Example: modelList A(order 2), T1, T2, T3 becomes A, T3, T2, T1, because ordered notes keep
     * their place and only the tail entries are reversed and moved to the end. Calling with the
     * current order does nothing.
     */
    void resortNoteList(boolean descSort) {
        if (descSort == this.sortDesc) {
            return;
        }

        showSortBtn(descSort);
        modelList.removeAll(tailModelList);
        Collections.reverse(tailModelList);
        modelList.addAll(tailModelList);
        sortDesc = descSort;

        MySharedPreferences.setMedicalAffixSort(descSort);
        view.refreshBodyView(modelList);
    }

    private int getNoteFlag() {
        return modelList != null && !modelList.isEmpty() ? NOTE_IS_NOT_EMPTY :
                NOTE_IS_EMPTY;
    }

    /**
     * A number that is null or only whitespace does nothing, and otherwise the dialog gets the
     * number untrimmed.
     */
    void handlePhoneNumberClick() {
        String cellPhone = medicalRecord.getCell();
        if (cellPhone == null || cellPhone.trim().length() < 1) {
            return;
        }

        headView.showNumberClickDialog(cellPhone);
    }


    /**
     * Adds the source page only when one was passed in; exceptions are printed and swallowed so
     * analytics cannot break onViewResume.
     */
    private void trackPageView() {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("page", "病历详情页");
            properties.put("item_nid", medicalRecordUid);
            properties.put("item_type", "病历");
            if (!StringUtil.isEmpty(sdSourcePage)) {
                properties.put("source", sdSourcePage);
            }
            MedChartDataAnalyzer.trackPageView(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like trackPageView, failures here never reach the caller.
     */
    public void trackClick(String description) {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("page", "病历详情页");
            properties.put("description", description);
            MedChartDataAnalyzer.trackClick(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the note editor for this record with an empty event uid, this screen's simple class
     * name as the source page and the empty or non-empty note flag.
     */
    void addNote(Activity activity) {
        trackClick("新建病程");
        Intent intent = new Intent(activity, EditNoteActivity.class);
        intent.putExtra("uid", getMedicalRecordUid());
        intent.putExtra("event_uid", "");
        intent.putExtra("source_page",
                MedicalRecordDetailActivity.class.getSimpleName());
        intent.putExtra("flag", this.getNoteFlag());
        activity.startActivity(intent);
    }
}
