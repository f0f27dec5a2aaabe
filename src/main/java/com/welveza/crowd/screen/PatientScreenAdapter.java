/*
 * Supplies patient rows for a RecyclerView: every position is a patient bound through
 * PatientItemViewHolder with the adapter's timeType, and a tap hands that patient to the
 * onClickLister callback.
 */
package com.welveza.crowd.screen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.crowd.R;
import com.welveza.crowd.base.BaseActivity;
import com.welveza.crowd.patient.PatientItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PatientScreenAdapter extends RecyclerView.Adapter<PatientItemViewHolder> {

    private static final int HEADER = 1;
    private static final int ITEM_TEAM = 2;
    private static final int ITEM_PATIENT = 3;

    private List<Patient> dataSource = new ArrayList<>();
    private int[] themeColors;
    private onClickLister listen;
    private int count;
    private String searchName;
    private String timeType;
    private String status;

    /**
     * The list passed in becomes the adapter's own list and is not copied, so later setPatient
     * calls clear and refill the caller's list object as well.
     */
    public PatientScreenAdapter(List<Patient> dataSource, int[] themeColors, onClickLister listen, String TimeType) {
        this.dataSource = dataSource;
        this.themeColors = themeColors;
        this.listen = listen;
        this.timeType = TimeType;
    }

    public void setCount(int count) {
        this.count = count;
        // Only the row at position 1, the value of HEADER, is redrawn.
        notifyItemChanged(HEADER);
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public void setPatient(List<Patient> dataSource) {
        this.dataSource.clear();
        this.dataSource.addAll(dataSource);
        // notifyDataSetChanged rebinds every visible row because the whole list is replaced.
        notifyDataSetChanged();
    }

    @Override
    public PatientItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.crowd_patient_list_info_item, parent, false);
        return new PatientItemViewHolder(itemView, timeType);
    }

    @Override
    public void onBindViewHolder(PatientItemViewHolder holder, int position) {
        onPatientBindViewHolder(holder, dataSource.get(position));
    }


    /**
     * The click handler is installed on every bind, so a recycled row reports the patient it
     * currently shows, not one bound earlier.
     */
    public void onPatientBindViewHolder(final PatientItemViewHolder holder, final Patient patient) {
        holder.setPatient(patient);
        BaseActivity.preventRepeatedClick(holder.itemView, view -> {
            listen.itemOnClick(patient);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    @Override
    public int getItemCount() {
        // The row count equals the list size; no header row is added.
        return dataSource.size();
    }

    public interface onClickLister {
        void itemOnClick(Patient patient);
    }
}
