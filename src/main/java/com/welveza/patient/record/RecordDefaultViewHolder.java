/*
 * Fallback row for a record type that has no dedicated holder. setRecord applies the screen or
 * timeline layout chosen by isScreen, shows a fixed unsupported-type title, hides the subtitle and
 * the overflow button, and writes the creator line. setScreen only stores the flag, so it must be
 * called before setRecord.
 */
package com.welveza.patient.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.patient.R;
import com.obleren.base.utils.ScreenUtil;

public class RecordDefaultViewHolder extends RecyclerView.ViewHolder implements RecordViewHolder{

    private TextView timeTag;
    private TextView mainTitle;
    private TextView subTitle;
    private ImageView more;
    private TextView creator;

    private View viewLine;
    private View viewLineTag;
    private View recordLine;

    private boolean isScreen = false;
    public RecordDefaultViewHolder(View view){
        super(view);

        timeTag = view.findViewById(R.id.time_tag);
        mainTitle = view.findViewById(R.id.main_title);
        subTitle = view.findViewById(R.id.sub_title);
        more = view.findViewById(R.id.more);
        creator = view.findViewById(R.id.creator);

        viewLine = view.findViewById(R.id.view_line);
        viewLineTag = view.findViewById(R.id.view_line_tag);
        recordLine = view.findViewById(R.id.record_line);
    }

    public void setScreen(boolean isScreen){
        this.isScreen = isScreen;
    }

    @Override
    public void setRecord(BasicRecord record) {
        // The date format, connector visibility and margins follow the same isScreen rules as the
        // other record holders: a full date, the record line and a 20 dp inset in screen mode, or
        // month-day, the connector views and a 32 dp inset on the timeline.
        timeTag.setText(isScreen?TimeUtil.getTimeYMD(record.getUpdatedTimestamp()):TimeUtil.getTimeMMdd(record.getUpdatedTimestamp()));
        viewLine.setVisibility(isScreen?View.GONE:View.VISIBLE);
        viewLineTag.setVisibility(isScreen?View.GONE:View.VISIBLE);
        recordLine.setVisibility(isScreen?View.VISIBLE:View.GONE);
        setLayoutParams();

        // Every record gets the same fixed title. Because the overflow button is hidden, this row
        // offers no delete action.
        mainTitle.setText("暂不支持的类型");
        subTitle.setVisibility(View.GONE);
        more.setVisibility(View.GONE);

        // A missing author or a formatting failure is swallowed, leaving the creator line
        // empty.
        try{
            // The line is the author's full name, a space, the creation date and fixed closing
            // wording.
            StringBuilder creatorSb = new StringBuilder();
            creatorSb.append(record.getAuthor().getFullName());
            creatorSb.append(" ");
            creatorSb.append(TimeUtil.getTimeYMD(record.getCreatedTimestamp()));
            creatorSb.append(" 创建");
            creator.setText(creatorSb.toString());
        }catch (Exception e){
            creator.setText("");

        }


    }

    /**
     * Only the time tag, main title and creator receive the mode-dependent inset. The subtitle
     * keeps the margin that its layout defines. Each cast requires the view's parent to be a
     * ConstraintLayout.
     */
    private void setLayoutParams(){
        ConstraintLayout.LayoutParams timeTagParam = ((ConstraintLayout.LayoutParams) timeTag.getLayoutParams());
        timeTagParam.leftMargin = isScreen? ScreenUtil.dip2px(timeTag.getContext(),20):ScreenUtil.dip2px(timeTag.getContext(),32);

        ConstraintLayout.LayoutParams mainTitleParam = ((ConstraintLayout.LayoutParams) mainTitle.getLayoutParams());
        mainTitleParam.leftMargin = isScreen?ScreenUtil.dip2px(timeTag.getContext(),20):ScreenUtil.dip2px(timeTag.getContext(),32);

        ConstraintLayout.LayoutParams creatorParam = ((ConstraintLayout.LayoutParams) creator.getLayoutParams());
        creatorParam.leftMargin = isScreen?ScreenUtil.dip2px(timeTag.getContext(),20):ScreenUtil.dip2px(timeTag.getContext(),32);

    }
}
