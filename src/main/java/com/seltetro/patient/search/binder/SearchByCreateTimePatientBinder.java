/*
 * Renders patient rows for the create-time search list; unlike the exact-search binder it looks up
 * its views by hand, shows plain text without highlighting and shows a hint when gender is
 * missing. Tapping a row records a click and opens the patient detail screen.
 */
package com.seltetro.patient.search.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.seltetro.patient.search.SearchPatientStatisticsUtil;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.seltetro.patient.search.models.SearchPatientInfoWithIndex;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patient.main.PatientDetailPlusActivity;

import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Items are SearchPatientInfoWithIndex, which the holder accepts as SearchPatientInfo.
 */
public class SearchByCreateTimePatientBinder extends ItemViewBinder<SearchPatientInfoWithIndex, SearchByCreateTimePatientBinder.ItemViewHolder> {

    @Override
    protected ItemViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_creattime_patient, parent, false));
    }

    @Override
    protected void onBindViewHolder(ItemViewHolder holder, SearchPatientInfoWithIndex item) {
        holder.setValue(item, getPosition(holder));
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView serialNumber;
        TextView name;
        TextView gender;
        TextView age;
        TextView updateTime;

        private View view;

        /**
         * The views are found once per holder and reused across binds; each is null if the layout
         * lacks its id.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            serialNumber = itemView.findViewById(R.id.patient_number);
            name = itemView.findViewById(R.id.patient_name);
            gender = itemView.findViewById(R.id.patient_sex);
            age = itemView.findViewById(R.id.patient_age);
            updateTime = itemView.findViewById(R.id.patient_update_time);

        }

        public void setValue(SearchPatientInfo value, int positon) {
            if (value == null) {
                return;
            }
            serialNumber.setText(value.getSerialNumber());
            name.setText(value.getName());
            // A null or empty gender clears the text and shows a hint; a present one clears the
            // hint, so a recycled row never shows both.
            if (value.getGender() == null || value.getGender().length() == 0) {
                gender.setText("");
                gender.setHint(R.string.patient_info_sex2);
            } else {
                gender.setHint("");
                gender.setText(value.getGender());
            }
            age.setText(value.getAge() + value.getAgeUnit());
            // The string resource serves as a format pattern, with the formatted update time as
            // its one argument.
            updateTime.setText(String.format(Locale.getDefault(), updateTime.getResources().getString(R.string.new_patient_creattime), TimeUtil.getFormatUpdateTime(value.getUpdateTime())));
            // positon is captured at bind time; the listener is replaced on each bind so a
            // recycled row opens its current patient.
            view.setOnClickListener(v -> {
                SearchPatientStatisticsUtil.trackPatientClicked(positon, value.getPatientId(), value.getKeyword(), value.getSource());
                PatientDetailPlusActivity.editPatient(v.getContext(), value.toPatient());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

    }

}
