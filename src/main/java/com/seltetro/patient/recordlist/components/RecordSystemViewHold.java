/*
 * Shows a system record as plain text. setRecord runs the base setup, casts to SystemRecord and
 * writes its summary into the single content view. No click handling is attached.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.SystemRecord;
import com.obleren.R;

public class RecordSystemViewHold extends RecordViewHold {
    @BindView(R.id.content)
    TextView content;

    public RecordSystemViewHold(View view) {
        super(view);
    }

    public void setRecord(final BasicRecord record) {
        super.setRecord(record);

        // Throws ClassCastException for any other record type.
        SystemRecord systemRecord = (SystemRecord) record;
        content.setText(systemRecord.getSummary());
    }
}
