// Stand-in for CalendarView (com.haibin.calendarview), a month/week calendar. Working: draws the month
// (or, folded, the selected week) with today, the selected day and marked days (setSchemeDate); a tap
// selects a day inside the range, a horizontal swipe turns the month (or week); the listeners hear of
// selections, month, year, week and view changes.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Calendar today = Calendar.of(java.util.Calendar.getInstance());
    private Calendar selected = Calendar.of(java.util.Calendar.getInstance());
    /** First day of the shown month (month view) or of the shown week (week view). */
    private java.util.Calendar shown;
    private boolean monthView = true;
    private Calendar min;
    private Calendar max;
    private final Map<Calendar, Calendar> schemes = new HashMap<>();
    private float downX;
    private float downY;

    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthListener;
    private OnViewChangeListener viewListener;
    private OnWeekChangeListener weekListener;
    private OnYearChangeListener yearListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        shown = monthStart(selected);
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        min = date(minYear, minMonth, minDay);
        max = date(maxYear, maxMonth, maxDay);
    }

    public void setSchemeDate(Map<String, Calendar> map) {
        schemes.clear();
        if (map != null) {
            for (Calendar calendar : map.values()) {
                schemes.put(calendar, calendar);
            }
        }
        invalidate();
    }

    public void scrollToCalendar(int year, int month, int day) {
        scrollToCalendar(year, month, day, false);
    }

    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        Calendar target = date(year, month, day);
        if (!inRange(target)) {
            return;
        }
        boolean monthChanged = target.getYear() != selected.getYear() || target.getMonth() != selected.getMonth();
        boolean yearChanged = target.getYear() != selected.getYear();
        selected = target;
        shown = monthView ? monthStart(target) : weekStart(target);
        invalidate();
        if (yearChanged && yearListener != null) {
            yearListener.onYearChange(target.getYear());
        }
        if (monthChanged && monthListener != null) {
            monthListener.onMonthChange(target.getYear(), target.getMonth());
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(target, false);
        }
    }

    boolean isMonthView() {
        return monthView;
    }

    void setMonthView(boolean monthView) {
        this.monthView = monthView;
        shown = monthView ? monthStart(selected) : weekStart(selected);
        requestLayout();
        invalidate();
        if (viewListener != null) {
            viewListener.onViewChange(monthView);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        weekListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    private static Calendar date(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return Calendar.of(c);
    }

    private static java.util.Calendar monthStart(Calendar calendar) {
        java.util.Calendar c = calendar.toJava();
        c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    private static java.util.Calendar weekStart(Calendar calendar) {
        java.util.Calendar c = calendar.toJava();
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        return c;
    }

    private boolean inRange(Calendar calendar) {
        long t = calendar.getTimeInMillis();
        return (min == null || t >= min.getTimeInMillis()) && (max == null || t <= max.getTimeInMillis());
    }

    /** The days of the grid: six weeks from the Sunday before the 1st, or the one shown week. */
    private List<Calendar> cells() {
        java.util.Calendar c = (java.util.Calendar) shown.clone();
        int count = 7;
        if (monthView) {
            c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
            count = 42;
        }
        List<Calendar> days = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            days.add(Calendar.of(c));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private int rowHeight() {
        return (int) (44 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = (monthView ? 6 : 1) + 1;
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(rows * rowHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        int h = rowHeight();
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), h * 0.6f, paint);
        }
        int shownMonth = shown.get(java.util.Calendar.MONTH) + 1;
        List<Calendar> days = cells();
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            float cx = cellWidth * (i % 7 + 0.5f);
            float cy = h * (i / 7 + 1) + h / 2f;
            if (day.equals(selected)) {
                paint.setColor(0xFF2F7CF6);
                canvas.drawCircle(cx, cy, h * 0.4f, paint);
            }
            boolean dim = (monthView && day.getMonth() != shownMonth) || !inRange(day);
            paint.setColor(day.equals(selected) ? Color.WHITE
                    : day.equals(today) ? 0xFF2F7CF6 : dim ? Color.LTGRAY : Color.BLACK);
            canvas.drawText(String.valueOf(day.getDay()), cx, cy - (paint.descent() + paint.ascent()) / 2f, paint);
            Calendar scheme = schemes.get(day);
            if (scheme != null) {
                paint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(cx, cy + h * 0.32f, 2.5f * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float swipe = 48 * getResources().getDisplayMetrics().density;
                if (Math.abs(dx) > swipe && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    turn(dx < 0 ? 1 : -1);
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void tap(float x, float y) {
        int row = (int) (y / rowHeight()) - 1;
        int column = (int) (x / (getWidth() / 7f));
        List<Calendar> days = cells();
        int index = row * 7 + column;
        if (row < 0 || column < 0 || column > 6 || index >= days.size()) {
            return;
        }
        Calendar day = days.get(index);
        if (!inRange(day)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        if (monthView && day.getMonth() != shown.get(java.util.Calendar.MONTH) + 1) {
            scrollToCalendar(day.getYear(), day.getMonth(), day.getDay());
        } else {
            selected = day;
            invalidate();
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, true);
        }
    }

    /** Turns to the next (+1) or previous (-1) month or week, as far as the range allows. */
    private void turn(int direction) {
        java.util.Calendar next = (java.util.Calendar) shown.clone();
        next.add(monthView ? java.util.Calendar.MONTH : java.util.Calendar.WEEK_OF_YEAR, direction);
        Calendar first = Calendar.of(next);
        java.util.Calendar end = (java.util.Calendar) next.clone();
        end.add(monthView ? java.util.Calendar.MONTH : java.util.Calendar.WEEK_OF_YEAR, 1);
        end.add(java.util.Calendar.DAY_OF_MONTH, -1);
        if ((max != null && first.getTimeInMillis() > max.getTimeInMillis())
                || (min != null && Calendar.of(end).getTimeInMillis() < min.getTimeInMillis())) {
            return;
        }
        int oldYear = shown.get(java.util.Calendar.YEAR);
        int oldMonth = shown.get(java.util.Calendar.MONTH);
        shown = next;
        invalidate();
        if (monthView) {
            selected = inRange(first) ? first : min;
        }
        if (next.get(java.util.Calendar.YEAR) != oldYear && yearListener != null) {
            yearListener.onYearChange(next.get(java.util.Calendar.YEAR));
        }
        if ((monthView || next.get(java.util.Calendar.MONTH) != oldMonth) && monthListener != null) {
            monthListener.onMonthChange(next.get(java.util.Calendar.YEAR), next.get(java.util.Calendar.MONTH) + 1);
        }
        if (!monthView && weekListener != null) {
            weekListener.onWeekChange(cells());
        }
    }
}
