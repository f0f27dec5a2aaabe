package com.welveza.followup.followupsolution;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Asks for a solution's start date in a date dialog that opens on the given date (today when
 * none) and reports the chosen day with a 1-based month.
 */
public class FollowupSetStartTimeDatePicker {

    public static void showDatePicker(Activity activity, Date date, OnDatePickerChangeListener listener) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        new DatePickerDialog(activity,
                (view, year, month, dayOfMonth) -> listener.onDateChanged(year, month + 1, dayOfMonth),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .show();
    }

    public interface OnDatePickerChangeListener {
        void onDateChanged(int year, int month, int dayOfMonth);
    }
}
