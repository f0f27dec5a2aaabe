/*
 * Drives the schedule edit screen. Each action starts an Rx call through ScheduleServiceUtils and
 * forwards its result or error to the view, and all but getScheduleDetail check the network first.
 * Every subscription goes into one CompositeSubscription, so stop can cancel all in-flight calls
 * at once. An error whose message equals EXCEPTION_REASON_DELETE means the item is already gone
 * and goes to scheduleDeleted. Any other non-empty error message is shown as a toast.
 */
package com.obleren.schedulelib.presenter;

import android.text.TextUtils;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.obleren.schedulelib.R;
import com.obleren.schedulelib.http.HttpResponseListOperator;
import com.obleren.schedulelib.http.ScheduleServiceUtils;
import com.obleren.schedulelib.model.ScheduleBean;
import com.obleren.xDesign.XToast;

import rx.subscriptions.CompositeSubscription;

public class ScheduleEditPresenter implements ScheduleEditContract.Presenter{

    private ScheduleEditContract.View mView;

    /**
     * Holds every request subscription. Once stop has unsubscribed it, RxJava 1 unsubscribes
     * anything added later straight away, so the presenter cannot be reused after stop.
     */
    private CompositeSubscription mCompositeSubscription;

    public ScheduleEditPresenter(ScheduleEditContract.View view){
        this.mView = view;
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void start(int id) {
        // When offline, only a toast is shown and the view gets no callback, so it must not wait
        // for one.
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            XToast.makeText(mView.getContext(), mView.getContext().getString(R.string.sch_net_error)).show();
            return;
        }
        getScheduleDetail(id);
    }

    /**
     * Has no network check of its own; start supplies one. An error with an empty or null message
     * is dropped silently.
     */
    @Override
    public void getScheduleDetail(int programId) {
        mCompositeSubscription.add(ScheduleServiceUtils.scheduleDetail(mView.getContext(), programId)
                .subscribe(programItems -> mView.setScheduleDetail(programItems),
                        e -> {
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                if (e.getMessage().equals(HttpResponseListOperator.EXCEPTION_REASON_DELETE)) {
                                    mView.scheduleDeleted();
                                } else {
                                    XToast.makeText(mView.getContext(), e.getMessage()).show();
                                }
                            }
                        }));
    }

    @Override
    public void deleteSchedule(int programId) {
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            XToast.makeText(mView.getContext(), mView.getContext().getString(R.string.sch_net_error)).show();
            return;
        }
        mCompositeSubscription.add(ScheduleServiceUtils.deleteSchedule(mView.getContext(), programId)
                .subscribe(o -> {
                            XToast.makeText(mView.getContext(), "删除成功").show();
                            mView.deleteSchedule(true);
                        },
                        e -> {
                            // On failure, a delete-reason message calls scheduleDeleted and any
                            // other non-empty message becomes a toast. In every case
                            // deleteSchedule(false) follows, so after scheduleDeleted the view
                            // also receives false.
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                if (e.getMessage().equals(HttpResponseListOperator.EXCEPTION_REASON_DELETE)) {
                                    mView.scheduleDeleted();
                                } else {
                                    XToast.makeText(mView.getContext(), e.getMessage()).show();
                                }
                            }
                            mView.deleteSchedule(false);
                        }));
    }

    @Override
    public void saveSchedule(ScheduleBean.Items programItems) {
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            XToast.makeText(mView.getContext(), mView.getContext().getString(R.string.sch_net_error)).show();
            return;
        }
        // The new id passed on success is ignored, and the view only learns true. Failure always
        // ends in saveSchedule(false), after any toast.
        mCompositeSubscription.add(ScheduleServiceUtils.createSchedule(mView.getContext(), programItems)
                .subscribe(id -> mView.saveSchedule(true),
                        e -> {
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                XToast.makeText(mView.getContext(), e.getMessage()).show();
                            }
                            mView.saveSchedule(false);
                        }));
    }

    @Override
    public void modifySchedule(ScheduleBean.Items programItems) {
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            XToast.makeText(mView.getContext(), mView.getContext().getString(R.string.sch_net_error)).show();
            return;
        }
        // Reports through saveSchedule just as creation does, so one view callback serves both
        // paths.
        mCompositeSubscription.add(ScheduleServiceUtils.modifySchedule(mView.getContext(), programItems)
                .subscribe(o -> mView.saveSchedule(true),
                        e -> {
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                XToast.makeText(mView.getContext(), e.getMessage()).show();
                            }
                            mView.saveSchedule(false);
                        }));
    }

    @Override
    public void stop() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }
}
