/*
 * Loads a patient's communication record in pages of 20 from LoadPatientDataSource and turns each
 * message into a ChatItem using the viewer's context and the patient's name and image. The items
 * collect in one list that is passed to the viewer after each page. start resets paging to the
 * first page, and each successful page moves the index forward. Every request joins one
 * CompositeSubscription, which stop cancels.
 */
package com.welveza.patientMedPlus.communicationContent;

import android.text.TextUtils;

import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.patientMedPlus.loadData.LoadPatientDataSource;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public class CommunicationRecordPresenter implements CommunicationRecordContract.Presenter {

    private CommunicationRecordContract.Viewer mViewer;
    private LoadPatientDataSource dataSource;
    private CompositeSubscription mCompositeSubscription;
    /**
     * The next page to request. It starts at 0 and advances only after a successful, current
     * response.
     */
    private int pageIndex = 0;
    private String patientId;
    private String recordId;
    private String templateType = "CASE_HISTORY";
    private String sort = "desc";
    /**
     * Every loaded page is added to this one list, and the same instance goes to showData each
     * time.
     */
    private ArrayList<ChatItem> recordInfos;
    private String patientName;
    private String patientImg;

    public CommunicationRecordPresenter(CommunicationRecordContract.Viewer viewer,String patientId,String recordId,String name,String img){
        dataSource = new LoadPatientDataSource();
        recordInfos = new ArrayList<>();
        mViewer = viewer;
        this.patientId = patientId;
        this.recordId = recordId;
        patientName = name;
        patientImg = img;
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void start() {
        // Resetting to 0 makes the next successful response clear the list and also discards
        // replies to older page requests.
        pageIndex = 0;
        getRecord();
    }

    @Override
    public void getRecord(){
        // When offline, no request is made and pageIndex stays as it was.
        if(!NetworkUtils.isNetworkConnected()){
            mViewer.showNoNetView();
            return ;
        }
        final int requestPage = pageIndex;
        mCompositeSubscription.add(dataSource.getCommunicationRecord(patientId,recordId,requestPage,20).subscribe(
                list -> {
                    // A page asked for before a restart is dropped.
                    if(requestPage != pageIndex){
                        return;
                    }
                    // A first-page response replaces what was loaded before instead of adding to
                    // it.
                    if(pageIndex == 0){
                        recordInfos.clear();
                    }
                    for(BaseFollowupChatMessage message: list){
                        recordInfos.add(message.toChatItem(mViewer.getRecordContext(),patientName,patientImg));
                    }
                    mViewer.showData(recordInfos);
                    // Checked after showData, so the empty view appears only when no page has
                    // brought any item.
                    if(recordInfos.size() == 0){
                        mViewer.showEmptyView();
                    }
                    pageIndex ++;
                    // A page shorter than 20 ends loading more. A full page of 20 lets the next
                    // page be asked for, even if it turns out empty.
                    if(list==null || list.size() < 20){
                        mViewer.stopLoadMore(false);
                    }else{
                        mViewer.stopLoadMore(true);
                    }

                },throwable -> {
                    // A toast appears only for errors with a message. The error view appears
                    // when an error hits the first page; loading more can be tried again.
                    if(!TextUtils.isEmpty(throwable.getMessage())){
                        ToastWrapper.showText(throwable.getMessage());
                    }
                    if(pageIndex == 0){
                        mViewer.showNetError();
                    }
                    // Loading more stays enabled after an error so the page can be asked for
                    // again.
                    mViewer.stopLoadMore(true);
                }
        ));
    }

    @Override
    public void stop() {
        if(mCompositeSubscription != null){
            // Once unsubscribed, the composite also cancels any subscription added to it
            // afterwards.
            mCompositeSubscription.unsubscribe();
        }
    }
}
