/*
 * Loads a patient's communication record 20 messages per page over RxJava, turns each message into
 * a ChatItem using the patient's name and image, and hands the growing list to the Viewer. start
 * resets to page 0 and fetches it. getRecord requests whatever page pageIndex holds, and pageIndex
 * advances only after a successful page, so repeated calls page forward. All requests share one
 * CompositeSubscription, which stop unsubscribes.
 */
package com.welveza.followup.followupChatPlus.communicationContent;

import android.text.TextUtils;

import com.welveza.baseService.utils.RxUtils;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.views.ToastWrapper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.subscriptions.CompositeSubscription;

public class CommunicationRecordPresenter extends CommunicationRecordContract.Presenter {

    private int pageIndex = 0;
    private String templateType = "CASE_HISTORY";
    private String sort = "desc";
    private ArrayList<ChatItem> recordInfos = new ArrayList<>();

    private String patientId;
    private String recordId;
    private CompositeSubscription mCompositeSubscription;
    private CommunicationRecordContract.Viewer mViewer;
    private String patientName;
    private String patientImg;

    public CommunicationRecordPresenter(CommunicationRecordContract.Viewer viewer, String patientId, String recordId,
                                        String patientName,String patientImg) {
        this.mViewer = viewer;
        this.patientId = patientId;
        this.recordId = recordId;
        this.patientName = patientName;
        this.patientImg = patientImg;
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void getRecord() {
        // With no connection, no request is made and pageIndex stays the same.
        if (!NetworkUtils.isNetworkConnected()) {
            mViewer.showNoNetView();
            return;
        }
        // The requested page is captured so a response whose page no longer equals pageIndex, for
        // example after start resets it mid-request, is dropped.
        final int requestPage = pageIndex;
        mCompositeSubscription.add(HttpClient.getPatientService()
                .getCommunicationRecord(patientId, recordId, requestPage, 20)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers())
                .subscribe(list -> {
                    if (requestPage != pageIndex) {
                        return;
                    }
                    // Page 0 replaces the accumulated rows; later pages append to them.
                    if (requestPage == 0) {
                        recordInfos.clear();
                    }
                    for (BaseFollowupChatMessage followupChatMessage : list) {
                        recordInfos.add(followupChatMessage.toChatItem(
                                mViewer.getRecordContext(), patientName, patientImg));
                    }
                    // The same list instance is passed on every page, holding all pages loaded so
                    // far.
                    mViewer.showData(recordInfos);
                    if(recordInfos.size() == 0) {
                        mViewer.showEmptyView();
                    }
                    pageIndex++;
                    // A full page of 20 means more may follow. For example, 45 messages arrive as
                    // 20, 20 and 5, and only the third response reports no more.
                    if (list != null && list.size() >= 20) {
                        mViewer.stopLoadMore(true);
                    } else {
                        mViewer.stopLoadMore(false);
                    }
                }, throwable -> {
                    // Errors without a message show no toast. After the first page, an error only
                    // toasts and keeps the loaded rows.
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        ToastWrapper.showText(throwable.getMessage());
                    }
                    if (pageIndex == 0) {
                        mViewer.showNetError();
                    }
                    mViewer.stopLoadMore(true);
                }));
    }

    @Override
    public void start() {
        // Resetting to page 0 makes the next response replace the list instead of appending.
        pageIndex = 0;
        getRecord();
    }

    @Override
    public void stop() {
        // In RxJava 1, a CompositeSubscription that has been unsubscribed at once unsubscribes
        // anything added later, so getRecord after stop delivers nothing.
        if (mCompositeSubscription != null)
            mCompositeSubscription.unsubscribe();
    }
}
