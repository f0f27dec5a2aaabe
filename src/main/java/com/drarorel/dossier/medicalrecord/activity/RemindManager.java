/*
 * Schedules and cancels reminder alarms for medical records through AlarmManager, each delivered
 * as a broadcast to Alarmreceiver. setRemindInterval parses the reminder's date string and derives
 * a request code from its remindtimes. It then dispatches by repeat type to a one-shot or
 * repeating scheduler, while stopRemind and the "Never" type go to setNever, which cancels. Every
 * alarm's PendingIntent is keyed by that request code plus the action string
 * "timeid,itemid,content", so a later cancel or reschedule reaches the same alarm only when all
 * three match. Reminders are read from, and have their status updated in, UserRemindsDao.
 */
package com.drarorel.dossier.medicalrecord.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.service.Alarmreceiver;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * @描述 提醒管理
 */

public class RemindManager {
    /**
     * Application context taken once in the constructor; only the instance scheduling methods use
     * it, while the static methods fetch the application instance on each call.
     */
    private Context context;
    private static final String TAG = "RemindManager";

    public RemindManager() {
        context = XSLApplicationLike.getInstance();
    }

    /**
     * Returns every stored reminder whose medical id equals key, straight from the DAO.
     */
    public static ArrayList<User_Remind> getRemindTimes(String key) {

        return UserRemindsDao.getInstance().findAllByMedicalId(key);
    }

    /**
     * Sets every reminder of the given medical record to status "0" and cancels its alarm. An
     * empty remindtimes falls back to request code 0, as in setRemindInterval.
     */
    public static void stopRemind(String medid) {

        ArrayList<User_Remind> datas = UserRemindsDao.getInstance().findAllByMedicalId(medid);
        for (int k = 0; k < datas.size(); k++) {
            UserRemindsDao.getInstance().updateUserRemind("0", datas.get(k).getUid());
            String times = datas.get(k).getRemindtimes();
            int timeid = (times != null && !times.equals("")) ? Integer.parseInt(times) : 0;
            // The cancel only reaches an alarm scheduled with this same request code, item id and
            // content, because those make up the action string compared when PendingIntents are
            // matched. A non-numeric remindtimes throws from parseInt above and is not caught
            // here, so reminders handled in earlier iterations stay updated.
            setNever(timeid, datas.get(k).getReminditemid(), datas.get(k).getRemindcontent());
        }
    }

    /**
     * Rebuilds the broadcast intent the schedulers create and cancels any alarm registered for it.
     * Flag 0 still finds an existing PendingIntent, since matching compares the request code and
     * the intent's action and target class, not the creation flags. The analytics hooks receive
     * the same arguments before and after getBroadcast.
     */
    public static void setNever(int timeid, String id, String content) {
        Intent intent1 = new Intent(XSLApplicationLike.getInstance(), Alarmreceiver.class);
        intent1.setAction(timeid + "," + id + "," + content);
        PushAutoTrackHelper.hookIntentGetBroadcast(XSLApplicationLike.getInstance(), timeid, intent1, 0);
        PendingIntent pIntent01 = PendingIntent.getBroadcast(XSLApplicationLike.getInstance(), timeid, intent1, 0);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pIntent01, XSLApplicationLike.getInstance(), timeid, intent1, 0);
        AlarmManager aManager = (AlarmManager) XSLApplicationLike.getInstance().getSystemService(Context.ALARM_SERVICE);
        aManager.cancel(pIntent01);
    }

    /**
     * Expects date laid out as yyyy-MM-dd HH:mm and reads it by fixed offsets; the separator
     * characters at indices 4, 7, 10 and 13 are skipped and not checked. Any exception, such as
     * from a string shorter than 16 characters, a non-numeric field or a null status, is caught
     * below and only logged.
     */
    public void setRemindInterval(String retype, String date, User_Remind user_remind) {
        try {
            String year = date.substring(0, 4);
            String month = date.substring(5, 7);
            String day = date.substring(8, 10);
            String hour = date.substring(11, 13);
            String minute = date.substring(14, 16);

            Calendar calendar = Calendar.getInstance();
            // Starts from now so the time zone and unset fields come from the current clock, then
            // overwrites the wall-clock fields; seconds and milliseconds are zeroed so the alarm
            // fires on the minute.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.YEAR, Integer.parseInt(year));
            // Calendar months are zero-based, so a month text of 03 becomes 2.
            calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long mills = calendar.getTimeInMillis();

            // Request code for the PendingIntent; a null or empty remindtimes falls back to 0, so
            // such reminders share one code and differ only by action string.
            int timeid = 0;
            if (user_remind.getRemindtimes() != null && !user_remind.getRemindtimes().equals(""))
                timeid = Integer.parseInt(user_remind.getRemindtimes());
            // Exact, case-sensitive match on the repeat type; any other value schedules and
            // cancels nothing in this chain.
            if (retype.equals("Once")) {
                setOnce(mills, timeid, user_remind.getReminditemid(), user_remind.getRemindcontent());
            } else if (retype.equals("Day")) {
                setDay(mills, timeid, user_remind.getReminditemid(), user_remind.getRemindcontent());
            } else if (retype.equals("Week")) {
                setWeek(mills, timeid, user_remind.getReminditemid(), user_remind.getRemindcontent());
            } else if (retype.equals("Month")) {
                setMonth(mills, timeid, user_remind.getReminditemid(), user_remind.getRemindcontent());
            } else if (retype.equals("Year")) {
                setYear(mills, timeid, user_remind.getReminditemid(), user_remind.getRemindcontent());
            } else if (retype.equals("Never")) {
                setNever(timeid, user_remind.getReminditemid(), user_remind.getRemindcontent());
            }
            // Status 2 cancels right after the branch above, so a reminder with that status ends
            // with no alarm whatever its repeat type.
            if (user_remind.getStatus().equals("2"))
                setNever(timeid, user_remind.getReminditemid(), user_remind.getRemindcontent());
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Schedules a single RTC_WAKEUP alarm at the wall-clock time, which wakes the device. Times
     * already in the past are dropped rather than fired at once. Setting an alarm for a
     * PendingIntent that matches an existing one replaces the earlier alarm.
     */
    private void setOnce(long time, int timeid, String id, String content) {
        if (time < System.currentTimeMillis())
            return;
        Intent intent = new Intent(context, Alarmreceiver.class);
        intent.setAction(timeid + "," + id + "," + content);
        PushAutoTrackHelper.hookIntentGetBroadcast(context, timeid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, timeid,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pIntent, context, timeid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        aManager.set(AlarmManager.RTC_WAKEUP, time, pIntent);
    }

    /**
     * Daily repeat. The one-shot set call is at once replaced by setRepeating, because
     * AlarmManager cancels any earlier alarm for the same PendingIntent. The interval is
     * 24*60*60*1000 = 86,400,000 ms, which fits in an int.
     */
    private void setDay(long time, int timeid, String id, String content) {
        if (time < System.currentTimeMillis())
            return;
        Intent intent1 = new Intent(context, Alarmreceiver.class);
        intent1.setAction(timeid + "," + id + "," + content);
        PushAutoTrackHelper.hookIntentGetBroadcast(context, timeid, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pIntent01 = PendingIntent.getBroadcast(context, timeid,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pIntent01, context, timeid, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        aManager.set(AlarmManager.RTC_WAKEUP, time, pIntent01);
        // 每天
        aManager.setRepeating(AlarmManager.RTC_WAKEUP, time, 24 * 60 * 60
                * 1000, pIntent01);
    }

    /**
     * Weekly repeat with the same set-then-repeat sequence; 7 days is 604,800,000 ms, still below
     * the int maximum of 2,147,483,647.
     */
    private void setWeek(long time, int timeid, String id, String content) {
        if (time < System.currentTimeMillis())
            return;
        Intent intent1 = new Intent(context, Alarmreceiver.class);
        intent1.setAction(timeid + "," + id + "," + content);
        PushAutoTrackHelper.hookIntentGetBroadcast(context, timeid, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pIntent01 = PendingIntent.getBroadcast(context, timeid,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pIntent01, context, timeid, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        aManager.set(AlarmManager.RTC_WAKEUP, time, pIntent01);
        // 每周
        aManager.setRepeating(AlarmManager.RTC_WAKEUP, time, 7 * 24 * 60 * 60
                * 1000, pIntent01);
    }

    /**
     * Monthly repeat as a fixed 30 days, not a calendar month, so the firing day drifts against
     * the calendar. The 30L makes the product long, because 2,592,000,000 ms would overflow an
     * int.
     */
    private void setMonth(long time, int timeid, String id, String content) {
        if (time < System.currentTimeMillis())
            return;
        Intent intent1 = new Intent(context, Alarmreceiver.class);
        intent1.setAction(timeid + "," + id + "," + content);
        PushAutoTrackHelper.hookIntentGetBroadcast(context, timeid, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pIntent01 = PendingIntent.getBroadcast(context, timeid,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pIntent01, context, timeid, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        aManager.set(AlarmManager.RTC_WAKEUP, time, pIntent01);
        // 每月
        aManager.setRepeating(AlarmManager.RTC_WAKEUP, time, 30L * 24 * 60 * 60
                * 1000, pIntent01);
    }

    /**
     * Yearly repeat as a fixed 365 days (31,536,000,000 ms, computed as long via 365L), so across
     * a leap year the firing date moves one day earlier.
     */
    private void setYear(long time, int timeid, String id, String content) {
        if (time < System.currentTimeMillis())
            return;
        Intent intent1 = new Intent(context, Alarmreceiver.class);
        intent1.setAction(timeid + "," + id + "," + content);
        PushAutoTrackHelper.hookIntentGetBroadcast(context, timeid, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pIntent01 = PendingIntent.getBroadcast(context, timeid,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pIntent01, context, timeid, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        aManager.set(AlarmManager.RTC_WAKEUP, time, pIntent01);
        // 每年
        aManager.setRepeating(AlarmManager.RTC_WAKEUP, time, 365L * 24 * 60 * 60
                * 1000, pIntent01);
    }
}
