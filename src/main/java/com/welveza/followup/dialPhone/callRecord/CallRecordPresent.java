/*
 * Loads a patient's call records page by page and saves a new communication record built from a
 * list of URLs, reporting each result to a view. refresh resets paging and bumps a generation
 * counter. loadData copies both values into final locals, so each response can be checked against
 * the state at the moment its request was sent. The view is cast to Context for every request, so
 * the object passed in must be one.
 */
package com.welveza.followup.dialPhone.callRecord;

import android.content.Context;
import android.text.TextUtils;

import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.model.followup.CommunicationRecordContent;
import com.welveza.baseService.model.followup.PhoneCallBean;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.common.BasePresent;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.SystemUtils;

import java.util.List;

public class CallRecordPresent extends BasePresent {
    private CallRecordRecordView view;
    private int patientId;
    private String ids;
    /**
     * Next page to request, counted from 1; it advances only after a page has been delivered to
     * the view.
     */
    private int pageIndex = 1;
    /**
     * Bumped by each refresh, so responses to requests made before it are dropped.
     */
    private int loadGeneration;


    public CallRecordPresent(CallRecordRecordView view, int patientId, String ids) {
        this.view = view;
        this.patientId = patientId;
        this.ids = ids;

    }

    @Override
    public void start() {
        refresh();
    }

    public void refresh() {
        pageIndex = 1;
        loadGeneration++;
        loadData();
    }

    public void loadData() {
        if (!NetworkUtils.isNetworkConnected()) {
            view.showToast("网络连接不可用");
            return;
        }
        // Worked case: two loadData calls before any reply both capture page 2; the first reply
        // shows it and advances pageIndex to 3, so the second reply fails the check and is
        // ignored.
        final int requestPage = pageIndex;
        final int requestGeneration = loadGeneration;
        // An empty or null ids selects the overload without an ids filter; both ask for 20 rows
        // per page.
        addSubscription((TextUtils.isEmpty(ids)
                ? PatientTools.getCallRecord((Context) view, patientId, pageIndex, 20)
                : PatientTools.getCallRecord((Context) view, patientId, ids, pageIndex, 20)).subscribe(
                phoneCallBean -> {
                    if (requestGeneration != loadGeneration || requestPage != pageIndex) {
                        return;
                    }
                    // Page 1 replaces the list; later pages append to it.
                    if (1 == pageIndex) {
                        view.setData(phoneCallBean);
                    } else {
                        view.setMoreData(phoneCallBean);
                    }
                    pageIndex++;
                },
                e -> {
                    view.showToast(e.getMessage());
                })
        );
    }

    public void createContent(List<String> urls) {
        if (!NetworkUtils.isNetworkConnected()) {
            view.showToast("网络连接不可用");
            return;
        }
        CommunicationRecordContent commContent = new CommunicationRecordContent();
        commContent.setUid(SystemUtils.generateUUID());
        commContent.setCreatedDatetime(System.currentTimeMillis());
        CommunicationRecordContent.ContentValue contentValue = new CommunicationRecordContent.ContentValue();
        contentValue.setValue(urls);
        commContent.setContentValue(contentValue);
        addSubscription(PatientContentTools.saveCallRecord((Context) view, "patient",
                patientId, commContent)
                .subscribe(
                        s -> {
                            view.createContentSuccess();
                            // Posts a reload-record event through the shared event bus after the
                            // view has been told.
                            PatientEventBus.notifyReloadRecord();
                            view.showToast("已添加");
                        }, e -> {
                            e.printStackTrace();
                            view.showToast("网络连接不可用");
                        }
                ));
    }

    interface CallRecordRecordView {

        void showToast(String msg);

        void setData(List<PhoneCallBean> phoneCallBeans);

        void setMoreData(List<PhoneCallBean> phoneCallBeans);

        Context getContext();

        void createContentSuccess();

    }
}
