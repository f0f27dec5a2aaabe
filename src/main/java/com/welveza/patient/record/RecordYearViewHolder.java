/*
 * Binds the year divider row of the record list. The record's uid supplies the year text, and
 * container id 1 marks the first divider, which shows the extra `first` view. `setPinnedView` and
 * `setPinnedViewGone` switch the same row between a pinned look and a plain look. They toggle the
 * sort checkbox, swap the background drawable and change the left margin. `setScreen` does
 * nothing.
 */
package com.welveza.patient.record;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.patient.R;
import com.obleren.base.utils.ScreenUtil;

public class RecordYearViewHolder extends RecyclerView.ViewHolder implements RecordViewHolder {
    private TextView year;
    private View first;
    private CheckBox noteSort;
    private LinearLayout yearLayout;

    public RecordYearViewHolder(View itemView) {
        super(itemView);
        year = itemView.findViewById(R.id.year);
        first = itemView.findViewById(R.id.first);
        noteSort = itemView.findViewById(R.id.cb_note_sort);
        yearLayout = itemView.findViewById(R.id.year_layout);
        // The sort checkbox starts hidden, and only `setPinnedView` makes it visible.
        noteSort.setVisibility(View.GONE);
    }

    @Override
    public void setRecord(BasicRecord record) {
        // For divider records the uid field carries the year as text, because
        // `ScreenRecordAdapter` builds dividers with `setRecordUid(String.valueOf(currentYear))`.
        year.setText(record.getRecordUid());

        // Container id 1 is only set on a divider created while no earlier year existed, so only
        // the list's first divider shows `first`.
        if (1 == record.getContainerId())
            first.setVisibility(View.VISIBLE);
        else
            first.setVisibility(View.GONE);
    }

    @Override
    public void setScreen(boolean isScreen) {
    }

    public void setPinnedView(String sort) {
        first.setVisibility(View.VISIBLE);
        noteSort.setVisibility(View.VISIBLE);
        // `sort` must not be null. Only "asc" checks the box, and any other value, such as "desc",
        // leaves it unchecked.
        noteSort.setChecked(sort.equals("asc"));
        yearLayout.setBackground(yearLayout.getContext().getResources().getDrawable(R.drawable.p_record_title_pinner));
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) yearLayout.getLayoutParams();
        // The pinned look uses an 8dp left margin, while `setPinnedViewGone` restores 20dp.
        params.leftMargin = ScreenUtil.dip2px(yearLayout.getContext(), 8);
    }

    public void setPinnedViewGone(String sort) {
        first.setVisibility(View.GONE);
        noteSort.setVisibility(View.GONE);
        // This keeps the checkbox state in step with `sort` even while hidden, so showing it again
        // shows the current order.
        noteSort.setChecked(sort.equals("asc"));
        yearLayout.setBackground(yearLayout.getContext().getResources().getDrawable(R.drawable.p_record_title));
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) yearLayout.getLayoutParams();
        params.leftMargin = ScreenUtil.dip2px(yearLayout.getContext(), 20);
    }
}
