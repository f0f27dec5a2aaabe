package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date ("yyyy-MM-dd"), or a date and time ("yyyy-MM-dd HH:mm"), starting from the given
 * value, and reports the choice or the cancel to the listener.
 */
public class DateCustomView {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private onSelectDateListener listener;

    public DateCustomView(Context context) {
        this.context = context;
    }

    public void setOnSelectDateListener(onSelectDateListener listener) {
        this.listener = listener;
    }

    public void showDateTimePicker(String value) {
        showDateTimePicker(value, false);
    }

    public void showDateTimePicker(String value, boolean hasTime) {
        Calendar calendar = parse(value);
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            if (hasTime) {
                showTimePicker(calendar);
            } else {
                deliver(calendar, DATE_FORMAT);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setOnCancelListener(d -> cancel());
        dialog.show();
    }

    private void showTimePicker(Calendar calendar) {
        TimePickerDialog dialog = new TimePickerDialog(context, (view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            deliver(calendar, DATE_TIME_FORMAT);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        dialog.setOnCancelListener(d -> cancel());
        dialog.show();
    }

    /** The value as a date (with or without time); now when it cannot be read. */
    private static Calendar parse(String value) {
        Calendar calendar = Calendar.getInstance();
        if (value == null) {
            return calendar;
        }
        for (String pattern : new String[]{DATE_TIME_FORMAT, DATE_FORMAT}) {
            try {
                calendar.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(value.trim()));
                return calendar;
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return calendar;
    }

    private void deliver(Calendar calendar, String pattern) {
        if (listener != null) {
            listener.onSelectDate(new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime()));
        }
    }

    private void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public interface onSelectDateListener {
        void onSelectDate(String date);

        void onCancel();
    }
}
