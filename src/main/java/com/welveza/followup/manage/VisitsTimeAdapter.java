/*
 * Supplies rows to an AdapterView for a weekly visit schedule: one header row and one row per
 * weekday, each with morning, afternoon and night cells. Rows are VisitsTime items held in the
 * static listData, and each item's type picks the row layout. Binding first blanks a content row,
 * then highlights every period whose value is 1. Tapping a cell flips its highlight and mark,
 * writes 1 or 0 back into the item and raises VisitsTimeActivity.hasChange, so the list passed to
 * refresh ends up holding the user's choices.
 */
package com.welveza.followup.manage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.domain.VisitsTime;
import com.welveza.followup.utils.StringUtils;
import com.obleren.base.google.common.collect.Lists;

import java.util.ArrayList;

public class VisitsTimeAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance and any other class reading it share one list; it starts
     * empty, so getCount is 0 until refresh is called.
     */
    public static ArrayList<VisitsTime> listData = Lists.newArrayList();


    /**
     * Keeps the caller's list itself, so the toggles made in the click handlers change the
     * caller's VisitsTime objects; notifyDataSetChanged makes the list redraw with the new rows.
     */
    public void refresh(ArrayList<VisitsTime> list) {
        listData = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public VisitsTime getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are recycled separately, type 0 for weekday content rows and type 1 for the
        // header row, so each item's type field must be 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return listData.get(position).type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The view type decides both how a fresh row is built and whether a recycled one is
        // rebound; recycled views come back matched by type, so a type 0 convertView carries a
        // ViewHolderContent tag.
        int type = getItemViewType(position);
        final VisitsTime item = getItem(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                    ViewHolderContent holderContent = new ViewHolderContent();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_visits_time_item_content, null);
                    holderContent.week = (TextView) convertView.findViewById(R.id.week);
                    holderContent.am = (LinearLayout) convertView.findViewById(R.id.am);
                    holderContent.am_mark = (ImageView) convertView.findViewById(R.id.am_mark);
                    holderContent.pm = (LinearLayout) convertView.findViewById(R.id.pm);
                    holderContent.pm_mark = (ImageView) convertView.findViewById(R.id.pm_mark);
                    holderContent.night = (LinearLayout) convertView.findViewById(R.id.night);
                    holderContent.night_mark = (ImageView) convertView.findViewById(R.id.night_mark);
                    setItemData(position, parent, item, holderContent);
                    convertView.setTag(holderContent);
                    break;
                case 1:
                    // The header layout shows no item data, so it is neither tagged nor rebound
                    // when recycled.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_visits_time_item_top, null);
                    break;
            }
        } else if (type == 0) {
            // Reuses the looked-up views instead of calling findViewById again for a recycled
            // content row.
            ViewHolderContent holder = (ViewHolderContent) convertView.getTag();
            setItemData(position, parent, item, holder);
        }
        return convertView;
    }

    /**
     * data of view
     */
    private void setItemData(final int position, final ViewGroup parent, final VisitsTime item, final ViewHolderContent holderContent) {
        holderContent.week.setText(getWeekName(item, parent.getContext()));
        setDefaultView(holderContent);
        setVisitsView(parent, item, holderContent);
        holderContent.am.setOnClickListener(v -> {
            setAmMark(v, holderContent, position, parent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        holderContent.pm.setOnClickListener(v -> {
            setPmMark(v, holderContent, position, parent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        holderContent.night.setOnClickListener(v -> {
            setNightMark(v, holderContent, position, parent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    /**
     * Uses the mark's visibility, not the item's night value, as the current state: visible means
     * on, so a tap clears the background, hides the mark and stores 0; otherwise it paints light
     * blue, shows the mark and stores 1. The item is looked up by position in listData at click
     * time.
     */
    private void setNightMark(View v, ViewHolderContent holderContent, int position, ViewGroup parent) {
        setChange();
        if (holderContent.night_mark.getVisibility() == View.VISIBLE) {
            v.setBackgroundColor(Color.TRANSPARENT);
            holderContent.night_mark.setVisibility(View.GONE);
            getItem(position).setNight(0);
        } else {
            v.setBackgroundColor(parent.getResources().getColor(R.color.light_blue));
            holderContent.night_mark.setVisibility(View.VISIBLE);
            getItem(position).setNight(1);
        }
    }

    /**
     * Same toggle as setNightMark, applied to the afternoon cell and the item's pm value.
     */
    private void setPmMark(View v, ViewHolderContent holderContent, int position, ViewGroup parent) {
        setChange();
        if (holderContent.pm_mark.getVisibility() == View.VISIBLE) {
            v.setBackgroundColor(Color.TRANSPARENT);
            holderContent.pm_mark.setVisibility(View.GONE);
            getItem(position).setPm(0);
        } else {
            v.setBackgroundColor(parent.getResources().getColor(R.color.light_blue));
            holderContent.pm_mark.setVisibility(View.VISIBLE);
            getItem(position).setPm(1);
        }
    }

    /**
     * Same toggle again, for the morning cell and the item's am value.
     */
    private void setAmMark(View v, ViewHolderContent holderContent, int position, ViewGroup parent) {
        setChange();
        if (holderContent.am_mark.getVisibility() == View.VISIBLE) {
            v.setBackgroundColor(Color.TRANSPARENT);
            holderContent.am_mark.setVisibility(View.GONE);
            getItem(position).setAm(0);
        } else {
            v.setBackgroundColor(parent.getResources().getColor(R.color.light_blue));
            holderContent.am_mark.setVisibility(View.VISIBLE);
            getItem(position).setAm(1);
        }
    }

    /**
     * Only sets the flag; nothing in this adapter clears it.
     */
    private void setChange() {
        VisitsTimeActivity.hasChange = true;
    }

    /**
     * highlight the periods that have visits
     */
    private void setVisitsView(ViewGroup parent, VisitsTime item, ViewHolderContent holderContent) {
        if (isVisits(item.getAm())) {
            holderContent.am.setBackgroundColor(parent.getResources().getColor(R.color.light_blue));
            holderContent.am_mark.setVisibility(View.VISIBLE);
        }
        if (isVisits(item.getPm())) {
            holderContent.pm.setBackgroundColor(parent.getResources().getColor(R.color.light_blue));
            holderContent.pm_mark.setVisibility(View.VISIBLE);
        }
        if (isVisits(item.getNight())) {
            holderContent.night.setBackgroundColor(parent.getResources().getColor(R.color.light_blue));
            holderContent.night_mark.setVisibility(View.VISIBLE);
        }
    }

    private void setDefaultView(ViewHolderContent holderContent) {
        holderContent.am.setBackgroundColor(Color.TRANSPARENT);
        holderContent.am_mark.setVisibility(View.GONE);
        holderContent.pm.setBackgroundColor(Color.TRANSPARENT);
        holderContent.pm_mark.setVisibility(View.GONE);
        holderContent.night.setBackgroundColor(Color.TRANSPARENT);
        holderContent.night_mark.setVisibility(View.GONE);
    }

    /**
     * get week name of the weekday
     */
    public String getWeekName(VisitsTime item, Context context) {
        // Maps week values 1 to 7 to the Monday through Sunday resources, so 3 gives the Wednesday
        // string; any other value, including 0, leaves the empty string.
        int weekDay = item.getWeek();
        String weekName = StringUtils.EMPTY_STRING;
        switch (weekDay) {
            case 1:
                weekName = context.getResources().getString(R.string.monday);
                break;
            case 2:
                weekName = context.getResources().getString(R.string.tuesday);
                break;
            case 3:
                weekName = context.getResources().getString(R.string.wednesday);
                break;
            case 4:
                weekName = context.getResources().getString(R.string.thursday);
                break;
            case 5:
                weekName = context.getResources().getString(R.string.friday);
                break;
            case 6:
                weekName = context.getResources().getString(R.string.saturday);
                break;
            case 7:
                weekName = context.getResources().getString(R.string.sunday);
                break;
            default:
                break;
        }
        return weekName;
    }

    /**
     * Only exactly 1 counts as a visit; 0 and every other number leave the cell blank.
     */
    private boolean isVisits(int visitState) {
        return 1 == visitState;
    }


    /**
     * Caches the weekday label and the three period cells with their marks for one content row,
     * stored as that row view's tag.
     */
    class ViewHolderContent {
        private TextView week;
        private LinearLayout am;
        public ImageView am_mark;
        private LinearLayout pm;
        public ImageView pm_mark;
        private LinearLayout night;
        public ImageView night_mark;
    }

}
