/*
 * Shows a patient found by name as a list row and opens that patient's edit screen when the row is
 * tapped. The list library calls onCreateViewHolder to inflate a row and build an ItemViewHolder,
 * whose constructor binds its views. onBindViewHolder then hands the item and its adapter position
 * to setValue, which fills the texts and installs a click listener. The listener records a
 * tracking event, opens the patient screen and reports the click to the auto-track helper, in that
 * order.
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
import com.seltetro.patient.search.SearchPatientStatisticsUtil;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patient.main.PatientDetailPlusActivity;

import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

public class SearchByNamePatientBinder extends ItemViewBinder<SearchPatientInfo, SearchByNamePatientBinder.ItemViewHolder> {

    @Override
    protected ItemViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The passed inflater is not used. Inflating against the parent with attachToRoot false
        // gives the row the parent's layout params and leaves attaching to RecyclerView.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_by_name_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ItemViewHolder ItemViewHolder, @NonNull SearchPatientInfo item) {
        ItemViewHolder.setValue(item,getPosition(ItemViewHolder));
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.serial_number)
        TextView serialNumber;
        @BindView(com.obleren.R.id.name)
        TextView name;
        @BindView(R.id.gender)
        TextView gender;
        @BindView(R.id.age)
        TextView age;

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
            // The serial number fills the patient-number string resource as a format argument,
            // using the device's default locale.
            serialNumber.setText(String.format(Locale.getDefault(), serialNumber.getResources()
                    .getString(R.string.common_patient_number), item.getSerialNumber()));
            name.setText(item.getName());
            gender.setText(item.getGender());
            age.setText(item.getAge() + item.getAgeUnit());
            // The listener is replaced on every bind, so it holds this item and the position read
            // at bind time. The search keyword is sent as null for this row type.
            view.setOnClickListener(v -> {
                //神策采集
                SearchPatientStatisticsUtil.trackPatientClicked(position,item.getPatientId(),null,item.getSource());
                PatientDetailPlusActivity.editPatient(v.getContext(), item.toPatient());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }
}
