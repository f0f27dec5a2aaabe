/*
 * RecyclerView adapter that shows one patient row per PatientInfo, using the shared
 * PatientItemViewHolder layout. It highlights the current search text in each patient name and
 * reports row taps through the onClickLister given at construction. Its list is the one passed in,
 * so the caller and the adapter see the same contents.
 */
package com.welveza.cooperationPlus.teamManagement.TeamSearch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.patientlist.components.PatientItemViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class TeamSearchAdapter extends RecyclerView.Adapter<PatientItemViewHolder> {

    private String status;
    private String timeType;//每个状体转变时间的type
    private String searchName;

    private int count;
    private List<PatientInfo> dataSource = new ArrayList<>();

    private onClickLister listen;
    private int[] themeColors;


    public TeamSearchAdapter(List<PatientInfo> dataSource, int[] themeColors,onClickLister listen) {
        this.dataSource = dataSource;
        this.themeColors = themeColors;
        this.listen = listen;
    }

    public void setCount(int count) {
        this.count = count;
        notifyItemChanged(1);
    }

    public void setSearchName(String name){
        this.searchName = name;

    }

    /**
     * Clears before copying, so the argument must not be the adapter's own list or the copy would
     * come out empty; TeamSearchPresenter passes its separate result list.
     */
    public void setPatient(List<PatientInfo> patient) {
        dataSource.clear();
        dataSource.addAll(patient);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public PatientItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int position) {
        View holdView = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_list_info_item, parent, false);
        return new PatientItemViewHolder(holdView);

    }

    @Override
    public void onBindViewHolder(@NonNull PatientItemViewHolder holder, int position) {
        // position indexes straight into dataSource, whose size getItemCount reports.
        final PatientInfo info = dataSource.get(position);
        onPatientBindViewHolder(holder,info);
    }

    public void onPatientBindViewHolder(PatientItemViewHolder holder,final PatientInfo patientInfo){
        holder.setPatient(patientInfo, timeType);
        // Passes the name, the current searchName and the xsl_main colour to
        // StringUtils.highlight; searchName stays null until setSearchName is first called.
        holder.getPatientName().setText(StringUtils.highlight(patientInfo.getName(),
                searchName, holder.getPatientName().getResources().getColor(com.obleren.R.color.xsl_main)));
        // The tap goes through BaseActivity.preventRepeatedClick before it reaches the listener
        // and the analytics call.
        BaseActivity.preventRepeatedClick(holder.itemView, v -> {
            listen.itemOnClick(patientInfo);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }



    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public interface onClickLister{
        void itemOnClick(PatientInfo info);
    }
}
