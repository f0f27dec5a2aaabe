/*
 * Shows a patient found by status as a list row and opens the patient edit screen on tap. The row
 * holds serial number, name, status, sex, age, update time and latest content. onCreateViewHolder
 * inflates the row and builds the holder, whose constructor binds its views; onBindViewHolder
 * passes setValue the item and its adapter position. setValue fills every view, choosing hints for
 * a missing sex or status and hiding the description when there is no latest content. It then
 * installs a click listener that tracks the click before opening the patient.
 */
package com.seltetro.patient.search.binder;

import android.text.TextUtils;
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
import com.seltetro.patient.search.SearchPatientStatisticsUtil;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patient.main.PatientDetailPlusActivity;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 通过状态搜索到的患者信息
 */
public class SearchPatientBinderByStatusBinder extends ItemViewBinder<SearchPatientInfo, SearchPatientBinderByStatusBinder.ItemViewHolder> {

    @Override
    protected ItemViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_status_patient, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ItemViewHolder ItemViewHolder, @NonNull SearchPatientInfo patientInfoList) {
        ItemViewHolder.setValue(patientInfoList,getPosition(ItemViewHolder));
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.patient_number)
        TextView serialNumber;
        @BindView(R.id.patient_name)
        TextView name;
        @BindView(R.id.patient_status)
        TextView patient_status;
        @BindView(R.id.patient_sex)
        TextView gender;
        @BindView(R.id.patient_age)
        TextView age;
        @BindView(R.id.patient_update_time)
        TextView updateTime;
        @BindView(com.obleren.R.id.description)
        TextView description;

        private View view;

        ItemViewHolder(View view) {
            super(view);
            this.view = view;
            ButterKnife.bind(this, view);
        }

        public void setValue(final SearchPatientInfo item,final int position) {
            if (item == null) {
                return;
            }
            // The serial number is shown raw here, without the patient-number format used by the
            // by-name and serial-id rows.
            serialNumber.setText(item.getSerialNumber());
            name.setText(item.getName());
            if (item
                    .getGender() == null || item.getGender().length() == 0) {
                // clear text left over from a recycled row so the hint shows
                gender.setText("");
                gender.setHint(R.string.patient_info_sex2);
            } else {
                gender.setHint("");
                gender.setText(item.getGender());
            }
            age.setText(item.getAge() + item.getAgeUnit());
            updateTime.setText(TimeUtil.getFormatUpdateTime(item.getUpdateTime()));

            // TextUtils.isEmpty treats null and "" alike. INVISIBLE, unlike GONE, keeps the
            // description's space in the layout. The VISIBLE branch is needed because a recycled
            // row may arrive hidden.
            if (TextUtils.isEmpty(item.getLastContent())) {
                description.setVisibility(View.INVISIBLE);
            }else{
                description.setVisibility(View.VISIBLE);
                description.setText(item.getLastContent());
            }

            // Follows the same hint rule as gender, with the status placeholder. A null or empty
            // name clears the text and shows the hint; otherwise the name is shown and the hint
            // cleared.
            if (item.getPatientStatusName() == null || item.getPatientStatusName().length() == 0) {
                patient_status.setText("");
                patient_status.setHint(R.string.patient_info_status);
            } else {
                patient_status.setHint("");
                patient_status.setText(item.getPatientStatusName());
            }
            // The listener is set anew on each bind, so the lambda holds this item and the
            // position read at bind time.
            view.setOnClickListener(v -> {
                //神策采集
                SearchPatientStatisticsUtil.trackPatientClicked(position,item.getPatientId(),item.getKeyword(),item.getSource());
                PatientDetailPlusActivity.editPatient(v.getContext(), item.toPatient());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

        }
    }
}
