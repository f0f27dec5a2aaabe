/*
 * Binds a patient row in a RecyclerView. It shows the name, or a faint hint when the name is
 * empty, along with summary, duplicate-field info, a coloured business-status badge and the share
 * and follow-up markers. The tags container and split line are always hidden, and the name's top
 * margin is reset on each bind. Views are looked up once in the constructor and reused when the
 * row is recycled.
 */
package com.welveza.patient.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welveza.baseService.model.patient.Patient;
import com.welveza.patient.R;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.BitmapGradientUtils;

public class PatientItemViewHolder extends RecyclerView.ViewHolder {

    private TextView patientName;
    private TextView patientDuplicateInfo;
    private TextView patientSummary;
    private LinearLayout tagsContainer;
    private View splitLine;
    private TextView businessStatus;
    private TextView shareStatus;
    private TextView followupStatus;

    private Context context;

    public PatientItemViewHolder(View itemView) {
        super(itemView);

        patientName = itemView.findViewById(R.id.patient_name);
        patientDuplicateInfo = itemView.findViewById(R.id.patient_duplicate_info);
        patientSummary = itemView.findViewById(R.id.patient_summary);
        tagsContainer = itemView.findViewById(R.id.tags_container);
        splitLine = itemView.findViewById(R.id.split_line);
        businessStatus = itemView.findViewById(R.id.business_status);
        shareStatus = itemView.findViewById(R.id.share_status);
        followupStatus = itemView.findViewById(R.id.followup_status);

        context = itemView.getContext();
    }

    public void setPatient(Patient data) {

        // The name has no empty case of its own, because setText shows the hint in a faint colour
        // instead.
        setText(patientName, data.getName(), "患者姓名");
        patientSummary.setText(TextUtils.isEmpty(data.getSummary()) ? "" : data.getSummary());
        patientDuplicateInfo.setText("重复字段：" + data.getDuplicateFieldsInfo());

        // A bad or null colour makes parseColor throw. The status view is then hidden, as it is
        // when showStatus is false.
        try {
            if (data.showStatus()) {
                businessStatus.setVisibility(View.VISIBLE);
                // getColor must be a string that Color.parseColor accepts, such as "#RRGGBB".
                businessStatus.setTextColor(Color.parseColor(data.getColor()));
                businessStatus.setText(data.getStatusStr());
                // Keeps the colour's RGB and forces alpha to 0x21. For example, "#FF8800" gives
                // 0x21FF8800, a faint tint of the text colour behind the badge.
                businessStatus.setBackground(BitmapGradientUtils.getXSLDrawable(((Color.parseColor(data.getColor()) & 0x00ffffff) + (0x21 << 24)), 50));
            } else {
                businessStatus.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            businessStatus.setVisibility(View.GONE);
        }

        // Both flags are set on every bind, so a recycled row never keeps the previous patient's
        // markers.
        shareStatus.setVisibility(data.isShared() ? View.VISIBLE : View.GONE);
        followupStatus.setVisibility(data.isFollowUp() ? View.VISIBLE : View.GONE);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) patientName.getLayoutParams();
        tagsContainer.setVisibility(View.GONE);
        splitLine.setVisibility(View.GONE);
        // Only the top margin changes, to a fixed 13dp converted to pixels. The other margins keep
        // their layout values.
        params.setMargins(params.leftMargin, ScreenUtil.dip2px(context, 13), params.rightMargin, params.bottomMargin);
        patientName.setLayoutParams(params);
    }

    /**
     * The text colour is set in both branches, so a recycled view never keeps the hint colour
     * after real data is bound.
     */
    private void setText(TextView target, String data, String hint) {
        if (TextUtils.isEmpty(data)) {
            target.setTextColor(context.getResources().getColor(R.color.xsl_black_alpha_10));
            target.setText(hint);
        } else {
            target.setTextColor(context.getResources().getColor(R.color.xsl_text_t1));
            target.setText(data);
        }
    }

    public TextView getPatientName() {
        return patientName;
    }
}
