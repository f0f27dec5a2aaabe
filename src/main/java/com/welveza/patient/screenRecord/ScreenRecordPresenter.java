/*
 * Loads one patient's records in pages and feeds them to the Viewer, and opens the right detail
 * screen for a tapped record. start resets offset to zero and bumps requestGeneration, so any
 * response still arriving from an earlier load is dropped. Each accepted page is appended to
 * recordInfoList and advances offset by its size, and a page of 20 or more keeps load-more on.
 * Every load subscription goes into mCompositeSubscription, which stop unsubscribes. A
 * RecordDeletedEvent on PatientEventBus reloads the first page.
 */
package com.welveza.patient.screenRecord;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.eventbus.event.RecordDeletedEvent;
import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.baseService.model.record.CaseHistoryRecord;
import com.welveza.baseService.model.record.CommunicationContentRecord;
import com.welveza.baseService.model.record.FollowupCallRecord;
import com.welveza.baseService.model.record.FollowupSmsRecord;
import com.welveza.baseService.model.record.OrderRecord;
import com.welveza.baseService.model.record.OriginMedicalRecord;
import com.welveza.baseService.model.record.TemplateRecord;
import com.welveza.followup.dialPhone.callRecord.CallRecordActivity;
import com.welveza.followup.followupChatPlus.communicationContent.CommunicationRecordActivity;
import com.welveza.followup.serverOrder.OrderDetailActivity;
import com.welveza.followup.shortMessage.shortMessageRecord.ShortMessageRecordActivity;
import com.welveza.followup.utils.AppUrls;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.patient.fragment.patientJourney.SchemeHelper;
import com.welveza.patient.patientNote.PatientNoteActivity;
import com.obleren.base.utils.PackageUtil;
import com.obleren.xDesign.XToast;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ScreenRecordPresenter extends ScreenRecordContract.Presenter {
    private ScreenRecordContract.Viewer mViewer;
    private String patientId;
    private String patientName;
    private String patientImg;
    /**
     * Count of records already received; it is both the next request's offset and the first-page
     * test in the callbacks.
     */
    private int offset = 0;
    /**
     * A callback whose captured value differs from this field belongs to a superseded load and is
     * ignored.
     */
    private int requestGeneration = 0; // 每次从第一页重新加载时递增


    private String templateType = "CASE_HISTORY";
    private CompositeSubscription mCompositeSubscription;  // 用于 subscription 管理
    private String sort = "desc";
    /**
     * Cleared when a first page arrives and then extended with every accepted page.
     */
    private List<BasicRecord> recordInfoList = new ArrayList<>(); //信息流缓存列表

    public ScreenRecordPresenter(ScreenRecordContract.Viewer mView, String patientId, String patientName, String patientImg, String templateType, String sort) {
        this.mViewer = mView;
        this.patientId = patientId;
        this.templateType = templateType;
        this.patientName = patientName;
        this.patientImg = patientImg;
        mCompositeSubscription = new CompositeSubscription();
        this.sort = sort;
        // Subscribes to deletion events as soon as the presenter exists, so the list reloads after
        // any record is deleted.
        registerEventBus();
    }


    @Override
    public void screenRecord(final boolean isNewList) {
        // Without a connection the no-network view replaces the list, even when a later page was
        // asked for.
        if (!NetworkUtils.isNetworkConnected()) {
            mViewer.showNoNetView();
            return;
        }


        // Captured now because requestGeneration may be bumped by start before this request
        // answers.
        final int generation = requestGeneration;
        mCompositeSubscription.add(BasicRecord.loadScreenRecord(mViewer.getScreenContext(), patientId, offset, templateType, sort)//获取信息流数据

                .subscribe(new Action1<List<BasicRecord>>() {
                    @Override
                    public void call(List<BasicRecord> basicRecords) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        // With offset 0 the page replaces the list; an empty first page shows the
                        // empty view and returns before offset moves or load-more is updated.
                        if (offset == 0) { //第一次下拉加载时
                            recordInfoList.clear();
                            if (basicRecords.size() == 0) {
                                mViewer.showEmptyView();
                                return;
                            }
                            mViewer.showData(basicRecords, sort, isNewList);
                        } else {
                            mViewer.loadMoreData(basicRecords);
                        }
                        recordInfoList.addAll(basicRecords);
                        // Example: a first page of 20 sets offset to 20 and keeps load-more on; a
                        // next page of 7 sets it to 27 and turns load-more off.
                        offset += basicRecords == null ? 0 : basicRecords.size();
                        if (basicRecords != null && basicRecords.size() >= 20) {
                            mViewer.stopLoadMore(true);
                        } else {
                            mViewer.stopLoadMore(false);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        // Only a non-empty error message is toasted.
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            ToastWrapper.showText(throwable.getMessage());
                        }
                        // A failure on a later page leaves the records already shown in place;
                        // only a first-page failure swaps in the error view.
                        if (offset == 0) {
                            mViewer.showNetErrorView();
                        }
                    }
                }));


    }


    @Override
    public void start(boolean isNewList) {
        // Bumping the generation here means a response from a request still in flight, for example
        // one captured as 3 when the field is now 4, is discarded.
        offset = 0;
        requestGeneration++;
        screenRecord(isNewList);

    }

    @Override
    public void setTemplateType(String templateType) {
        // Stored only; the next screenRecord call sends the new type.
        this.templateType = templateType;
    }

    @Override
    public void start() {

    }


    private void registerEventBus() {
        addSubscription(PatientEventBus.eventsOfType(RecordDeletedEvent.class).subscribe(event -> {
            // isNewList false reloads page one without scrolling back to the top.
            refreshRecords(false);
        }));
    }

    public void refreshRecords(boolean isNewList) {
        offset = 0;
        start(isNewList);
    }

    public void goDetail(BasicRecord basicRecord, String patientId, int[] themeColors, String projectId) {
        // Does nothing once the fragment is destroyed.
        if (mViewer.isFinish()) {
            return;
        }
        // A null template type throws in this string switch; each case casts the record to its own
        // subclass, and types not listed open nothing.
        switch (basicRecord.getTemplateType()) {
            case "CASE_HISTORY"://病例详情
                CaseHistoryRecord caseHistoryRecord = (CaseHistoryRecord) basicRecord;
                // Integer.valueOf throws NumberFormatException when patientId is not numeric; the
                // same holds in every case that converts it.
                PatientNoteActivity.start(mViewer.getScreenContext(), Integer.valueOf(patientId), themeColors, caseHistoryRecord.getDataUid(), false);
                MedChartDataAnalyzer.trackClickWithItemId("患者详情页", "病历详情", String.valueOf(basicRecord.getContainerId()));
                break;
            case "FOLLOWUP_SMS_RECORD":
                FollowupSmsRecord followupSmsRecord = (FollowupSmsRecord) basicRecord;
                ShortMessageRecordActivity.start(mViewer.getScreenContext(), StringUtils.getJoinedString(followupSmsRecord.getSummary().getValue()), Integer.valueOf(patientId).intValue());
                break;
            case "FOLLOWUP_CALL_RECORD":
                FollowupCallRecord followupCall = (FollowupCallRecord) basicRecord;
                CallRecordActivity.start(mViewer.getScreenContext(), StringUtils.getJoinedString(followupCall.getSummary().getValue()), Integer.valueOf(patientId).intValue(), themeColors);
                break;
            case "COMMUNICATION_CONTENT":
                CommunicationContentRecord communicationContentRecord = (CommunicationContentRecord) basicRecord;
                CommunicationRecordActivity.start(mViewer.getScreenContext(), String.valueOf(patientId), communicationContentRecord.getRecordUid(), patientName, patientImg);
                break;
            case "MEDICAL_RECORD":
                OriginMedicalRecord originMedicalRecord = (OriginMedicalRecord) basicRecord;
                //编辑病例
                Intent filterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SchemeHelper.getEditMedicalScheme(originMedicalRecord.getSummary().getUid(), originMedicalRecord.getContainerId(), originMedicalRecord.getDataUid(), originMedicalRecord.getRecordUid())));
                mViewer.getScreenContext().startActivity(filterIntent);
                MedChartDataAnalyzer.trackClickWithItemId("患者详情页", "病历详情", String.valueOf(basicRecord.getContainerId()));
                break;
            case "CUSTOM_MEDICAL_RECORD":
                TemplateRecord templateRecord = (TemplateRecord) basicRecord;
                // When the extension marks the record as not editable, its click tip is shown as a
                // warning and nothing opens.
                if (null != templateRecord.getSummary() && null != templateRecord.getSummary().getExtension()) {
                    boolean isEdit = templateRecord.getSummary().getExtension().isEdit();//true 可编辑
                    String clickTip = templateRecord.getSummary().getExtension().getClickTips();//点击页面提示
                    if (!isEdit) {
                        XToast.makeWarn(mViewer.getScreenContext(), clickTip);
                        return;
                    }
                }
                if (templateRecord.getSummary() == null) {
                    return;
                }

                // The intent action is the app name plus ".app.webview", and the page URL is built
                // from the summary's flow index URL and the numeric patient id.
                Intent intent = new Intent(PackageUtil.getAppName(mViewer.getScreenContext()) + ".app.webview");
                intent.putExtra("url", AppUrls.templateUrl(templateRecord.getSummary().getFlowIndexUrl(), Integer.valueOf(patientId).intValue()));
                mViewer.getScreenContext().startActivity(intent);
                break;
            case "SERVICE_ORDER":
                OrderRecord orderRecord = (OrderRecord) basicRecord;
                OrderDetailActivity.start(mViewer.getScreenContext(), projectId, orderRecord.getSummary().getUflowId(), String.valueOf(patientId));
                break;
            default:

                break;
        }
    }

    @Override
    public void stop() {
        if (mCompositeSubscription != null) {
            // Cancels every pending load; once unsubscribed, CompositeSubscription also
            // unsubscribes anything added later, so load callbacks that start afterwards never
            // reach the Viewer.
            mCompositeSubscription.unsubscribe();
        }
    }
}
