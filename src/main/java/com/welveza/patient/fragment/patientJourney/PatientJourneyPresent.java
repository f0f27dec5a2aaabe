/*
 * Loads a patient's record pages and note templates for PatientJourneyFragment, and sends a tapped
 * record to the screen that matches its template type. start saves the patient and project, loads
 * the first page and the templates, then subscribes to patient event-bus events that trigger
 * reloads. Paging keeps an offset and a sort order, "desc" by default. Each reload from offset 0
 * raises a generation number, so responses from older requests are dropped. All subscriptions go
 * through BasePresent.addSubscription.
 */
package com.welveza.patient.fragment.patientJourney;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.eventbus.event.RecordDeletedEvent;
import com.welveza.baseService.eventbus.event.ReloadRecordEvent;
import com.welveza.baseService.eventbus.event.ReloadTodoEvent;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.baseService.model.record.CaseHistoryRecord;
import com.welveza.baseService.model.record.CommunicationContentRecord;
import com.welveza.baseService.model.record.FollowupCallRecord;
import com.welveza.baseService.model.record.FollowupSmsRecord;
import com.welveza.baseService.model.record.OrderRecord;
import com.welveza.baseService.model.record.OriginMedicalRecord;
import com.welveza.baseService.model.record.TemplateRecord;
import com.welveza.baseService.utils.UFlowTools;
import com.welveza.followup.common.BasePresent;
import com.welveza.followup.dialPhone.callRecord.CallRecordActivity;
import com.welveza.followup.followupChatPlus.communicationContent.CommunicationRecordActivity;
import com.welveza.followup.serverOrder.OrderDetailActivity;
import com.welveza.followup.shortMessage.shortMessageRecord.ShortMessageRecordActivity;
import com.welveza.followup.utils.AppUrls;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.patient.patientNote.PatientNoteActivity;
import com.obleren.base.utils.PackageUtil;
import com.obleren.xDesign.XToast;

public class PatientJourneyPresent extends BasePresent {

    private int patientId;
    private String projectId;
    private PatientJourneyFragment view;
    /**
     * Counts the records already shown and serves as the next request's offset. Every fresh load
     * resets it to 0.
     */
    private int recordOffset;
    private int requestGeneration; // 每次从第一页重新加载时递增
    /**
     * Either "desc" or "asc". Only the refresh methods below change it, and the fragment reads it
     * back through getSort.
     */
    private String sort = "desc";
    private String patientName;
    private String patientImg;
    private int[] themeColors;

    public PatientJourneyPresent(PatientJourneyFragment view, String patientName, String patientImg, int[] themeColors) {
        this.view = view;
        this.patientName = patientName;
        this.patientImg = patientImg;
        this.themeColors = themeColors;
    }

    /**
     * Must run before any other load, because patientId and projectId are set only here.
     */
    public void start(int patientId, String projectId) {
        this.patientId = patientId;
        this.projectId = projectId;
        refresh();
        registerEventBus();
    }

    /**
     * Reloads the first page in the current sort without scrolling, and reloads the templates.
     */
    public void refresh() {
        refreshRecords(false);
        loadTemplate();
    }

    private void loadTemplate() {

        // A null or empty projectId is sent as "0". Failures are ignored, so the dialog keeps its
        // earlier templates or is never created.
        addSubscription(UFlowTools.getForms(view.getContext(), TextUtils.isEmpty(projectId) ? "0" : projectId, patientId, "patientHistory", null)
                .subscribe(templateList -> {
                    view.setTemplatePager(templateList);
                }, throwable -> {
                }));
    }

    public void refreshRecords(boolean scrollToTop) {
        recordOffset = 0;
        loadRecords(scrollToTop);
    }

    /**
     * Flips the order: "desc" becomes "asc", and any other value becomes "desc". Each branch then
     * loads the first page.
     */
    public void refreshRecordsReverse(boolean scrollToTop) {
        recordOffset = 0;
        if ("desc".equals(sort)) {
            refreshRecordsAsc(scrollToTop);
        } else {
            refreshRecordsDesc(scrollToTop);
        }
    }

    public void refreshRecordsDesc(boolean scrollToTop) {
        recordOffset = 0;
        sort = "desc";
        loadRecords(scrollToTop);
    }

    public void refreshRecordsAsc(boolean scrollToTop) {
        recordOffset = 0;
        sort = "asc";
        loadRecords(scrollToTop);
    }

    public String getSort() {
        return sort;
    }

    public void loadRecords(boolean scrollToTop) {
        // Offline, no request is made and the offset, generation and list stay as they were.
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }

        // A first-page load takes a new generation, while a later page reuses the current one. For
        // example, page one is requested under generation 1, then the user flips the sort and
        // generation 2 begins. The late reply for generation 1 is then discarded, and so is any
        // load-more started under it.
        final int generation = recordOffset == 0 ? ++requestGeneration : requestGeneration;
        addSubscription(BasicRecord.loadRecord(view.getContext(), patientId, recordOffset, sort)
                .subscribe(basicRecords -> {
                    if (generation != requestGeneration) {
                        return;
                    }
                    // recordOffset is checked when the response arrives. Because stale generations
                    // were already dropped, 0 means this is the first page of the current load.
                    if (recordOffset == 0) {
                        view.showData(basicRecords, sort, scrollToTop);
                    } else {
                        view.loadMoreData(basicRecords);
                    }

                    // For example, a first page of 20 sets the offset to 20 and keeps load-more
                    // on. A next page of 7 sets it to 27 and ends load-more. A null result adds
                    // nothing and is treated as the last page.
                    recordOffset += basicRecords == null ? 0 : basicRecords.size();
                    if (basicRecords != null && basicRecords.size() >= 20) {
                        view.stopLoadMore(true);
                    } else {
                        view.stopLoadMore(false);
                    }

                }, throwable -> {
                    // After an error the offset is unchanged, so the next load asks for the same
                    // page again.
                    throwable.printStackTrace();
                    view.showToast(throwable.getMessage());
                }));
    }

    /**
     * Chooses the destination from the template type string, and casts the record to the subclass
     * that type implies. A type not listed here does nothing; a null type would throw in the
     * switch.
     */
    public void goDetail(BasicRecord record, int patientId, int[] themeColors) {
        switch (record.getTemplateType()) {
            case "CUSTOM_MEDICAL_RECORD":
                TemplateRecord templateRecord = (TemplateRecord) record;
                // A custom record whose summary extension says it cannot be edited shows a warning
                // with its click tips and stops there. A record with no summary opens nothing. Any
                // other custom record opens its flow index URL in a web view.
                if (templateRecord.getSummary() != null
                        && templateRecord.getSummary().getExtension() != null) {
                    boolean isEdit = templateRecord.getSummary().getExtension().isEdit();
                    String tips = templateRecord.getSummary().getExtension().getClickTips();
                    if (!isEdit) {
                        XToast.makeWarn(view.getActivity(), tips);
                        return;
                    }
                }
                if (templateRecord.getSummary() == null) {
                    return;
                }
                // The intent action is built from the app name plus ".app.webview", so the
                // handling activity must declare that action in the same app.
                Intent intent = new Intent(PackageUtil.getAppName(view.getActivity()) + ".app.webview");
                intent.putExtra("url",
                        AppUrls.templateUrl(templateRecord.getSummary().getFlowIndexUrl(), patientId));
                view.getActivity().startActivity(intent);
                break;
            case "FOLLOWUP_CALL_RECORD":
                FollowupCallRecord followupCallRecord = (FollowupCallRecord) record;
                CallRecordActivity.start(view.getActivity(), StringUtils.getJoinedString(followupCallRecord.getSummary().getValue()), patientId, themeColors);
                break;
            case "FOLLOWUP_SMS_RECORD":
                FollowupSmsRecord followupSmsRecord = (FollowupSmsRecord) record;
                ShortMessageRecordActivity.start(view.getActivity(), StringUtils.getJoinedString(followupSmsRecord.getSummary().getValue()), patientId);
                break;
            case "SERVICE_ORDER":
                OrderRecord orderRecord = (OrderRecord) record;
                OrderDetailActivity.start(view.getActivity(), projectId, orderRecord.getSummary().getUflowId(), String.valueOf(patientId));
                break;
            case "MEDICAL_RECORD":
                OriginMedicalRecord originRecord = (OriginMedicalRecord) record;
                // Opens the record through the edit-medical deep link built by SchemeHelper. The
                // record's container id fills the link's patientId field.
                Intent intent2 = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(SchemeHelper.getEditMedicalScheme(originRecord.getSummary().getUid(),
                                originRecord.getContainerId(), originRecord.getDataUid(), originRecord.getRecordUid())));
                view.getActivity().startActivity(intent2);
                // Logs an analytics click with the record's container id as the item id; the
                // case-history branch logs the same event.
                MedChartDataAnalyzer.trackClickWithItemId("\u60a3\u8005\u8be6\u60c5\u9875", "\u75c5\u5386\u8be6\u60c5", String.valueOf(record.getContainerId()));
                break;
            case "COMMUNICATION_CONTENT":
                CommunicationContentRecord communicationContentRecord = (CommunicationContentRecord) record;
                CommunicationRecordActivity.start(view.getActivity(), String.valueOf(patientId), communicationContentRecord.getRecordUid(), patientName, patientImg);
                break;
            case "CASE_HISTORY":
                CaseHistoryRecord caseHistoryRecord = (CaseHistoryRecord) record;
                // Opens the note editor for an existing note, selected by its data uid. The
                // fragment's new-note path passes an empty string instead.
                PatientNoteActivity.start(view.getActivity(), patientId, themeColors, caseHistoryRecord.getDataUid(), false);
                MedChartDataAnalyzer.trackClickWithItemId("\u60a3\u8005\u8be6\u60c5\u9875", "\u75c5\u5386\u8be6\u60c5", String.valueOf(record.getContainerId()));
                break;
            default:
        }
    }

    private void registerEventBus() {
        addSubscription(PatientEventBus.eventsOfType(ReloadRecordEvent.class)
                .subscribe(event -> {
                    refreshRecords(false);

                    Patient patient = new Patient();
                    patient.setId(patientId);
                    patient.setProjectId(projectId);
                    PatientEventBus.notifyPatientUpdated(patient);
                }));

        addSubscription(PatientEventBus.eventsOfType(RecordDeletedEvent.class)
                .subscribe(event -> {
                    refreshRecords(false);

                    Patient patient = new Patient();
                    patient.setId(patientId);
                    patient.setProjectId(projectId);
                    PatientEventBus.notifyPatientUpdated(patient);
                }));

        addSubscription(PatientEventBus.eventsOfType(ReloadTodoEvent.class)
                .subscribe(event -> {
                    loadTemplate();
                }));
    }

    @Override
    public void stop() {
        super.stop();
    }
}
