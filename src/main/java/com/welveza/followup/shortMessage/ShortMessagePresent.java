/*
 * Loads the short-message template result for a project and pushes it to its view, reloading
 * whenever an SsmRefresh event is posted on FollowupEventBus. start loads once, shows the
 * number-protection dialog while the stored preference asks for it, and subscribes to refresh
 * events. Each request and the event subscription are registered through addSubscription.
 */
package com.welveza.followup.shortMessage;

import android.content.Context;

import com.welveza.baseService.model.followup.ShortMessageTemplateResult;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.common.BasePresent;
import com.welveza.followup.followupChatPlus.eventBus.FollowupEventBus;
import com.welveza.followup.followupChatPlus.eventBus.SsmRefresh;
import com.welveza.followup.utils.MySharedPreferences;
import com.welveza.followup.utils.NetworkUtils;

public class ShortMessagePresent extends BasePresent {

    private ShortMessageView view;
    private String projectId;

    public ShortMessagePresent(ShortMessageView view, String projectId) {
        this.view = view;
        this.projectId = projectId;
    }

    @Override
    public void start() {
        refresh();
        if(MySharedPreferences.getShowSMSDialog()){
            view.showDialog();
        }

        addSubscription(FollowupEventBus.eventsOfType(SsmRefresh.class)
        .subscribe(ssmRefresh -> refresh()));

    }

    public void refresh() {
        // Without a network connection only a toast is shown and no request is made.
        if(!NetworkUtils.isNetworkConnected()){
            view.showToast("网络连接不可用");
            return;
        }

        // The view is cast to Context, so any ShortMessageView passed in must also be a Context,
        // as ShortMessageActivity is.
        addSubscription(PatientTools.getSMSTemplate((Context) view, projectId)
                .subscribe(shortMessageTemplateResult -> {
                   view.setData(shortMessageTemplateResult);
                }, throwable -> {
                    view.showToast(throwable.getMessage());
                }));
    }

    public interface ShortMessageView{
        void setData(ShortMessageTemplateResult result);
        void showToast(String msg);

        void showDialog();
    }
}
