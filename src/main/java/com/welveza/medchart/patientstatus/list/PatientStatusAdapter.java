/*
 * Feeds a list of status models into a RecyclerView, one row per model, showing its name and a
 * formatted patient count. Each row is inflated from one item layout and filled through the
 * holder's setStatus. Each row's click goes to the OnItemClickListener given at construction. The
 * adapter keeps the caller's list reference and makes no copy, so reordering that list elsewhere
 * and then notifying the adapter changes what is shown.
 */
package com.welveza.medchart.patientstatus.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.patientstatus.StatusModel;

import java.util.List;

public class PatientStatusAdapter
        extends RecyclerView.Adapter<PatientStatusAdapter.ViewHolder> {


    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Taken from the row view so setStatus can read string resources without an outside
         * Context.
         */
        Context context;
        @BindView(R.id.status_title)
        TextView statusTitle;
        @BindView(R.id.status_num_patients)
        TextView numPatients;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            context = itemView.getContext();
        }

        public void setStatus(StatusModel status) {
            statusTitle.setText(status.getName());
            // The count is passed as the format argument of the patient_num string resource.
            numPatients.setText(context.getResources()
                    .getString(R.string.patient_num, status.getCount()));
        }
    }


    private List<StatusModel> data;
    private OnItemClickListener listener;


    public interface OnItemClickListener {

        void onItemClick(int position);
    }

    public PatientStatusAdapter(List<StatusModel> data, OnItemClickListener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public PatientStatusAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.patient_status_item, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(PatientStatusAdapter.ViewHolder holder, int position) {
        holder.setStatus(data.get(position));
        // The listener receives the row's current adapter position at click time. The click is also
        // reported to Sensors auto tracking.
        holder.itemView.setOnClickListener(v -> {
            int current = holder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) {
                listener.onItemClick(current);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Replaces the whole list and redraws every row, so no per-item change animations run.
     */
    public void setData(List<StatusModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

}
