/*
 * A section header row for the patient list. It shows either the patients title with add and sort
 * icons, or the projects title with a see-all link, plus a count in both cases. Taps on these
 * controls go to the PatientListCallBack given at construction, and a null callback simply skips
 * the call. shadowIsVisible switches between a divider line and a shadow.
 */
package com.seltetro.patient.patientlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.model.PatientCommonInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class PatientHeaderViewHolder extends RecyclerView.ViewHolder{

    @BindView(com.obleren.R.id.head_line)
    View line;
    @BindView(com.obleren.R.id.tv_title)
    TextView title;
    @BindView(R.id.tv_count)
    TextView count;
    @BindView(R.id.tv_operation)
    TextView operation;
    @BindView(R.id.tv_operation_icon)
    ImageView operationIcon;
    @BindView(R.id.tv_operation_icon_2)
    ImageView operationIcon2;
    @BindView(com.obleren.R.id.head_shadow)
    View shadow;
    private PatientListCallBack callBack;
    public PatientHeaderViewHolder(View itemView, PatientListCallBack callBack) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.callBack = callBack;
    }

    /**
     * Line and shadow are always in opposite states: true shows the shadow and hides the line.
     */
    public void shadowIsVisible(boolean isVisible) {
        line.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        shadow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setHeaderView(PatientCommonInfo data, int groupPosition) {
        if (data.isPatientTitle()) {
            title.setText("我的患者");
            operation.setVisibility(View.GONE);
            operationIcon.setVisibility(View.VISIBLE);
            operationIcon2.setVisibility(View.VISIBLE);
        } else {
            title.setText("医疗项目");
            operation.setText("查看全部");
            operation.setVisibility(View.VISIBLE);
            operationIcon.setVisibility(View.GONE);
            operationIcon2.setVisibility(View.GONE);

            // The see-all threshold depends on groupPosition: above 3 the link shows when count
            // exceeds 3, otherwise only when it exceeds 5. For example, count 4 shows the link at
            // groupPosition 5 but not at 2.
            if (groupPosition > 3) {
                operation.setVisibility(data.getCount() > 3 ? View.VISIBLE : View.GONE);
            } else {
                operation.setVisibility(data.getCount() > 5 ? View.VISIBLE : View.GONE);
            }
        }
        // The count is formatted by StringUtils.intToKStr for both header types.
        count.setText(StringUtils.intToKStr(data.getCount()));

        // Listeners are reattached on every bind, and each replaces the previous one, so recycled
        // rows do not stack handlers.
        operationIcon.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.addPatient();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        operationIcon2.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.sort();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        operation.setOnClickListener(v -> {
            if(callBack != null) {
                callBack.goProjectList();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public interface PatientListCallBack {
        void addPatient();
        void sort();
        void goProjectList();
    }
}
