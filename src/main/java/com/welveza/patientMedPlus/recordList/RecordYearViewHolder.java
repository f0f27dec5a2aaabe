/*
 * Renders a year header row in the record list, either as an ordinary row or as the pinned header
 * with a sort checkbox. setRecord reuses BasicRecord fields: the record UID is shown as the year
 * text, and a container ID of 1 shows the first view. setPinnedView and setPinnedViewGone switch
 * between the pinned and plain look, and both keep the checkbox in step with the sort order.
 */
package com.welveza.patientMedPlus.recordList;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.seltetro.patient.model.record.BasicRecord;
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

        // Hidden until setPinnedView shows it, so ordinary year rows never display the sort
        // checkbox.
        noteSort.setVisibility(View.GONE);
    }

    @Override
    public void setRecord(BasicRecord record) {

        year.setText(record.getRecordUid());
        if (1 == record.getContainerId()) {
            first.setVisibility(View.VISIBLE);
        } else {
            first.setVisibility(View.GONE);
        }

    }

    public void setPinnedView(String sort) {
        first.setVisibility(View.VISIBLE);

        noteSort.setVisibility(View.VISIBLE);
        // Only the exact string "asc" checks the box, and sort must be non-null or equals throws.
        noteSort.setChecked(sort.equals("asc"));

        yearLayout.setBackground(yearLayout.getContext().getResources().getDrawable(R.drawable.record_title_pinner));

        ((ConstraintLayout.LayoutParams) yearLayout.getLayoutParams()).leftMargin = ScreenUtil.dip2px(yearLayout.getContext(), 8);
    }

    public void setPinnedViewGone(String sort) {
        first.setVisibility(View.GONE);

        noteSort.setVisibility(View.GONE);
        noteSort.setChecked(sort.equals("asc"));

        yearLayout.setBackground(yearLayout.getContext().getResources().getDrawable(R.drawable.record_title));

        ((ConstraintLayout.LayoutParams) yearLayout.getLayoutParams()).leftMargin = ScreenUtil.dip2px(yearLayout.getContext(), 20);
    }

    /**
     * Year rows do not change with the layout mode, so the flag is ignored.
     */
    @Override
    public void setScreen(boolean isScreen) {
    }
}
