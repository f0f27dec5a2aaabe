/*
 * Sends a text message on behalf of SendShortMessagePresent.View and reports the outcome.
 * sendShortMessage first checks connectivity; when offline it only shows a toast, with no request
 * and no event. Otherwise it subscribes to PatientTools.sendShortMessage and registers the
 * subscription with BasePresent through addSubscription. Each outcome is passed to the view, and
 * an SsmRefresh event carrying a success flag is posted through FollowupEventBus.
 */
package com.welveza.followup.shortMessage.sendShortMessage;

import android.content.Context;

import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.common.BasePresent;
import com.welveza.followup.followupChatPlus.eventBus.FollowupEventBus;
import com.welveza.followup.followupChatPlus.eventBus.SsmRefresh;
import com.welveza.followup.utils.NetworkUtils;

public class SendShortMessagePresent extends BasePresent {
    interface View{
        void sendSuccess();
        void sendError(String error);
        void showToast(String message);
        void finish();
    }
    private View view;
    /**
     * The view must also be a Context, because sendShortMessage casts it to one.
     * SendShortMessageActivity meets this as an Activity.
     */
    public SendShortMessagePresent(View view){
        this.view = view;
    }
    @Override
    public void start() {

    }

    public void sendShortMessage(ShortMessageBean shortMessageBean){
        if (!NetworkUtils.isNetworkConnected()){
            view.showToast("网络连接不可用");
            return;
        }
        addSubscription(
                PatientTools.sendShortMessage((Context) view,shortMessageBean)
                        .subscribe(
                                (sendResult)->{
                                    // The view is notified first, then listeners get
                                    // SsmRefresh(true). On failure, the exception message goes to
                                    // sendError and SsmRefresh(false) is posted.
                                    view.sendSuccess();
                                    FollowupEventBus.notifyRefreshSsm(new SsmRefresh(true));
                                },(e) -> {
                                   view.sendError(e.getMessage());
                                    FollowupEventBus.notifyRefreshSsm(new SsmRefresh(false));
                                }
                        )
        );
    }
}
