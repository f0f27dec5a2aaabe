/*
 * Loads schedule data for the calendar screen. start works out the bounds of the selected day,
 * then requests date marks for a window around that day and the day's schedule list; results flow
 * to the view. setTime writes the shared startTimestamp and endTimestamp fields, and
 * getScheduleList reads them right after recomputing them. All requests share one
 * CompositeSubscription, which stop cancels.
 */
package com.obleren.schedulelib.presenter;

import android.text.TextUtils;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.obleren.schedulelib.R;
import com.obleren.schedulelib.http.HttpResponseListOperator;
import com.obleren.schedulelib.http.ScheduleServiceUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.datepicker.DateFormatUtils;

import rx.subscriptions.CompositeSubscription;

public class SchedulePresenter implements ScheduleContract.Presenter{
    private ScheduleContract.View mView;

    private CompositeSubscription mCompositeSubscription;

    private long startTimestamp;

    private long endTimestamp;


    public SchedulePresenter(ScheduleContract.View view){
        this.mView = view;
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void start(long currentTimestamp) {
        if (!NetworkUtil.isNetworkAvailable(mView.getContext())) {
            XToast.makeText(mView.getContext(), mView.getContext().getString(R.string.sch_net_error)).show();
            return;
        }
        setTime(currentTimestamp);
        // 31 days back, 60 days forward
        getScheduleMark(currentTimestamp - 31 * 24 * 3600000L, currentTimestamp + 60 * 24 * 3600000L);
        getScheduleList(currentTimestamp);
    }

    /**
     * Turns any instant into that day's bounds. It formats the instant as yyyy-MM-dd and parses it
     * back with 00:00 and 24:00 appended, so 09:00 and 15:30 on the same date give the same pair.
     */
    private void setTime(long timestamp){
        String start = DateFormatUtils.long2Str(timestamp, "yyyy-MM-dd")+" 00:00";
        String end = DateFormatUtils.long2Str(timestamp, "yyyy-MM-dd")+" 24:00";
        startTimestamp = DateFormatUtils.str2Long(start, true);
        endTimestamp = DateFormatUtils.str2Long(end, true);
    }

    @Override
    public void getScheduleMark(long beginTime, long endTime) {
        // Errors are swallowed, so a failed mark request leaves the view's marks unchanged and
        // shows no message.
        mCompositeSubscription.add(ScheduleServiceUtils.scheduleMark(mView.getContext(), beginTime, endTime)
                .subscribe(s -> mView.setScheduleMark(s),
                        e -> {
                        }));
    }

    @Override
    public void getScheduleList(long timestamp) {
        setTime(timestamp);
        mCompositeSubscription.add(ScheduleServiceUtils.scheduleList(mView.getContext(), startTimestamp, endTimestamp)
                .subscribe(bean -> mView.setScheduleList(bean),
                        e -> {
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                XToast.makeText(mView.getContext(), e.getMessage()).show();
                            }
                        }));
    }

    @Override
    public void deleteSchedule(int programId) {
        // Unlike start, this has no network check, and on failure the view's deleteSchedule(false)
        // is never called. A delete-reason error shows a toast saying the item is already deleted,
        // then calls scheduleDeleted.
        mCompositeSubscription.add(ScheduleServiceUtils.deleteSchedule(mView.getContext(), programId)
                .subscribe(o -> {
                            XToast.makeText(mView.getContext(), "删除成功").show();
                            mView.deleteSchedule(true);
                        },
                        e -> {
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                if (e.getMessage().equals(HttpResponseListOperator.EXCEPTION_REASON_DELETE)) {
                                    XToast.makeText(mView.getContext(), "该日程已删除").show();
                                    mView.scheduleDeleted();
                                } else {
                                    XToast.makeText(mView.getContext(), e.getMessage()).show();
                                }
                            }
                        }));
    }

    @Override
    public void stop() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }
}
