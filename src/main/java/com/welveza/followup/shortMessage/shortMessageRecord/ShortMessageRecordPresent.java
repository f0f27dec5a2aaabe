/*
 * Loads a patient's short-message records 20 per page, optionally filtered by a uid string, and
 * saves selected record uids as a communication record. refresh and loadData share pageIndex and
 * loadGeneration so that late or duplicate responses are dropped. A send-refresh event from the
 * event bus restarts paging and tells the view about successful sends. Network calls cast the view
 * to Context, so the view must be an activity or other Context.
 */
package com.welveza.followup.shortMessage.shortMessageRecord;

import android.content.Context;
import android.text.TextUtils;

import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.model.followup.CommunicationRecordContent;
import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.common.BasePresent;
import com.welveza.followup.followupChatPlus.eventBus.FollowupEventBus;
import com.welveza.followup.followupChatPlus.eventBus.SsmRefresh;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.SystemUtils;

import java.util.List;

public class ShortMessageRecordPresent extends BasePresent{
    private ShortMessageRecordView view;
    /**
     * pageIndex is the next page to request, starting at 1. loadGeneration increases on every
     * refresh so that answers from an older list can be told apart.
     */
    private int patientId, pageIndex = 1, loadGeneration;
    private String ids;
    interface ShortMessageRecordView {
        public void setData(List<ShortMessageBean> data);

        public void setMoreData(List<ShortMessageBean> data);

        public void sendSuccess();

        public void showToast(String msg);

        public void createContentSuccess();
    }

    public ShortMessageRecordPresent(ShortMessageRecordView view,int patientId,String ids) {
        this.view = view;
        this.patientId = patientId;
        this.ids = ids;
    }

    @Override
    public void start() {
        refresh();
        // Each SsmRefresh event reloads from page 1, and reports a successful send to the view as
        // well.
        addSubscription(FollowupEventBus.eventsOfType(SsmRefresh.class).subscribe(ssmRefresh -> {
            refresh();
            if(ssmRefresh.isSuccess()){
                view.sendSuccess();
            }
        }));
    }

    public void refresh(){
        // Resetting to page 1 and bumping the generation makes any in-flight response stale.
        pageIndex = 1;
        loadGeneration++;
        loadData();
    }

    public void loadData() {
        if (!NetworkUtils.isNetworkConnected()) {
            view.showToast("网络连接不可用");
            return;
        }
        // The page and generation are captured at request time and compared when the answer
        // arrives.
        final int requestedPage = pageIndex;
        final int generation = loadGeneration;
        addSubscription((TextUtils.isEmpty(ids) ? PatientTools.getSMSRecord(((Context) view), patientId, pageIndex, 20) : PatientTools.getSMSRecord(((Context) view), patientId, ids, pageIndex, 20))
                .subscribe(shortMessageBeens -> {
                    // Example: two load-mores both request page 2. The first answer shows it and
                    // moves pageIndex to 3, so the second answer, still tagged page 2, is dropped.
                    if (generation != loadGeneration || requestedPage != pageIndex) {
                        return;
                    }
                    // Page 1 replaces the list; any later page is appended.
                    if (1 == requestedPage) {
                        view.setData(shortMessageBeens);
                    } else {
                        view.setMoreData(shortMessageBeens);
                    }
                    // The page index advances only after an accepted response, so a failed or
                    // dropped request is asked for again on the next load.
                    pageIndex++;
                },throwable -> {
                    // Errors show a toast and leave pageIndex unchanged.
                    view.showToast(throwable.getMessage());
                }));
    }

    public void createContent(List<String> list){
        if (!NetworkUtils.isNetworkConnected()) {
            view.showToast("网络连接不可用");
            return;
        }
        CommunicationRecordContent content = new CommunicationRecordContent();
        // Each save gets a fresh uid and the current time in milliseconds.
        content.setUid(SystemUtils.generateUUID());
        content.setCreatedDatetime(System.currentTimeMillis());
        CommunicationRecordContent.ContentValue contentValue = new CommunicationRecordContent.ContentValue();
        // The content value is the list of selected record uids, passed as given by the adapter.
        contentValue.setValue(list);
        content.setContentValue(contentValue);
        // On success the view ends selection mode and the patient record list is told to reload;
        // on failure the selection stays as it was.
        addSubscription(PatientContentTools.saveSmsRecord((Context)view,"patient",patientId,content).subscribe(s -> {
            view.createContentSuccess();
            PatientEventBus.notifyReloadRecord();
            view.showToast("已添加");
        },throwable -> {
            throwable.printStackTrace();
            view.showToast("网络连接不可用");
        }));
    }
}
