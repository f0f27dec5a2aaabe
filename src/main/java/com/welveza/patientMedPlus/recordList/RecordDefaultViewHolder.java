/*
 * Binds a record of any BasicRecord type into a timeline row that shows only a time tag, the
 * record's creation message and a creator line. setScreen stores the mode that setRecord reads to
 * choose the date format, the visible lines and the left margins, so setScreen must be called
 * first.
 */
package com.welveza.patientMedPlus.recordList;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.seltetro.patient.model.record.BasicRecord;
import com.obleren.base.utils.ScreenUtil;

public class RecordDefaultViewHolder extends RecyclerView.ViewHolder implements RecordViewHolder {
    private TextView timeTag, mainTitle, subTitle, creator;
    private View viewLine, viewLineTag, recordLine;
    private ImageView more;
    private boolean isScreen = false;

    public RecordDefaultViewHolder(View itemView) {
        super(itemView);
        timeTag = itemView.findViewById(R.id.time_tag);
        mainTitle = itemView.findViewById(R.id.main_title);
        subTitle = itemView.findViewById(R.id.sub_title);
        more = itemView.findViewById(R.id.more);
        creator = itemView.findViewById(R.id.creator);
        viewLine = itemView.findViewById(R.id.view_line);
        viewLineTag = itemView.findViewById(R.id.view_line_tag);
        recordLine = itemView.findViewById(R.id.record_line);


    }

    @Override
    public void setScreen(boolean screen) {
        isScreen = screen;
    }

    /**
     * No cast is made, so any BasicRecord subtype is accepted.
     */
    public void setRecord(BasicRecord item) {
        timeTag.setText(isScreen ? TimeUtil.getTimeYMD(item.getUpdatedTimestamp()) : TimeUtil.getTimeMMdd(item.getUpdatedTimestamp()));
        viewLine.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        viewLineTag.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        recordLine.setVisibility(isScreen ? View.VISIBLE : View.GONE);
        setLayoutParams();
        mainTitle.setText(item.getCreateMsg());
        // The subtitle and the overflow button are hidden on every bind, so rows from this holder
        // offer no delete menu.
        subTitle.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        // A missing author is swallowed, leaving creator empty.
        try {
            creator.setText(item.getAuthor().getFullName() + " " + TimeUtil.getTimeYMD(item.getCreatedTimestamp()) + " 创建");
        } catch (Exception e) {
            creator.setText("");
        }
    }

    /**
     * Applies the same 20dp or 32dp left margin as the other record holders, but only to the time
     * tag, the title and the creator line. The casts require each view's parent to be a
     * ConstraintLayout.
     */
    private void setLayoutParams() {
        ((ConstraintLayout.LayoutParams) timeTag.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) mainTitle.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) creator.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);

    }
}
