/*
 * Base holder for a record list row: it binds its views with ButterKnife and shows the record time
 * in the time tag, and subclasses call setRecord through super before filling their own views.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.seltetro.patient.model.record.BasicRecord;

public class RecordViewHold extends RecyclerView.ViewHolder {
    @BindView(R.id.time_tag)
    TextView timeTag;

    public RecordViewHold(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public  void setRecord(BasicRecord record){
        // System records show the bare formatted time, while others wrap it in the record_time_tip
        // format string.
        if(record.isSystem()){
            timeTag.setText(record.getFormatTime());
        } else {
            timeTag.setText(String.format(XSLApplicationLike.getInstance().getString(R.string.record_time_tip), record.getFormatTime()));
        }
    }
}
