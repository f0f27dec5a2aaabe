/*
 * Fills one patient row in the record picker. Number, name, gender, age and status each fall back
 * to a hint string in the hint color when blank, and the update time is formatted by TimeUtil. A
 * record with pending to-do items shows their count in place of its latest content and hides the
 * message icon. Otherwise the latest content shows, and the icon appears only when the record has
 * messages. Every setPatient call hides the tag row and split line and sets the name's top margin
 * to 20dp. initTagTextView builds a styled tag label but does not attach it anywhere.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.model.PatientInfo;
import com.obleren.base.utils.ScreenUtil;

/**
 * 选择病历的viewholder
 */
public class ChooseMedicalItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.patient_number)
    TextView patientNumber;
    @BindView(R.id.patient_name)
    TextView patientName;
    @BindView(R.id.patient_other_info)
    TextView patientOtherInfo;
    /**
     * Several views use ids from the follow-up module's resources, so the row layout must contain
     * those ids too.
     */
    @BindView(com.welveza.followup.R.id.follow_up_msg)
    ImageView followUpMsg;
    @BindView(R.id.patient_sex)
    TextView patientSex;
    @BindView(R.id.patient_age)
    TextView patientAge;
    @BindView(R.id.patient_update_time)
    TextView patientUpdateTime;
    @BindView(com.welveza.followup.R.id.patient_pedding_total)
    TextView peddingTotalView;
    @BindView(R.id.patient_status)
    TextView status;
    @BindView(com.welveza.followup.R.id.tags_container)
    LinearLayout tagsContainer;
    /**
     * This is a TextView whose background and number the adapter sets to show the selected state.
     */
    @BindView(R.id.medical_checkbox)
    TextView checkbox;
    @BindView(com.welveza.followup.R.id.split_line)
    View splitLine;

    private Context context;

    public ChooseMedicalItemViewHolder(View itemView) {
        super(itemView);
        // Binding fills the annotated fields; setPatient must not run before it.
        ButterKnife.bind(this, itemView);
        context = itemView.getContext();
    }

    public void setPatient(PatientInfo patient) {
        setText(patientNumber,
                patient.getSerialNumber(),
                context.getString(R.string.patient_info_num));

        setText(patientName,
                patient.getName(),
                context.getString(R.string.patient_name));

        setText(patientSex,
                getGender(patient),
                context.getString(R.string.patient_info_gender));

        setText(patientAge,
                getAge(patient),
                context.getString(R.string.patient_info_age));

        setText(status,
                patient.getPatientStatusName(),
                context.getString(R.string.patient_info_status));
        //设置更新时间
        patientUpdateTime.setText(TimeUtil.getFormatUpdateTime(patient.getUpdateTime()));
        // Each branch sets the visibility of both the to-do count and the content view, so a
        // recycled row that last showed the other case still displays correctly.
        if (patient.getTodoTotal() == 0) {
            //无待办项时显示最近记录
            peddingTotalView.setVisibility(View.GONE);
            patientOtherInfo.setVisibility(View.VISIBLE);
            patientOtherInfo.setText(patient.getLastContent());
            followUpMsg.setVisibility(patient.getMessageCount() > 0 ? View.VISIBLE : View.GONE);
        } else {
            //有待办项时显示待处理项数量
            peddingTotalView.setVisibility(View.VISIBLE);
            patientOtherInfo.setVisibility(View.GONE);
            peddingTotalView.setText(context.getString(com.welveza.followup.R.string.wait_to_resolve_with_num, patient.getTodoTotal()));
            followUpMsg.setVisibility(View.GONE);

        }
        // The existing params are changed in place and set again, so the view lays out again. Only
        // the top margin becomes 20dp; left, right and bottom are kept.
        ConstraintLayout.LayoutParams nameParam = (ConstraintLayout.LayoutParams) patientName.getLayoutParams();
        tagsContainer.setVisibility(View.GONE);
        splitLine.setVisibility(View.GONE);
        nameParam.setMargins(nameParam.leftMargin,
                ScreenUtil.dip2px(context, 20),
                nameParam.rightMargin,
                nameParam.bottomMargin);
        patientName.setLayoutParams(nameParam);
    }

    /**
     * Each call makes a new TextView with the tag background, centered 12sp text and a 5dp right
     * margin; the caller must add it to a container.
     */
    public TextView initTagTextView(String str) {
        TextView textView = new TextView(tagsContainer.getContext());
        textView.setText(str);
        textView.setBackground(tagsContainer.getContext()
                .getResources()
                .getDrawable(R.drawable.patient_tag_bg));
        textView.setTextColor(tagsContainer.getContext()
                .getResources()
                .getColor(R.color.tab_content_text_selected));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, ScreenUtil.dip2px(context, 5), 0);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    //获得病历年龄
    private String getAge(PatientInfo patient) {
        // Age 0 or an empty unit gives "", which setText then shows as the age hint; age 35 with
        // unit "Y" gives "35Y".
        if (!TextUtils.isEmpty(patient.getAgeUnit()) && patient.getAge() != 0) {
            return patient.getAge() + patient.getAgeUnit();
        }
        return "";
    }

    private String getGender(PatientInfo patientInfo) {
        // An empty gender, or the literal 未知, becomes "", so the gender hint shows in its place.
        if (TextUtils.isEmpty(patientInfo.getGender()) || "未知".equals(patientInfo.getGender())) {
            return "";
        }
        return patientInfo.getGender();
    }

    private void setText(TextView textView, String data, String hint) {
        // Blank data is decided by StringUtils.isBlank. The color is set in both branches so a
        // recycled row does not keep the previous color.
        if (StringUtils.isBlank(data)) {
            textView.setTextColor(context.getResources().getColor(R.color.hint_color));
            textView.setText(hint);
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.subsidiary_color));
            textView.setText(data);
        }
    }

}
