/*
 * Lists Diagnosis entries by tag name. A tap on a row hands that Diagnosis to the listener and
 * then records the click through the Sensors analytics helper.
 */
package com.welveza.patient.patientNote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patient.R;
import com.drarorel.dossier.model.Diagnosis;

import java.util.ArrayList;
import java.util.List;

public class PatientDiagDefineAdapter extends RecyclerView.Adapter<PatientDiagDefineAdapter.TagViewHolder> {

    private Context context;
    private List<Diagnosis> tagInfos = new ArrayList<>();
    /**
     * Called on every row tap with no null check, so it must be supplied.
     */
    private onTagClickLister lister;

    public PatientDiagDefineAdapter(Context context, List<Diagnosis> tagInfos, onTagClickLister lister) {
        this.context = context;
        this.tagInfos = tagInfos;
        this.lister = lister;
    }

    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_diagnose_define_item, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.defineTitle.setText(tagInfos.get(position).getTagName());
        holder.itemView.setOnClickListener(v -> {
            // The entry is read from tagInfos when the tap happens, using the position captured at
            // bind, so it is whatever sits at that index at that moment.
            lister.itemOnClick(tagInfos.get(position));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return tagInfos == null ? 0 : tagInfos.size();
    }

    public interface onTagClickLister {
        void itemOnClick(Diagnosis tag);
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout tagView;
        private TextView defineTitle;

        public TagViewHolder(View view) {
            super(view);
            // Only the title view is looked up here.
            defineTitle = view.findViewById(R.id.tv_diagnose_define);
        }
    }

}
