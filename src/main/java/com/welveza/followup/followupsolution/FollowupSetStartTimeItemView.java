package com.welveza.followup.followupsolution;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.model.FollowupSolutionFormContent;
import com.welveza.followup.model.FollowupSolutionFormItem;
import com.welveza.followup.model.SolutionRemindFormDate;
import com.welveza.followup.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * One reminder of a follow-up solution on the start-time screen: the day it falls on, counted
 * from the start date, and what is sent then. The list grays all rows when none falls today.
 */
public class FollowupSetStartTimeItemView extends LinearLayout {
    /** FollowupSolutionFormItem.beforeOrAfter value for a reminder before the base date. */
    private static final String BEFORE = "1";

    private final TextView dateText;
    private final TextView contentText;

    public FollowupSetStartTimeItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        dateText = new TextView(context);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(dateText);
        contentText = new TextView(context);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(contentText);
    }

    /**
     * The reminder's day as "yyyy-MM-dd": the start date moved by the item's totalDays, backwards
     * for a reminder before the base date.
     */
    public static String getDateTime(FollowupSolutionFormItem item, Date startDate) {
        if (startDate == null) {
            return "";
        }
        SolutionRemindFormDate remind = TextUtils.isEmpty(item.getJson()) ? null
                : JSON.parseObject(item.getJson(), SolutionRemindFormDate.class);
        int days = remind == null ? 0 : remind.getTotalDays();
        if (BEFORE.equals(item.getBeforeOrAfter())) {
            days = -days;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return DateUtil.formatDate(calendar.getTime(), DateUtil.DAY_FORMAT);
    }

    public void setData(Date startDate, FollowupSolutionFormItem item, int position, int count, boolean isAllGray,
                        int solutionType, String baseDateType) {
        dateText.setText(getDateTime(item, startDate) + "  " + (item.getName() == null ? "" : item.getName()));
        StringBuilder contents = new StringBuilder();
        if (item.getContents() != null) {
            for (FollowupSolutionFormContent content : item.getContents()) {
                if (!TextUtils.isEmpty(content.getName())) {
                    if (contents.length() > 0) {
                        contents.append('\n');
                    }
                    contents.append(content.getName());
                }
            }
        }
        contentText.setText(contents);
        int color = isAllGray ? Color.parseColor("#999999") : Color.parseColor("#333333");
        dateText.setTextColor(color);
        contentText.setTextColor(color);
    }
}
