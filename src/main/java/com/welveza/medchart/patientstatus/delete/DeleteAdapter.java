/*
 * Shows one list in three sections: statuses that can be deleted, a single divider row, then
 * statuses still in use. getItemViewType, onCreateViewHolder and onBindViewHolder all use the same
 * index arithmetic over the two lists, with the divider at index emptyStatus.size(). Only taps in
 * the first section reach the listener. setData replaces both lists and redraws everything.
 */
package com.welveza.medchart.patientstatus.delete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.patientstatus.StatusModel;

import java.util.ArrayList;

public class DeleteAdapter extends RecyclerView.Adapter<DeleteAdapter.ViewHolder> {
    private OnItemClickListener listener;
    /**
     * The constructor replaces these initial lists with the caller's own list objects, so removals
     * the caller makes show up after a notify call without setData.
     */
    ArrayList<StatusModel> emptyStatus = new ArrayList<>();
    ArrayList<StatusModel> patientStatus = new ArrayList<>();

    DeleteAdapter(ArrayList<StatusModel> emptyStatus, ArrayList<StatusModel> patientStatus, OnItemClickListener listener) {
        this.emptyStatus = emptyStatus;
        this.patientStatus = patientStatus;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 deletable and 3 in-use statuses: positions 0 and 1 give type 0, position
        // 2 gives the divider type 1, and positions 3 to 5 give type 2.
        if (position < emptyStatus.size()) {
            return 0;
        } else if (position == emptyStatus.size()) {
            return 1;
        }
        return 2;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_status_delete, parent, false));
                break;
            case 1:
                viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_status_division, parent, false));
                break;
            default:
                viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_status_show, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The divider row has no model, so it binds nothing and gets no click listener.
        if (position == emptyStatus.size()) {
            return;
        } else if (position < emptyStatus.size()) {
            holder.setStatus(emptyStatus.get(position));
        } else {
            // Subtracting the deletable count plus one for the divider maps positions 3 to 5 in
            // the example above to patientStatus indexes 0 to 2.
            holder.setStatus(patientStatus.get(position - emptyStatus.size() - 1));
        }
        // The position is captured at bind time. Rows in the in-use section are clickable, but a
        // click there only goes to the tracking helper.
        holder.itemView.setOnClickListener(view -> {
            if (position < emptyStatus.size()) {
                listener.onItemClick(position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    public int getItemCount() {
        // The extra one is the divider, which is counted even when both lists are empty.
        return emptyStatus.size() + patientStatus.size() + 1;
    }

    public void setData(ArrayList<StatusModel> emptyStatus, ArrayList<StatusModel> patientStatus) {
        this.emptyStatus = emptyStatus;
        this.patientStatus = patientStatus;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView statusTitle;
        TextView numPatients;
        public ViewHolder(View itemView) {
            super(itemView);
            statusTitle = itemView.findViewById(R.id.status_title);
            numPatients = itemView.findViewById(R.id.status_num_patients);
            context= itemView.getContext();
        }

        /**
         * Sets the title and a formatted patient count. It is only called for rows in the two
         * status sections.
         */
        public void setStatus(StatusModel statusModel) {
            statusTitle.setText(statusModel.getName());
            numPatients.setText(context.getResources().getString(R.string.patient_num, statusModel.getCount()));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
