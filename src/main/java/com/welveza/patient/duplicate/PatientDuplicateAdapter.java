/*
 * A RecyclerView adapter that renders patients with PatientItemViewHolder over a list supplied by
 * its owner and reports item taps to an onClickLister.
 */
package com.welveza.patient.duplicate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.welveza.patient.viewHolder.PatientItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 重复病例的adapter
 */
public class PatientDuplicateAdapter extends RecyclerView.Adapter<PatientItemViewHolder> {

    /**
     * This empty list is replaced by the constructor argument, so the adapter works on its owner's
     * list.
     */
    private List<Patient> dataSource = new ArrayList<>();
    private onClickLister listen;

    public PatientDuplicateAdapter(List<Patient> lists, onClickLister listen) {
        this.dataSource = lists;
        this.listen = listen;
    }

    /**
     * Clears the shared list and then copies from the argument, so the argument must be a
     * different list instance; if it were the same, clear() would empty it before addAll.
     */
    public void setPatient(List<Patient> patient) {
        dataSource.clear();
        dataSource.addAll(patient);
        notifyDataSetChanged();
    }

    @Override
    public PatientItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.p_patient_list_info_item, parent, false);
        return new PatientItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PatientItemViewHolder holder, int position) {
        onPatientBindViewHolder(holder, dataSource.get(position));
    }

    public void onPatientBindViewHolder(PatientItemViewHolder holder, Patient patient) {
        // Each bind installs, via BaseActivity.preventRepeatedClick, a listener that captures this
        // position's patient, calls listen with it and then records the click with Sensors
        // analytics.
        holder.itemView.setEnabled(false);
        holder.setPatient(patient);
        BaseActivity.preventRepeatedClick(holder.itemView, (View.OnClickListener) view -> {
            listen.itemOnClick(patient);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list instead of throwing.
        return dataSource != null ? dataSource.size() : 0;
    }

    public interface onClickLister {
        void itemOnClick(Patient patient);
    }
}
