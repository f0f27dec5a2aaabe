/*
 * Pairs a presenter and a view for loading, creating, editing and deleting a single schedule item.
 * The view is told about results through four callbacks. setScheduleDetail delivers loaded data,
 * saveSchedule reports both create and modify results, and deleteSchedule reports deletes.
 * scheduleDeleted is called when the server says the item is already gone.
 */
package com.obleren.schedulelib.presenter;

import android.content.Context;

import com.obleren.schedulelib.model.ScheduleBean;

public class ScheduleEditContract {

    public interface Presenter {
        /**
         * 加载
         * */

        void start(int id);

        /**
         * 获取日程详情
         * @param programId 日程id
         */
        void getScheduleDetail(int programId);

        /**
         * 删除日程
         * @param programId
         */
        void deleteSchedule(int programId);
        /**
         * 保存日程(新建)
         * @param programItems
         */
        void saveSchedule(ScheduleBean.Items programItems);
        /**
         * 更改日程（编辑）
         * @param programItems
         */
        void modifySchedule(ScheduleBean.Items programItems);
        /**
         * 销毁
         * */

        void stop();

    }

    public interface View {
        Context getContext();

        void saveSchedule(boolean flag);

        void setScheduleDetail(ScheduleBean.Items items);

        void deleteSchedule(boolean flag);

        void scheduleDeleted();
    }
}
