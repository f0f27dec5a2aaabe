// Stand-in for CalendarView's folding container (com.haibin.calendarview). Working: expand() shows the
// CalendarView as a month, shrink() folds it to the selected week. The CalendarView is found among this
// layout's children, or else among its siblings.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean isExpand() {
        CalendarView view = findCalendarView();
        return view == null || view.isMonthView();
    }

    public boolean expand() {
        CalendarView view = findCalendarView();
        if (view == null || view.isMonthView()) {
            return false;
        }
        view.setMonthView(true);
        return true;
    }

    public boolean shrink() {
        CalendarView view = findCalendarView();
        if (view == null || !view.isMonthView()) {
            return false;
        }
        view.setMonthView(false);
        return true;
    }

    private CalendarView findCalendarView() {
        CalendarView view = find(this);
        if (view == null && getParent() instanceof ViewGroup) {
            view = find((ViewGroup) getParent());
        }
        return view;
    }

    private static CalendarView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CalendarView) {
                return (CalendarView) child;
            }
        }
        return null;
    }
}
