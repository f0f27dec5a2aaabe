/*
 * Binds a list of BasicRecord items to a RecyclerView, choosing a view-holder class and layout per
 * record type and forwarding row taps to OnItemClickListener by position. The list passed in, or
 * set later, is held by reference and edited in place by the add and remove methods. Each of those
 * methods then notifies RecyclerView of the change, so callers keeping the same list see the
 * edits. notifyTodoHintChanged flags one template record's summary and redraws only that row.
 */
package com.seltetro.patient.recordlist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.TemplateRecord;
import com.seltetro.patient.recordlist.components.RecordAudioViewHold;
import com.seltetro.patient.recordlist.components.RecordImagesViewHold;
import com.seltetro.patient.recordlist.components.RecordMedicalViewHold;
import com.seltetro.patient.recordlist.components.RecordScaleViewHold;
import com.seltetro.patient.recordlist.components.RecordSystemViewHold;
import com.seltetro.patient.recordlist.components.RecordTemplateViewHold;
import com.seltetro.patient.recordlist.components.RecordTextViewHold;
import com.seltetro.patient.recordlist.components.RecordVideoViewHold;
import com.seltetro.patient.recordlist.components.RecordViewHold;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BasicRecord> recordInfoList;
    private OnItemClickListener onItemClickListener;

    public RecordAdapter(List<BasicRecord> itemList) {
        recordInfoList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater;
        switch (viewType) {
            case 1:
                inflater = LayoutInflater.from(parent.getContext());
                holder = new RecordTextViewHold(inflater.inflate(R.layout.comm_record_item_text, parent, false));
                break;
            case 6:
                inflater = LayoutInflater.from(parent.getContext());
                holder = new RecordSystemViewHold(inflater.inflate(R.layout.record_item_system, parent, false));
                break;
            case 2:
                inflater = LayoutInflater.from(parent.getContext());
                holder = new RecordImagesViewHold(inflater.inflate(R.layout.record_item_images, parent, false));
                break;
            case 3:
                inflater = LayoutInflater.from(parent.getContext());
                holder = new RecordMedicalViewHold(inflater.inflate(R.layout.record_item_single_image, parent, false));
                break;
            case 4:
                inflater = LayoutInflater.from(parent.getContext());
                holder = new RecordAudioViewHold(inflater.inflate(R.layout.record_item_audio, parent, false));
                break;
            case 0:
                inflater = LayoutInflater.from(parent.getContext());
                holder = new RecordScaleViewHold(inflater.inflate(R.layout.record_item_audio, parent, false));
                break;
            case 5:
                inflater = LayoutInflater.from(parent.getContext());
                holder = new RecordVideoViewHold(inflater.inflate(R.layout.record_item_video, parent, false));
                break;
            case 7:
                inflater = LayoutInflater.from(parent.getContext());
                holder = new RecordTemplateViewHold(inflater.inflate(R.layout.record_item_template, parent, false));
                break;
            default:
                holder = null;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return recordInfoList.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Relies on the holder being a RecordViewHold so setRecord can fill it from the record at
        // this position.
        RecordViewHold recordViewHold = ((RecordViewHold) holder);
        recordViewHold.setRecord(recordInfoList.get(position));
        // The listener is called without a null check, so setOnItemClickListener must run before
        // any row is tapped. The index reported is the position captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            onItemClickListener.onItemClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        return recordInfoList.size();
    }

    public void setData(List<BasicRecord> items) {
        // Replaces the list reference without copying, then redraws every row.
        recordInfoList = items;
        notifyDataSetChanged();
    }

    public List<BasicRecord> getRecordInfoList() {
        return recordInfoList;
    }

    public void addFormerData(final List<BasicRecord> list) {
        if (list.isEmpty()) {
            return;
        }
        // Inserts the batch before the current items. An empty batch returns early and skips the
        // full refresh.
        recordInfoList.addAll(0, list);
        notifyDataSetChanged();
    }

    public void addFormerData(final BasicRecord recordItem) {
        // Appends to the end and notifies only the new last index; growing from 5 to 6 items
        // notifies index 5.
        recordInfoList.add(recordItem);
        notifyItemInserted(recordInfoList.size() - 1);
    }

    public BasicRecord getItem(int index) {
        return recordInfoList.get(index);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void removeRecord(String recordUid) {
        int length = recordInfoList.size();
        // Removes only the first record whose uid matches. The break is required because length
        // was cached before removal and later indexes shift down after it.
        for (int i = 0; i < length; i++) {
            if (recordInfoList.get(i).getRecordUid().equals(recordUid)) {
                recordInfoList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void notifyTodoHintChanged(String flowId) {
        int size = recordInfoList.size();
        // Scans backwards, so only the last matching entry in the list is updated. The cast
        // assumes a CUSTOM_MEDICAL_RECORD template type always comes with a TemplateRecord.
        // notifyItemChanged then redraws just that row.
        for (int i = size - 1; i >= 0; i--) {
            if (recordInfoList.get(i).getTemplateType().equals("CUSTOM_MEDICAL_RECORD") && flowId.equals(((TemplateRecord) recordInfoList.get(i)).getSummary().getFlowId())) {
                ((TemplateRecord) recordInfoList.get(i)).getSummary().setFlowTodo(true);
                notifyItemChanged(i);
                break;
            }
        }
    }

    interface OnItemClickListener {
        void onItemClick(int index);
    }

}
