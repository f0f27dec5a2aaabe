/*
 * Pairs a presenter and a view for the schedule list screen. Requests made through the presenter's
 * start, getScheduleMark, getScheduleList and deleteSchedule come back through the view's
 * callbacks, and stop ends pending work. The view supplies the Context that the presenter uses for
 * network checks, toasts and service calls.
 */
package com.obleren.schedulelib.presenter;

import android.content.Context;

import com.obleren.schedulelib.model.ScheduleBean;

import java.util.List;

public class ScheduleContract {

    public interface Presenter {
        /**
         * 加载
         * */

        void start(long time);

        /**
         * 获取月日程标记
         * @param beginTime 开始时间戳
         * @param endTime 结束时间戳
         */
        void getScheduleMark(long beginTime, long endTime);


        /**
         * 获取日程列表
         * @param timestamp 选中日期时间戳
         */
        void getScheduleList(long timestamp);

        /**
         * 删除日程
         * @param programId
         */
        void deleteSchedule(int programId);
        /**
         * 销毁
         * */

        void stop();

    }

    public interface View {
        Context getContext();

        void setScheduleList(ScheduleBean bean);

        void setScheduleMark(List<String> list);

        void deleteSchedule(boolean flag);

        void scheduleDeleted();
    }
}
