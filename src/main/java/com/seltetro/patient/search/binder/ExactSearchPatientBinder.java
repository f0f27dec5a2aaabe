/*
 * Renders patient rows for exact search results: the binder keeps the current keyword and, on each
 * bind, passes it with the row position into the holder, which fills the text views and highlights
 * the keyword in them. Tapping a row records a click event and opens the patient detail screen.
 */
package com.seltetro.patient.search.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import me.drakeet.multitype.ItemViewBinder;

/**
 * 复用的精确搜索患者列表项
 */
public class ExactSearchPatientBinder extends ItemViewBinder<SearchPatientInfo, ExactSearchPatientBinder.ItemViewHolder> {

    /**
     * Shared by every row this binder binds; rows already on screen keep the old highlight until
     * they are bound again.
     */
    private String keyword;

    /**
     * Returns this so the call can be chained when the binder is set up.
     */
    public ExactSearchPatientBinder setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    @Override
    protected ItemViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_keyword_patient, parent, false));
    }

    @Override
    protected void onBindViewHolder(ItemViewHolder holder, SearchPatientInfo item) {
        // The position is read at bind time and captured by the click listener for the click
        // event.
        holder.setKeyword(keyword).setValue(item, getPosition(holder));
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
        /**
         * This id comes from the com.obleren resources, not the app's own, so search_keyword_patient
         * must contain a view with that id.
         */
        @BindView(com.obleren.R.id.description)
        TextView description;

        private String keyword;
        private View view;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            // Fills the annotated fields from itemView; they are null until this call.
            ButterKnife.bind(this, itemView);
        }

        public ItemViewHolder setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public void setValue(SearchPatientInfo value, int position) {
            if (value == null) {
                return;
            }
            // One color is read per bind and reused for every highlighted field.
            int color = serialNumber.getResources().getColor(com.obleren.userinfoconfig.R.color.main_color);
            serialNumber.setText(StringUtils.highlight(value.getSerialNumber(), keyword, color));
            name.setText(StringUtils.highlight(value.getName(), keyword, color));
            gender.setText(StringUtils.highlight(value.getGender(), keyword, color));
            age.setText(StringUtils.highlight((value.getAge() + value.getAgeUnit()), keyword, color));
            updateTime.setText(StringUtils.highlight(TimeUtil.getFormatUpdateTime(value.getUpdateTime()), keyword, color));
            // INVISIBLE rather than GONE keeps the description's space, so rows with and without
            // one keep the same layout.
            if (TextUtils.isEmpty(value.getDescription())) {
                description.setVisibility(View.INVISIBLE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(StringUtils.highlight(value.getDescription(), keyword, color));
            }
            // Status is set on every bind, empty when missing, so a recycled row never shows the
            // previous patient's status; it is the only field shown without highlighting.
            if (!TextUtils.isEmpty(value.getPatientStatusName())) {
                patient_status.setText(value.getPatientStatusName());
            } else {
                patient_status.setText("");
            }

            // Each bind replaces the previous listener, so a recycled view opens the patient it
            // now shows. The event uses the keyword and source stored on the item, not this
            // holder's keyword.
            view.setOnClickListener(v -> {
                SearchPatientStatisticsUtil.trackPatientClicked(position, value.getPatientId(), value.getKeyword(), value.getSource());
                PatientDetailPlusActivity.editPatient(v.getContext(), value.toPatient());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

    }

}
