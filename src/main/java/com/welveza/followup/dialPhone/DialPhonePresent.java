/*
 * Presenter for a phone-dialing screen that reports back through its View callbacks. start() asks
 * the view to show a dialog only when a stored preference flag is set. refresh() loads follow-up
 * count data for the project with the type "call", and dialPhone() submits a dial request. Both
 * network calls return early with a toast when no connection is available, and both register their
 * subscriptions through the base class's addSubscription. The view is cast to Context for every
 * request, so whatever implements View must also be a Context.
 */
package com.welveza.followup.dialPhone;

import android.content.Context;

import com.welveza.baseService.model.followup.DialPhoneRequestBody;
import com.welveza.baseService.model.followup.ShortMessageTemplateResult;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.common.BasePresent;
import com.welveza.followup.utils.MySharedPreferences;
import com.welveza.followup.utils.NetworkUtils;

public class DialPhonePresent extends BasePresent {

    private DialPhonePresent.View view;
    private String projectId;

    /**
     * Callbacks the presenter drives: showToast reports failures, and the other methods receive
     * each request's outcome.
     */
    interface View {
        void showDialog();

        void showToast(String msg);

        void setData(ShortMessageTemplateResult result);

        void dialSuccess();

        void dialError(String msg);
    }

    public DialPhonePresent(DialPhonePresent.View view, String projectId) {
        this.view = view;
        this.projectId = projectId;
    }

    @Override
    public void start() {
        if (MySharedPreferences.getShowPhoneDialog()) {
            view.showDialog();
        }
    }

    public void refresh() {
        if (!NetworkUtils.isNetworkConnected()) {
            view.showToast("网络连接不可用");
            return;
        }

        addSubscription(PatientTools.getFollowCount(
                (Context) view,
                projectId,
                "call")
                .subscribe(result -> {
                            // The fetched template result goes straight to the view; a failure
                            // shows only the throwable's message as a toast.
                            view.setData(result);
                        }, throwable -> {
                            view.showToast(throwable.getMessage());
                        }
                ));
    }

    /**
     * On success the view gets dialSuccess() without the response body; on failure dialError()
     * gets the throwable's message.
     */
    public void dialPhone(DialPhoneRequestBody dialPhoneRequestBody) {
        if (!NetworkUtils.isNetworkConnected()) {
            view.showToast("网络连接不可用");
            return;
        }

        addSubscription(PatientTools.dialPhone(
                (Context) view,
                dialPhoneRequestBody)
                .subscribe(result -> {
                            view.dialSuccess();
                        }, throwable -> {
                            view.dialError(throwable.getMessage());
                        }
                ));
    }

}
