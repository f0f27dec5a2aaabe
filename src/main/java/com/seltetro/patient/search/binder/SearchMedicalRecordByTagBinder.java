/*
 * Shows a patient medical record found by tag as a list row and opens that record through a URI
 * when tapped. onCreateViewHolder inflates the row and builds the holder, whose constructor binds
 * its views. onBindViewHolder passes each item to setValue, which fills name, gender, age, serial
 * number and a fixed label, then sets the click listener. Unlike the other search rows, no adapter
 * position or tracking event is involved; only the auto-track helper is told of the click.
 */
package com.seltetro.patient.search.binder;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.seltetro.patient.search.models.SearchByTagMedicalRecord;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.SchemeHelper;

import me.drakeet.multitype.ItemViewBinder;

public class SearchMedicalRecordByTagBinder extends ItemViewBinder<SearchByTagMedicalRecord.patientInfo, SearchMedicalRecordByTagBinder.ItemViewHolder> {

    @Override
    protected ItemViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Uses the parent's context rather than the passed inflater. attachToRoot is false because
        // RecyclerView attaches the row itself.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_bytag_patient, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ItemViewHolder ItemViewHolder, @NonNull SearchByTagMedicalRecord.patientInfo patientInfoList) {
        ItemViewHolder.setValue(patientInfoList);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.patient_name)
        TextView name;
        @BindView(R.id.patient_sex)
        TextView gender;
        @BindView(R.id.patient_age)
        TextView age;
        @BindView(R.id.patient_num)
        TextView patientNum;
        @BindView(com.obleren.R.id.description)
        TextView description;
        private View view;

        ItemViewHolder(View view) {
            super(view);
            this.view = view;
            ButterKnife.bind(this, view);
        }

        public void setValue(final SearchByTagMedicalRecord.patientInfo patientInfoList) {
            if (patientInfoList == null) {
                return;
            }
            name.setText(patientInfoList.getPatientName());
            // A null or empty gender shows the sex placeholder hint instead of text. Any other
            // value is shown as is, with the hint cleared.
            if (patientInfoList
                    .getGender() == null || patientInfoList.getGender().length() == 0) {
                // clear text left over from a recycled row so the hint shows
                gender.setText("");
                gender.setHint(R.string.patient_info_sex2);
            } else {
                gender.setHint("");
                gender.setText(patientInfoList.getGender());
            }
            age.setText(patientInfoList.getAge() + patientInfoList.getAgeUnit());
            // The label is the same medical-record string for every row, not data taken from the
            // item.
            description.setText(
                    description.getResources().getString(R.string.common_medical_record));
            patientNum.setText(patientInfoList.getSerialNumber());
            view.setOnClickListener(v -> {
                // The URI is built from the medical record, patient, content and record uids in
                // that argument order. If no activity handles it, startActivity throws
                // ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(SchemeHelper.getEditMedicalScheme(patientInfoList.getMedicalRecordUid(),
                                patientInfoList.getPatientId(), patientInfoList.getContentUid(),
                                patientInfoList.getRecordUid())));
                v.getContext().startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

        }
    }
}
