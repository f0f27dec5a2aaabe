/*
 * Handles schedule-host URIs: /main opens the schedule screen and /detail opens the editor for one
 * schedule entry. Other paths do nothing.
 */
package com.seltetro.cooperation.schemeAction;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.obleren.schedulelib.ScheduleActivity;
import com.obleren.schedulelib.ScheduleEditActivity;
import com.obleren.xDesign.scheme.SchemeAction;

public class ScheduleSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "schedule";
    public static final String URI_PATH_SCHEDULE_MAIN = "/main";
    public static final String URI_PATH_SCHEDULE_DETAIL = "/detail";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();

        if (URI_PATH_SCHEDULE_DETAIL.equals(path)) {
            // The editor gets the current time as its date and the entry id parsed from the id
            // parameter, which must be a decimal integer. The context must be an Activity because
            // of the cast.
            long dateTimeStamp = System.currentTimeMillis();
            ScheduleEditActivity.start((Activity) context,  dateTimeStamp, Integer.valueOf(uri.getQueryParameter("id")));
        } else if (URI_PATH_SCHEDULE_MAIN.equals(path)) {
            ScheduleActivity.start(context);
        }
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
