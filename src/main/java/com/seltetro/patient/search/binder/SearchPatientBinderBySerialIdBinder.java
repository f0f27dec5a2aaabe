/*
 * Shows a patient found by serial id as a list row with number, name, sex, age and last update
 * time, and opens the patient edit screen on tap. onCreateViewHolder inflates the row and builds
 * the holder, which binds its views in its constructor. onBindViewHolder hands setValue the item
 * and its adapter position. setValue fills the texts and sets a click listener that logs a
 * tracking event with the position, patient id, keyword and source, then opens the patient screen.
 */
package com.seltetro.patient.search.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.search.SearchPatientStatisticsUtil;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patient.main.PatientDetailPlusActivity;

import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 通过serial id搜索到的患者信息
 */
public class SearchPatientBinderBySerialIdBinder extends ItemViewBinder<SearchPatientInfo, SearchPatientBinderBySerialIdBinder.ItemViewHolder> {

    @Override
    protected ItemViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_serialid_patient, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ItemViewHolder ItemViewHolder, @NonNull SearchPatientInfo patientInfoList) {
        // getPosition is read at bind time. The click handler sends this captured value, so it
        // reflects the row's place when it was last bound.
        ItemViewHolder.setValue(patientInfoList,getPosition(ItemViewHolder));
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.patient_number)
        TextView serialNumber;
        @BindView(R.id.patient_name)
        TextView name;
        @BindView(R.id.patient_update_time)
        TextView patient_update_time;

        @BindView(R.id.patient_sex)
        TextView gender;
        @BindView(R.id.patient_age)
        TextView age;

        private View view;

        ItemViewHolder(View view) {
            super(view);
            this.view = view;
            ButterKnife.bind(this, view);
        }

        public void setValue(final SearchPatientInfo item, final int position) {
            if (item == null) {
                return;
            }

            // Only a non-blank serial number is formatted into the patient-number string.
            // Otherwise the view is left as it was and keeps any text from an earlier bind.
            if (!StringUtils.isBlank(item.getSerialNumber())) {
                serialNumber.setText(String.format(Locale.getDefault(), serialNumber.getResources()
                        .getString(R.string.common_patient_number), item.getSerialNumber()));
            }
            name.setText(item.getName());

            // A null or empty gender shows the sex hint with the text cleared. Any other value is
            // shown and the hint is removed.
            if (item
                    .getGender() == null || item.getGender().length() == 0) {
                // clear text left over from a recycled row so the hint shows
                gender.setText("");
                gender.setHint(R.string.patient_info_sex2);
            } else {
                gender.setHint("");
                gender.setText(item.getGender());
            }
            patient_update_time.setText(TimeUtil.getFormatUpdateTime(item.getUpdateTime()));


            age.setText(item.getAge() + item.getAgeUnit());

            // The tracking call runs before the edit screen is opened. The auto-track helper is
            // called last, with the clicked view.
            view.setOnClickListener(v -> {
                //神策采集
                SearchPatientStatisticsUtil.trackPatientClicked(position,item.getPatientId(),item.getKeyword(),item.getSource());
                PatientDetailPlusActivity.editPatient(v.getContext(), item.toPatient());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

        }
    }
}
