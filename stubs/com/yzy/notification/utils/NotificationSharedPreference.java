// Stand-in for the notification module's notice-board memory (com.yzy.notification). Working: records in
// SharedPreferences which notices were already shown as a dialog, and the day the push reminder was shown.
package com.yzy.notification.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class NotificationSharedPreference {

    private static final String NAME = "notification_board";

    private NotificationSharedPreference() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getNoticeBoard(Context context, long id) {
        return prefs(context).getBoolean("notice_" + id, false);
    }

    public static void setNoticeBoard(Context context, long id) {
        prefs(context).edit().putBoolean("notice_" + id, true).apply();
    }

    static String getPushDialogDay(Context context) {
        return prefs(context).getString("push_dialog_day", "");
    }

    static void setPushDialogDay(Context context, String day) {
        prefs(context).edit().putString("push_dialog_day", day).apply();
    }
}
